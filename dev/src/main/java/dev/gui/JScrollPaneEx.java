package dev.gui;

import javax.swing.JScrollPane;

/**
 * A scroll pane that scrolls horizontally only when it is scrollable.
 */
public class JScrollPaneEx extends JScrollPane {
    public boolean isScrollable() {
        return getHorizontalScrollBarPolicy() != HORIZONTAL_SCROLLBAR_NEVER;
    }

    public void setScrollable(boolean scrollable) {
        setHorizontalScrollBarPolicy(scrollable ? HORIZONTAL_SCROLLBAR_AS_NEEDED : HORIZONTAL_SCROLLBAR_NEVER);
    }
}
