/*
 * Exercises AddressPanel by loading an AddressEntity with setAddress, copying its fields back with
 * copyToEntity and running isValidInput. Failed validation shows a modal error. The validate
 * helper therefore runs the check on its own DialogDriver thread, waits for the JDialog and hides
 * it until the call returns. The failing cases then check which field the panel stored in
 * focusComponent. Other tests cover the dirty flag and its property change event, and reading
 * fields back from a panel that is not editable.
 */
package com.jp.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dev.entities.AddressEntity;
import dev.gui.DialogDriver;

import java.util.concurrent.FutureTask;

import javax.swing.JDialog;

import org.junit.Test;

public class AddressPanelTest {

    /**
     * Builds a fresh, fully filled address on each call, so a test can change one field without
     * touching another test's data. The first test shows that this address passes validation and
     * that its state is one the state box lists.
     */
    private static AddressEntity address() {
        AddressEntity address = new AddressEntity();
        address.setFirstName("Ada");
        address.setLastName("Lovelace");
        address.setCompany("Engines");
        address.setUserName("ada");
        address.setEmail("ada@example.org");
        address.setAddress("1 Main Street");
        address.setCity("Springfield");
        address.setPostalCode("12345");
        address.setState("Oregon");
        address.setCountry("US");
        return address;
    }

    /** Runs isValidInput, closing the error it shows; false if an error was shown. */
    private static boolean validate(AddressPanel panel) throws Exception {
        // The check runs on a thread of its own because the modal error dialog blocks its caller
        // until the dialog is closed.
        FutureTask<Boolean> valid = DialogDriver.start(panel::isValidInput);
        // waitFor throws AssertionError if no JDialog shows within ten seconds, so this helper
        // suits only input that is expected to fail.
        final JDialog error = DialogDriver.waitFor(JDialog.class);
        // The action only hides the dialog; finish repeats it until isValidInput returns, and its
        // result is returned.
        return DialogDriver.finish(valid, () -> error.setVisible(false));
    }

    @Test
    public void addressCopiedBackAndValid() throws Exception {
        AddressPanel panel = new AddressPanel();
        panel.setAddress(address());
        AddressEntity copy = new AddressEntity();
        panel.copyToEntity(copy);
        assertEquals("Lovelace", copy.getLastName());
        assertEquals("Oregon", copy.getState());
        assertEquals("12345", copy.getPostalCode());
        // Called directly on the test thread: valid input shows no dialog, so nothing blocks.
        assertTrue(panel.isValidInput());
        // reused for an address whose state the box does not list: no state
        AddressEntity abroad = address();
        abroad.setState("Bavaria");
        // Reloading the same panel checks that a state the box does not list clears the earlier
        // "Oregon" selection instead of keeping it.
        panel.setAddress(abroad);
        panel.copyToEntity(copy);
        assertNull(copy.getState());
    }

    @Test
    public void validationStopsAtTheFirstBadField() throws Exception {
        AddressPanel panel = new AddressPanel();
        AddressEntity address = address();
        // Both company and city are emptied, and focus is expected on company, so the checks reach
        // company before city and stop there.
        address.setCompany("");
        address.setCity("");
        panel.setAddress(address);
        assertFalse(validate(panel));
        assertSame(panel.companyField, panel.focusComponent);
    }

    @Test
    public void malformedEmailAndMismatchedConfirmation() throws Exception {
        AddressPanel panel = new AddressPanel();
        AddressEntity address = address();
        address.setEmail("ada@example@org");
        panel.setAddress(address);
        assertFalse(validate(panel));
        assertSame(panel.emailField, panel.focusComponent);

        // The email is corrected first, so that the later failure comes only from the confirmation
        // field holding a different address.
        panel.emailField.setText("ada@example.org");
        panel.setConfirmVisible(true);
        assertTrue(panel.confirmEmailField.isVisible());
        panel.confirmEmailField.setText("bob@example.org");
        assertFalse(validate(panel));
        assertSame(panel.confirmEmailField, panel.focusComponent);
    }

    @Test
    public void editingMakesDirtyAndTellsListeners() {
        AddressPanel panel = new AddressPanel();
        // A one-element array lets the lambda record a result, and |= keeps it true once any
        // matching event arrives.
        final boolean[] told = new boolean[1];
        // the property name is hidden (""), so all property changes are listened to
        panel.addPropertyChangeListener(e -> told[0] |= Boolean.TRUE.equals(e.getNewValue()) && "".equals(e.getPropertyName()));
        // Typing into one field, without calling setAddress, is expected to mark the panel dirty
        // and fire the event.
        panel.cityField.setText("Paris");
        assertTrue(panel.getDirty());
        assertTrue(told[0]);
    }

    @Test
    public void notEditableReadsEmptyFieldsAsNull() {
        AddressPanel panel = new AddressPanel();
        panel.setEditable(false);
        AddressEntity copy = new AddressEntity();
        panel.copyToEntity(copy);
        assertNull(copy.getCity());
        assertEquals("", copy.getLine2());
    }
}
