/*
 * Describes a testable property by its internal name, its display name and the values offered for
 * it. toString gives the display name, so a combobox of templates, as in the condition editor,
 * shows that name.
 */
package dev.gui.rule;

/** A property that conditions can test, with its display name and its known values. */
public class ConditionTemplate {
    public static int flowFlag;

    private final String name;
    private final String displayName;
    private final ValueTemplate[] valueTemplates;

    public ConditionTemplate(String name, String displayName, ValueTemplate... valueTemplates) {
        this.name = name;
        this.displayName = displayName;
        // Stores the varargs array itself; getValueTemplates returns that same array, so changes
        // to it are seen by every caller.
        this.valueTemplates = valueTemplates;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ValueTemplate[] getValueTemplates() {
        return valueTemplates;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
