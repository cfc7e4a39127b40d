/*
 * Drives the modal ListPickerDialog through choose and chooseWithRenderer. Each test starts the
 * call on a DialogDriver thread, waits for the dialog, and acts on its list and buttons on the
 * event thread through finish. OK gives the selected items in index order, cancel gives null, a
 * double click counts as OK, and an empty item list leaves OK disabled.
 */
package dev.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.FutureTask;

import org.junit.Test;

public class ListPickerDialogTest {

    @Test
    public void okReturnsTheSelectedItems() throws Exception {
        FutureTask<Object[]> chosen = DialogDriver.start(() -> ListPickerDialog.choose(null, "Pick", Arrays.asList("a", "b", "c")));
        final ListPickerDialog dialog = DialogDriver.waitFor(ListPickerDialog.class);
        assertArrayEquals(new Object[]{"b", "c"}, DialogDriver.finish(chosen, () -> {
            // The selection is set inside the action, so each retry by finish selects again before
            // clicking.
            dialog.list.setSelectedIndices(new int[]{1, 2});
            dialog.okButton.doClick();
        }));
    }

    @Test
    public void cancelReturnsNull() throws Exception {
        FutureTask<Object[]> chosen = DialogDriver.start(() -> ListPickerDialog.choose(null, "Pick", Arrays.asList("a")));
        final ListPickerDialog dialog = DialogDriver.waitFor(ListPickerDialog.class);
        assertNull(DialogDriver.finish(chosen, () -> dialog.cancelButton.doClick()));
    }

    @Test
    public void doubleClickIsOk() throws Exception {
        FutureTask<Object[]> chosen = DialogDriver.start(() -> ListPickerDialog.chooseWithRenderer(null, "Pick", Arrays.asList("a", "b"), null));
        final ListPickerDialog dialog = DialogDriver.waitFor(ListPickerDialog.class);
        // A MOUSE_CLICKED event with a click count of 2 at point (5, 5); the expected result is
        // the first item only.
        assertArrayEquals(new Object[]{"a"}, DialogDriver.finish(chosen, () -> dialog.list.dispatchEvent(
                new MouseEvent(dialog.list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false))));
    }

    @Test
    public void okIsDisabledWithoutItems() throws Exception {
        FutureTask<Object[]> chosen = DialogDriver.start(() -> ListPickerDialog.choose(null, "Pick", Collections.emptyList()));
        final ListPickerDialog dialog = DialogDriver.waitFor(ListPickerDialog.class);
        // Read while the dialog is showing; cancelling afterwards lets the choose call and its
        // thread end.
        assertFalse(dialog.okButton.isEnabled());
        DialogDriver.finish(chosen, () -> dialog.cancelButton.doClick());
    }
}
