/*
 * Passes each minimum and preferred size that JComboBox computes through WidthSupport.withWidth,
 * together with the width set here. Both widths stay -1 until a setter is called.
 */
package dev.gui;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * A combo box with a minimum and preferred width.
 */
public class JComboBoxEx extends JComboBox {
    protected int minimumWidth = -1;
    protected int preferredWidth = -1;

    public JComboBoxEx() {
    }

    public JComboBoxEx(Object[] items) {
        super(items);
    }

    public void setMinimumWidth(int width) {
        minimumWidth = width;
    }

    public void setPreferredWidth(int width) {
        preferredWidth = width;
    }

    @Override
    public Dimension getMinimumSize() {
        return WidthSupport.withWidth(super.getMinimumSize(), minimumWidth);
    }

    @Override
    public Dimension getPreferredSize() {
        return WidthSupport.withWidth(super.getPreferredSize(), preferredWidth);
    }
}
