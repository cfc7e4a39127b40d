package dev.gui;

/** Supplies the value that a property starts from. */
public interface ValueSupplier {
    Object getValue() throws Exception;
}
