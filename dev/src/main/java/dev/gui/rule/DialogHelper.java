package dev.gui.rule;

import dev.gui.BaseDialog;
import dev.util.rule.ComplexCondition;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The dialog of a group of conditions. */
public class DialogHelper {
    private final JCheckBox insertIntoSelected = new JCheckBox("Insert into the selected group", true);

    /**
     * Shows the dialog for the group; a new group inside a selected one may go into it.
     * @return true on OK
     */
    public boolean showDialog(Component parent, ComplexCondition condition, boolean isNew, boolean inComplex) {
        JPanel panel = new JPanel(new GridLayout(2, 1, 5, 5));
        panel.add(new JLabel("A group of " + condition.getConditions().size() + " conditions"));
        insertIntoSelected.setVisible(isNew && inComplex);
        panel.add(insertIntoSelected);
        return BaseDialog.showDialog(parent, isNew ? "New group" : "Group", panel) == 1;
    }

    public boolean isInsertIntoSelected() {
        return insertIntoSelected.isVisible() && insertIntoSelected.isSelected();
    }
}
