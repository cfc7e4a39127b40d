/*
 * Stand-in for the commercial Alloy look and feel's theme: it only holds the font theme.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.themes.CustomFontTheme;

public class DefaultAlloyTheme {
    public DefaultAlloyTheme(CustomFontTheme fontTheme) {
    }
}
