package dev.gui.rule;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The properties that the rule editor knows, by name. */
public class RuleSettings {
    private static final RuleSettings DEFAULT = new RuleSettings();

    private final Map<String, ConditionTemplate> templates = new LinkedHashMap<String, ConditionTemplate>();

    public RuleSettings(ConditionTemplate... templates) {
        for (ConditionTemplate template : templates) {
            this.templates.put(template.getName(), template);
        }
    }

    /** Settings that know no properties. */
    public static RuleSettings getDefault() {
        return DEFAULT;
    }

    /** The template of the named property, or null. */
    public ConditionTemplate getTemplate(String name) {
        return templates.get(name);
    }

    public Collection<ConditionTemplate> getTemplates() {
        return templates.values();
    }
}
