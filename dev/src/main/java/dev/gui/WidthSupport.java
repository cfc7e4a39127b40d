package dev.gui;

import java.awt.Dimension;

/** A size with a set width. */
class WidthSupport {
    /** The size with the width, unless the width is not set (negative). */
    static Dimension withWidth(Dimension size, int width) {
        if (width >= 0) {
            size.width = width;
        }
        return size;
    }
}
