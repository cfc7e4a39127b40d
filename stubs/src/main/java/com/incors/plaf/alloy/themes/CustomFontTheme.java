/*
 * Stand-in for the commercial Alloy look and feel's font theme: it takes its font names and sizes.
 */
package com.incors.plaf.alloy.themes;

public class CustomFontTheme {
    public CustomFontTheme(String[] fontNames, int size, int smallSize) {
    }
}
