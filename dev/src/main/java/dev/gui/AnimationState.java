package dev.gui;

/** The states of an animation that its listeners see. */
public enum AnimationState {
    Stopped, Animating, Paused
}
