package dev.gui;

import java.awt.Component;

/** Shows a target after an animation changed it. */
public interface Painter {
    /** Repaints a target that is a component. */
    Painter REPAINT = target -> {
        if (target instanceof Component) {
            ((Component) target).repaint();
        }
    };

    void paint(Object target);
}
