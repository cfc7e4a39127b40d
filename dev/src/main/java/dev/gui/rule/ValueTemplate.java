package dev.gui.rule;

/** A value of a condition's property with the name a user reads for it. */
public class ValueTemplate {
    private final Object value;
    private final String displayName;

    public ValueTemplate(Object value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** True if the value is this template's value, or its text. */
    public boolean matches(Object other) {
        return value == null ? other == null : (value.equals(other) || String.valueOf(value).equals(String.valueOf(other)));
    }
}
