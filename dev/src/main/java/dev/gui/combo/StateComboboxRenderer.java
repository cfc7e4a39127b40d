/*
 * Renders the entries of a state combo box. When the owning combobox reports isShowCodes and the
 * value is found in StateCombobox.stateNames, the cell shows the code at the same index in the
 * parallel stateCodes array, then the separator, then the name; otherwise the default list
 * renderer draws the value as given.
 */
package dev.gui.combo;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class StateComboboxRenderer extends DefaultListCellRenderer
{

    /**
     * The owning combobox; its isShowCodes flag is read again on every render, so switching the
     * flag changes how cells are drawn the next time they are painted.
     */
    final StateCombobox cmbState;
    private static final String separator;

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
    // indexOf returns -1 for null or for any value that is not a state name, and the state >= 0
    // test then leaves the value unchanged.
    int state = Arrays.asList(StateCombobox.stateNames).indexOf(value);
    if(this.cmbState.isShowCodes() && state >= 0)
        value = StateCombobox.stateCodes[state] + separator + StateCombobox.stateNames[state];
    // The superclass configures this label's text and colours, so the renderer returns itself
    // rather than the call's result.
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    return this;
    }

    StateComboboxRenderer(StateCombobox combobox)
    {
    super();
    cmbState = combobox;
    }

    static 
    {
    // XOR-decoded string constant
    char chars[] = "".toCharArray();
    for(int i = 0; i < chars.length; i++)
    {
        int key;
        switch(i % 5)
        {
        case 0:
            key = 51;
            break;
        case 1:
            key = 77;
            break;
        case 2:
            key = 3;
            break;
        case 3:
            key = 34;
            break;
        default:
            key = 47;
            break;
        }
        chars[i] = (char)(chars[i] ^ key);
    }
    // Each character is XORed with a key picked by its index modulo 5, and the result is interned.
    separator = (new String(chars)).intern();
    }
}
