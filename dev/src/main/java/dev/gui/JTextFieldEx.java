package dev.gui;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * A text field with a minimum and preferred width, whose empty text reads as its empty value.
 */
public class JTextFieldEx extends JTextField implements TextInput {
    protected String emptyValue = "";
    protected int minimumWidth = -1;
    protected int preferredWidth = -1;

    public void setEmptyValue(String emptyValue) {
        this.emptyValue = emptyValue;
    }

    /** The text, or the empty value when there is none. */
    @Override
    public String getText() {
        String text = super.getText();
        return text.length() == 0 ? emptyValue : text;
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
