package dev.gui;

/**
 * A part of an animation: a property that it animates, or an animation within another.
 */
public abstract class AnimationElement {
    public static int counter;
}
