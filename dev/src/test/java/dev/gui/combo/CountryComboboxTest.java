/*
 * Checks CountryCombobox selection by code, the default country taken from the default Locale, and
 * the dialog its main method shows. It also checks the StateCombobox renderer with codes off and
 * on. Locale.setDefault is JVM-wide, so the finally block restores it for later tests.
 */
package dev.gui.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dev.gui.DialogDriver;

import java.util.Locale;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;

import org.junit.Test;

public class CountryComboboxTest {

    @Test
    public void setCountryByNameByCodeOrNone() {
        CountryCombobox box = new CountryCombobox();
        // An unknown code leaves nothing selected; null later clears an existing selection the
        // same way.
        box.setCountry("XX");
        assertNull(box.getSelectedItem());
        // country names are hidden (blank), so the US is found by its code
        box.setCountry("US");
        // Compared against the entry in the shared countriesByCode map.
        assertEquals(CountryCombobox.countriesByCode.get("US"), box.getSelectedCountry());
        box.setCountry(null);
        assertNull(box.getSelectedItem());
    }

    @Test
    public void defaultCountryFromTheLocale() {
        Locale locale = Locale.getDefault();
        try {
            // Locale.JAPAN has country code JP, so a new box is expected to default to that entry.
            Locale.setDefault(Locale.JAPAN);
            assertEquals(CountryCombobox.countriesByCode.get("JP"), new CountryCombobox().getDefaultCountry());
            // A locale whose country matches no entry leaves a new box with no selection.
            Locale.setDefault(new Locale("xx", "XX"));
            assertNull(new CountryCombobox().getSelectedItem());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void mainShowsTheCombobox() throws Exception {
        // main blocks while its modal JDialog is open, so it runs on a DialogDriver thread.
        FutureTask<Object> main = DialogDriver.start(() -> {
            CountryCombobox.main(new String[0]);
            return null;
        });
        final JDialog dialog = DialogDriver.waitFor(JDialog.class);
        // getClass is compared exactly, so a subclass would fail.
        assertEquals(CountryCombobox.class, dialog.getContentPane().getComponent(0).getClass());
        DialogDriver.finish(main, () -> dialog.setVisible(false));
    }

    @Test
    public void stateRendererShowsCodesWhenAsked() {
        StateCombobox box = new StateCombobox();
        // A plain JList is passed only because the renderer call requires a list argument.
        javax.swing.JList list = new javax.swing.JList();
        StateComboboxRenderer renderer = (StateComboboxRenderer) box.getRenderer();
        // Index 2 with both flags false renders an ordinary, unselected list row.
        renderer.getListCellRendererComponent(list, "Arizona", 2, false, false);
        assertEquals("Arizona", renderer.getText());
        box.setShowCodes(true);
        renderer.getListCellRendererComponent(list, "Arizona", 2, false, false);
        // With codes shown, the text starts with the two-letter code and ends with the name; what
        // comes between is not asserted.
        assertEquals("AZ", renderer.getText().substring(0, 2));
        assertEquals("Arizona", renderer.getText().substring(renderer.getText().length() - 7));
        // the box paints its selected item with index -1
        renderer.getListCellRendererComponent(list, "Oregon", -1, false, false);
        // The index -1 path is also expected to put the code first.
        assertEquals("OR", renderer.getText().substring(0, 2));
    }
}
