/*
 * Opens ConditionDialog for a FilterCondition on a two-column Grid and checks that the column
 * combo box draws the chosen column by its header text. It then presses the default button and
 * expects showDialog to return the very condition it was given. The dialog is modal, so showDialog
 * runs on a DialogDriver thread while the test finds the BaseDialog.
 */
package com.jp.comp.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jp.comp.grid.filter.FilterCondition;

import dev.gui.BaseDialog;
import dev.gui.DialogDriver;
import dev.gui.ListTextProvider;

import java.util.concurrent.FutureTask;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class ConditionDialogTest {

    @Test
    public void columnBoxShowsTheSelectedColumnByItsHeader() throws Exception {
        final Grid grid = new Grid(new DefaultTableModel(new Object[]{"Name", "Size"}, 0));
        // Maps each box item, a ColumnSpec, to the header of the grid column with the same model
        // index; model index 1, for example, gives "Size".
        ListTextProvider headers = new ListTextProvider(grid) {
            @Override
            protected String getItemText(ListModel model, int row) {
                return String.valueOf(grid.getColumnByModelIndex(((ColumnSpec) model.getElementAt(row)).getModelIndex()).getHeaderValue());
            }
        };
        final FilterCondition condition = new FilterCondition("Size", 1, 0, "3");
        FutureTask<FilterCondition> edited = DialogDriver.start(() -> ConditionDialog.showDialog(null, condition, "Condition", grid, headers));
        final BaseDialog dialog = DialogDriver.waitFor(BaseDialog.class);
        // Takes the first JComboBox found in a depth-first walk of the dialog's components to be
        // the column box.
        JComboBox columns = DialogDriver.components(dialog, JComboBox.class).get(0);
        // the box draws its current value at index -1, with the list of its popup
        JLabel shown = (JLabel) columns.getRenderer().getListCellRendererComponent(
                new JList(columns.getModel()), columns.getSelectedItem(), -1, false, false);
        assertEquals("Size", shown.getText());
        // assertSame shows that OK hands back the passed condition object itself, not a copy;
        // finish clicks until the call returns.
        assertSame(condition, DialogDriver.finish(edited, () -> dialog.getRootPane().getDefaultButton().doClick()));
    }
}
