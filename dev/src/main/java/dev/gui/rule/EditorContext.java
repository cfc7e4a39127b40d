package dev.gui.rule;

import dev.gui.BaseDialog;
import dev.util.rule.BasicCondition;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The editor of a basic condition: its property (one that the settings know, or any other),
 * operator and value.
 */
public class EditorContext extends JPanel {
    private RuleSettings settings;
    final JComboBox property = new JComboBox();
    final JComboBox operator = new JComboBox(BasicCondition.getOperatorNames());
    final JTextField value = new JTextField(20);
    final JCheckBox insertIntoSelected = new JCheckBox("Insert into the selected group", true);

    public EditorContext(RuleSettings settings) {
        super(new GridLayout(4, 2, 5, 5));
        property.setEditable(true);
        add(new JLabel("Property"));
        add(property);
        add(new JLabel("Operator"));
        add(operator);
        add(new JLabel("Value"));
        add(value);
        add(new JLabel());
        add(insertIntoSelected);
        setSettings(settings);
    }

    public RuleSettings getSettings() {
        return settings;
    }

    public void setSettings(RuleSettings settings) {
        this.settings = settings;
        property.removeAllItems();
        for (ConditionTemplate template : settings.getTemplates()) {
            property.addItem(template);
        }
    }

    /** True if a new condition goes into the selected group rather than beside it. */
    public boolean isInsertIntoSelected() {
        return insertIntoSelected.isVisible() && insertIntoSelected.isSelected();
    }

    /**
     * Shows the editor for a condition, or for a new one when it is null.
     * @return the edited condition (the given one, changed), a new one, or null when cancelled
     */
    public BasicCondition editCondition(Component parent, BasicCondition condition, boolean inComplex) {
        insertIntoSelected.setVisible(inComplex);
        Object shown = null;
        if (condition != null) {
            // a property name that the settings do not know is shown by itself
            shown = settings.getTemplate(condition.getPropertyName());
            if (shown == null) {
                shown = condition.getPropertyName() != null ? condition.getPropertyName() : condition.getProperty();
            }
        }
        property.setSelectedItem(shown);
        operator.setSelectedIndex(condition != null ? condition.getOperator() : 0);
        value.setText(condition != null && condition.getValue() != null ? condition.getValue().toString() : "");
        if (BaseDialog.showDialog(parent, condition == null ? "New condition" : "Edit condition", this) != 1) {
            return null;
        }
        BasicCondition result = condition != null ? condition : new BasicCondition();
        Object selected = property.getSelectedItem();
        // a property that the user did not change stays as it was
        if (condition == null || !Objects.equals(selected, shown)) {
            result.setPropertyName(selected instanceof ConditionTemplate ? ((ConditionTemplate) selected).getName() : null);
            result.setProperty(selected instanceof ConditionTemplate ? null : selected);
        }
        result.setOperator(operator.getSelectedIndex());
        result.setValue(value.getText());
        return result;
    }
}
