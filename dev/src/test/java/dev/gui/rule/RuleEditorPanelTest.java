/*
 * Tests how RuleEditorPanel edits a ComplexCondition tree. The root helper builds a root with two
 * basic conditions and a nested group and loads it with setRootCondition. Edits that open the
 * modal condition editor run through the edit helper on a DialogDriver thread, while delete and
 * move run on the event thread. After each change, assertAgree walks the panel's tree model
 * against the condition lists, checking user objects by identity and child order. The remaining
 * tests check describeCondition text with and without a RuleSettings template, and that showDialog
 * returns true on OK.
 */
package dev.gui.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dev.gui.BaseDialog;
import dev.gui.DialogDriver;
import dev.util.rule.BasicCondition;
import dev.util.rule.ComplexCondition;
import dev.util.rule.Condition;

import java.util.Arrays;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class RuleEditorPanelTest {

    /**
     * Sets only property and value, so the operator stays at whatever BasicCondition starts with.
     */
    private static BasicCondition condition(Object property, Object value) {
        BasicCondition condition = new BasicCondition();
        condition.setProperty(property);
        condition.setValue(value);
        return condition;
    }

    /** The tree below the node shows exactly the conditions of the group, in its order. */
    private static void assertAgree(ComplexCondition group, DefaultMutableTreeNode node) {
        // assertSame requires the node to hold the group object itself, not an equal copy.
        assertSame(group, node.getUserObject());
        assertEquals(group.getConditions().size(), node.getChildCount());
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            Condition condition = group.getConditions().get(i);
            assertSame(condition, child.getUserObject());
            // Only nested groups are walked further; basic conditions are leaves.
            if (condition instanceof ComplexCondition) {
                assertAgree((ComplexCondition) condition, child);
            }
        }
    }

    private static ComplexCondition root(RuleEditorPanel panel) {
        // The tests treat rows 0, 1 and 2 as a, b and the group, so the root is not a row and the
        // group starts collapsed.
        ComplexCondition root = new ComplexCondition();
        ComplexCondition group = new ComplexCondition();
        group.getConditions().add(condition("c", 3));
        root.getConditions().addAll(Arrays.asList(condition("a", 1), condition("b", 2), group));
        panel.setRootCondition(root);
        return root;
    }

    /** Runs an edit of the panel that opens the condition editor, and fills it in (a null property is left as shown). */
    private static void edit(RuleEditorPanel panel, Runnable edit, String property, String value) throws Exception {
        // Runs off the event thread because the editor is modal and the edit call blocks until it
        // closes.
        FutureTask<Object> task = DialogDriver.start(() -> {
            edit.run();
            return null;
        });
        final BaseDialog dialog = DialogDriver.waitFor(BaseDialog.class);
        DialogDriver.finish(task, () -> {
            if (property != null) {
                // The property box is set only when one is given, so null keeps what the editor
                // shows.
                panel.context.property.setSelectedItem(property);
            }
            panel.context.value.setText(value);
            // Filling in and confirming happen in one action, so finish repeats both until the
            // edit call returns.
            dialog.getRootPane().getDefaultButton().doClick();
        });
    }

    @Test
    public void addAndEditThroughTheEditor() throws Exception {
        RuleEditorPanel panel = new RuleEditorPanel();
        ComplexCondition root = root(panel);
        // Nothing is selected, and the new condition is expected at index 3, the end of the root's
        // list.
        edit(panel, panel::addCondition, "d", "4");
        BasicCondition added = (BasicCondition) root.getConditions().get(3);
        assertEquals("d", added.getProperty());
        assertSame(added, panel.getSelectedCondition());
        // editCondition works on the selection, which the add left on the new condition.
        edit(panel, panel::editCondition, "d", "5");
        // The edit changes the existing object in place; the value comes back as the text "5".
        assertSame(added, root.getConditions().get(3));
        assertEquals("5", added.getValue());
        assertAgree(root, (DefaultMutableTreeNode) panel.treeModel.getRoot());
    }

    @Test
    public void editKeepsAPropertyNameTheSettingsDoNotKnow() throws Exception {
        RuleEditorPanel panel = new RuleEditorPanel();
        BasicCondition named = (BasicCondition) root(panel).getConditions().get(0);
        // Only a property name is left, one that the default settings do not list; the editor's
        // property is not touched, and the name must survive.
        named.setProperty(null);
        named.setPropertyName("size");
        panel.tree.setSelectionRow(0);
        edit(panel, panel::editCondition, null, "5");
        assertEquals("size", named.getPropertyName());
        assertEquals("5", named.getValue());
    }

    @Test
    public void deleteMovesTheSelectionOn() throws Exception {
        RuleEditorPanel panel = new RuleEditorPanel();
        ComplexCondition root = root(panel);
        Condition b = root.getConditions().get(1);
        Condition group = root.getConditions().get(2);
        panel.tree.setSelectionRow(1);
        // invokeAndWait runs the delete on the event thread and returns when it has finished.
        SwingUtilities.invokeAndWait(panel::deleteCondition);
        assertFalse(root.getConditions().contains(b));
        // After row 1, b, is deleted, the selection moves on to the next sibling, the group.
        assertSame(group, panel.getSelectedCondition());
        assertAgree(root, (DefaultMutableTreeNode) panel.treeModel.getRoot());
    }

    @Test
    public void moveKeepsTheExpansionAndTheButtonsFollow() throws Exception {
        RuleEditorPanel panel = new RuleEditorPanel();
        ComplexCondition root = root(panel);
        Condition group = root.getConditions().get(2);
        panel.tree.setSelectionRow(2);
        panel.tree.expandRow(2);
        // The group is the last child, so it can move up but not down.
        assertTrue(panel.moveUpButton.isEnabled());
        assertFalse(panel.moveDownButton.isEnabled());
        SwingUtilities.invokeAndWait(panel::moveUp);
        // Two moves take the group from index 2 to 0. The expansion follows the node, and moving
        // up is then disabled.
        SwingUtilities.invokeAndWait(panel::moveUp);
        assertSame(group, root.getConditions().get(0));
        assertTrue(panel.tree.isExpanded(0));
        assertFalse(panel.moveUpButton.isEnabled());
        SwingUtilities.invokeAndWait(panel::moveDown);
        assertSame(group, root.getConditions().get(1));
        assertAgree(root, (DefaultMutableTreeNode) panel.treeModel.getRoot());
    }

    @Test
    public void describeWithAndWithoutATemplate() {
        RuleEditorPanel panel = new RuleEditorPanel(new RuleSettings(
                new ConditionTemplate("size", "Size", new ValueTemplate(3, "three"))));
        BasicCondition named = condition(null, 3);
        named.setPropertyName("size");
        String description = panel.describeCondition(named);
        // The template maps "size" to the label "Size" and the value 3 to "three", and the text is
        // expected to use those labels and contain "=".
        assertTrue(description, description.contains("Size") && description.contains("three") && description.contains("="));
        BasicCondition raw = condition("weight", "heavy");
        // With IS_EMPTY the value is left out of the text, and a property without a template is
        // shown in quotes.
        raw.setOperator(BasicCondition.IS_EMPTY);
        description = panel.describeCondition(raw);
        assertTrue(description, description.contains("\"weight\"") && description.contains("is empty") && !description.contains("heavy"));
    }

    @Test
    public void showDialogReturnsTrueOnOk() throws Exception {
        RuleEditorPanel panel = new RuleEditorPanel();
        ComplexCondition root = new ComplexCondition();
        // The root is empty; pressing the default button OK is expected to make showDialog return
        // true.
        FutureTask<Boolean> shown = DialogDriver.start(() -> panel.showDialog(null, "Rules", root));
        final BaseDialog dialog = DialogDriver.waitFor(BaseDialog.class);
        assertTrue(DialogDriver.finish(shown, () -> dialog.getRootPane().getDefaultButton().doClick()));
    }
}
