/*
 * Keeps a non-editable combobox of the 51 US entries (with the District of Columbia) followed by
 * 13 Canadian provinces and territories, listing the names as items. Selection accepts only a
 * listed name, and the box starts with nothing selected. The showCodes flag is read through
 * isShowCodes by the renderer that the constructor installs, and setting it repaints the box so
 * the change shows at once.
 */
package dev.gui.combo;

import dev.gui.JComboBoxEx;

import java.util.Arrays;

/**
 * Combobox for the states of the United States and the provinces and territories of Canada;
 * it can show each state's code beside its name.
 */
public class StateCombobox extends JComboBoxEx {
    /**
     * Parallel to stateNames: index i of one array matches index i of the other, e.g. 8 is DC and
     * District of Columbia, and 51 is AB and Alberta; both arrays hold 64 entries and must stay in
     * the same order.
     */
    static final String[] stateCodes = {
        "AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA", "HI", "ID", "IL", "IN", "IA", "KS",
        "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH", "NJ", "NM", "NY", "NC",
        "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT", "VT", "VA", "WA", "WV", "WI", "WY",
        "AB", "BC", "MB", "NB", "NL", "NS", "NT", "NU", "ON", "PE", "QC", "SK", "YT"};

    static final String[] stateNames = {
        "Alabama", "Alaska", "Arizona", "Arkansas", "California", "Colorado", "Connecticut", "Delaware",
        "District of Columbia", "Florida", "Georgia", "Hawaii", "Idaho", "Illinois", "Indiana", "Iowa", "Kansas",
        "Kentucky", "Louisiana", "Maine", "Maryland", "Massachusetts", "Michigan", "Minnesota", "Mississippi",
        "Missouri", "Montana", "Nebraska", "Nevada", "New Hampshire", "New Jersey", "New Mexico", "New York",
        "North Carolina", "North Dakota", "Ohio", "Oklahoma", "Oregon", "Pennsylvania", "Rhode Island",
        "South Carolina", "South Dakota", "Tennessee", "Texas", "Utah", "Vermont", "Virginia", "Washington",
        "West Virginia", "Wisconsin", "Wyoming",
        "Alberta", "British Columbia", "Manitoba", "New Brunswick", "Newfoundland and Labrador", "Nova Scotia",
        "Northwest Territories", "Nunavut", "Ontario", "Prince Edward Island", "Quebec", "Saskatchewan", "Yukon"};

    protected boolean showCodes;

    public StateCombobox() {
        super(stateNames);
        setEditable(false);
        // Clears the selection that the item list would otherwise give, so a new box shows no
        // state.
        setSelectedItem(null);
        setRenderer(new StateComboboxRenderer(this));
    }

    /** Selects the state; a state that the box does not list selects none, as a country box does. */
    @Override
    public void setSelectedItem(Object state) {
        // Only full names match the items, so a code such as "AL" or any unlisted text selects
        // none rather than adding an entry.
        super.setSelectedItem(Arrays.asList(stateNames).contains(state) ? state : null);
    }

    public boolean isShowCodes() {
        return showCodes;
    }

    public void setShowCodes(boolean showCodes) {
        this.showCodes = showCodes;
        // A flag change alters no item or selection, so without this the box would keep showing
        // the old text until repainted.
        repaint();
    }
}
