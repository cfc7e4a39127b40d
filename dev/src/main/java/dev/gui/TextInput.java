package dev.gui;

/**
 * A text input whose empty text reads as a given value.
 */
public interface TextInput {
    void setEmptyValue(String emptyValue);
}
