package dev.gui;

import java.util.EventListener;

/** Told when an animation changes its state. */
public interface AnimationListener extends EventListener {
    void onStateChanged(Animation source, AnimationState old, AnimationState current);
}
