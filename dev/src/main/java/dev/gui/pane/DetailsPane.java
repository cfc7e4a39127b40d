package dev.gui.pane;

import javax.swing.JPanel;

/**
 * A pane that shows the details of a value; it is updated with a value at three levels.
 */
public abstract class DetailsPane extends JPanel {
    public abstract void updateFirst(Object source, Object value);

    public abstract void updateSecond(Object source, Object value);

    public abstract void updateThird(Object source, Object value);
}
