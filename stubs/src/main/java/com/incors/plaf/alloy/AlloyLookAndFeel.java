/*
 * Stand-in for the commercial Alloy look and feel, which is not served: a plain Metal look and
 * feel that only lets the console run.
 */
package com.incors.plaf.alloy;

import java.util.Properties;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {
    private static final Properties properties = new Properties();

    public AlloyLookAndFeel(DefaultAlloyTheme theme) {
    }

    /** Keeps a setting of the look and feel. */
    public static void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    @Override
    public String getName() {
        return "Alloy (stand-in)";
    }
}
