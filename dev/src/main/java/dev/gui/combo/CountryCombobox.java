package dev.gui.combo;

import dev.gui.JComboBoxEx;
import dev.gui.actions.BasicAction;
import dev.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;

import javax.swing.JDialog;

/**
 * General purpose Combobox for country selection.
 */
public class CountryCombobox extends JComboBoxEx {
	
	//Static members
	protected final static String[] countryNames = new String[]{
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

	protected final static HashMap countriesByCode = new HashMap();

	static final long serialVersionUID = -7054700239358755289L;
	
	/**
	 * Constructor
	 */
	public CountryCombobox() {
		super(countryNames);
		setEditable(false);
		setSelectedItem(getDefaultCountry());
	}
	
	/**
	 * Add the specified Country string to the internal Country HashMap.
	 * @param locale The Locale to associate with the Country.
	 * @param strCountry The Country string.
	 */
	public static void putCountry(Locale locale, String strCountry) {
	countriesByCode.put(locale.getCountry(), strCountry);
	}
	
	/**
	 * Get the default country based on the system settings.
	 * @return The default Country.
	 */
	public String getDefaultCountry() {
		return (String) countriesByCode.get(Locale.getDefault().getCountry());
	}
	
	/**
	 * Get the selected Country.
	 * @return String The selected Country.
	 */
	public String getSelectedCountry() {
		return (String) getSelectedItem();
	}
	/**
	 * Set the Country by its name, or else by its Locale Country abbreviation code.
	 * If the Country isn't found either way, then the selection is cleared.
	 * @param strCountry The Country name or Country Code to set
	 */
	public void setCountry(String strCountry) {
		setSelectedItem(strCountry);
		//If the value isn't a listed Country name, then treat it as a Country code
		if (!StringUtils.equals((String) getSelectedItem(), strCountry)) {
			strCountry = (String) countriesByCode.get(strCountry);
			if (strCountry != null) {
				setSelectedItem(strCountry);
				return;
			}
			//If the Country code is not supported, then just set it to null
			setSelectedItem(null);
		}
	}

	/**
	 * Main function to test the CountryCombobox
	 * @param args The command line arguments (Not used)
	 */
	public static void main(String[] args) {
		JDialog dlgTest = new JDialog();
		dlgTest.getContentPane().add(new CountryCombobox());
		dlgTest.setModal(true);
		dlgTest.pack();
		dlgTest.setVisible(true);
	}

	/**
	 * Prepares an encoded string; a single character is masked on its own.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4e;
		}
		return chars;
	}

	/**
	 * Decodes the characters with a repeating five-value XOR mask.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 110;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 127;
					break;
				default:
					mask = 78;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * Static block of code to register the Countries
	 * of the common Locales by their codes.
	 */
	static {
		putCountry(Locale.US, decode(toChars("")));
		putCountry(Locale.UK, decode(toChars("")));
		putCountry(Locale.GERMANY, decode(toChars("")));
		putCountry(Locale.FRANCE, decode(toChars("")));
		putCountry(Locale.ITALY, decode(toChars("")));
		putCountry(Locale.JAPAN, decode(toChars("")));
		putCountry(Locale.CANADA, decode(toChars("")));
	}
}
