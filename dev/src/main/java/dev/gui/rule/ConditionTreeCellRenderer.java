/*
 * Renders the rule tree by swapping each node's user object for text before the default renderer
 * draws it.
 */
package dev.gui.rule;

import dev.util.rule.BasicCondition;
import dev.util.rule.ComplexCondition;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/** Shows a basic condition as its editor describes it, and a group by its size. */
class ConditionTreeCellRenderer extends DefaultTreeCellRenderer {
    private final RuleEditorPanel panel;

    ConditionTreeCellRenderer(RuleEditorPanel panel) {
        this.panel = panel;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        // Every node must be a DefaultMutableTreeNode; another node type throws
        // ClassCastException.
        Object condition = ((DefaultMutableTreeNode) value).getUserObject();
        if (condition instanceof BasicCondition) {
            value = panel.describeCondition((BasicCondition) condition);
        } else if (condition instanceof ComplexCondition) {
            // Counts only the group's direct conditions: a group holding 2 conditions and one
            // nested group of 5 shows "Group of 3".
            value = "Group of " + ((ComplexCondition) condition).getConditions().size();
        }
        // Any other user object is passed on unchanged, so the default renderer shows the node's
        // own text.
        return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    }
}
