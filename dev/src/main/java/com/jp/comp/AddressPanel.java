/*
 * A Swing form panel for entering a person's address and contact details: names, company, user
 * name, email with an optional confirmation row, two address lines, city, postal code, state and
 * country. setAddress fills the widgets from an AddressEntity and copyToEntity writes them back.
 * The panel listens to its own text documents and combo boxes, so any edit marks it dirty and
 * fires a property change. isValidInput checks the fields in on-screen order, shows an error
 * dialog and moves focus to the offending widget. The state combo is enabled only for two country
 * values and is cleared otherwise.
 */
package com.jp.comp;

import dev.gui.JTextFieldEx;
import dev.gui.actions.BasicAction;
import dev.gui.combo.CountryCombobox;
import dev.gui.combo.StateCombobox;
import dev.gui.TextInput;
import dev.entities.AddressEntity;
import dev.util.StringUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AddressPanel extends JPanel implements DocumentListener, ActionListener
{
    /**
     * Loaded once when the class is initialised, so a missing bundle fails class loading rather
     * than construction; every label text, mnemonic and most error messages below are looked up
     * here.
     */
    static ResourceBundle bundle = ResourceBundle.getBundle(charsToString(stringToChars("")));

    GridBagLayout layout = new GridBagLayout();
    JLabel firstNameLabel = new JLabel();
    JTextFieldEx firstNameField = new JTextFieldEx();
    JLabel lastNameLabel = new JLabel();
    JTextFieldEx lastNameField = new JTextFieldEx();
    JLabel line2Label = new JLabel();
    JTextFieldEx line2Field = new JTextFieldEx();
    JLabel companyLabel = new JLabel();
    JTextFieldEx companyField = new JTextFieldEx();
    JLabel userNameLabel = new JLabel();
    JTextFieldEx userNameField = new JTextFieldEx();
    JLabel emailLabel = new JLabel();
    JTextFieldEx emailField = new JTextFieldEx();
    JLabel stateLabel = new JLabel();
    JLabel countryLabel = new JLabel();
    CountryCombobox countryCombobox = new CountryCombobox();
    JLabel addressLabel = new JLabel();
    JTextFieldEx addressField = new JTextFieldEx();
    JLabel postalCodeLabel = new JLabel();
    JTextFieldEx postalCodeField = new JTextFieldEx();
    JLabel cityLabel = new JLabel();
    JTextFieldEx cityField = new JTextFieldEx();
    StateCombobox stateCombobox = new StateCombobox();
    /**
     * Widget that failed validation most recently, kept so restoreFocus can return the user to it
     * after an error dialog closes.
     */
    protected JComponent focusComponent;

    /**
     * Drives the empty value given to the text inputs in setEditable; initialised to true and set
     * again by the constructor.
     */
    protected boolean editable = true;
    /**
     * Set by any document or combo edit and reported through setDirty's property change; only
     * setDirty(false) clears it.
     */
    protected boolean dirty = false;
    JLabel confirmEmailLabel = new JLabel();
    JTextFieldEx confirmEmailField = new JTextFieldEx();
    /**
     * Mirrors the visibility of the confirm-email row; isValidInput checks and compares that field
     * only while this is true.
     */
    protected boolean confirmVisible = false;


    /**
     * initComponents is wrapped so that a failing resource lookup or mnemonic still leaves a
     * usable, if partly set up, panel; the error is only printed.
     */
    public AddressPanel()
    {
        try
        {
            initComponents();
            // Applies the editable empty-value setting to every text input, which needs the
            // children added by initComponents to exist first.
            setEditable(true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Wires listeners, sets label texts and mnemonics, then places widgets on a four-column grid:
     * column 0 holds labels, column 1 fields, column 2 second-column labels and column 3
     * second-column fields.
     */
    private void initComponents() throws Exception
    {
        // Each field's document reports back to this panel, so typing, pasting or deleting in any
        // of these fields reaches insertUpdate or removeUpdate and marks the panel dirty.
        addressField.getDocument().addDocumentListener(this);
        cityField.getDocument().addDocumentListener(this);
        companyField.getDocument().addDocumentListener(this);
        emailField.getDocument().addDocumentListener(this);
        firstNameField.getDocument().addDocumentListener(this);
        lastNameField.getDocument().addDocumentListener(this);
        userNameField.getDocument().addDocumentListener(this);
        line2Field.getDocument().addDocumentListener(this);
        postalCodeField.getDocument().addDocumentListener(this);
        // Combo selections reach actionPerformed; the country combo also re-evaluates whether a
        // state may be picked.
        countryCombobox.addActionListener(this);
        stateCombobox.addActionListener(this);
        // The mnemonic is the first character of a bundle value, so that value must be non-empty
        // or charAt(0) throws and the constructor's catch ends initialisation early.
        countryLabel.setDisplayedMnemonic(bundle.getString(keys[18]).charAt(0));
        countryLabel.setLabelFor(countryCombobox);
        stateLabel.setDisplayedMnemonic(bundle.getString(keys[31]).charAt(0));
        stateLabel.setLabelFor(stateCombobox);
        // Minimum and preferred widths are set together so the grid cannot squeeze the state combo
        // below 70 pixels.
        stateCombobox.setMinimumWidth(70);
        stateCombobox.setPreferredWidth(70);
        cityLabel.setDisplayedMnemonic(bundle.getString(keys[24]).charAt(0));
        cityLabel.setLabelFor(cityField);
        postalCodeLabel.setDisplayedMnemonic(bundle.getString(keys[34]).charAt(0));
        postalCodeLabel.setLabelFor(postalCodeField);
        addressLabel.setDisplayedMnemonic(bundle.getString(keys[13]).charAt(0));
        addressLabel.setLabelFor(addressField);
        emailLabel.setDisplayedMnemonic(bundle.getString(keys[32]).charAt(0));
        emailLabel.setLabelFor(emailField);
        userNameLabel.setDisplayedMnemonic(bundle.getString(keys[14]).charAt(0));
        userNameLabel.setLabelFor(userNameField);
        companyLabel.setDisplayedMnemonic(bundle.getString(keys[20]).charAt(0));
        companyLabel.setLabelFor(companyField);
        line2Label.setDisplayedMnemonic(bundle.getString(keys[29]).charAt(0));
        line2Label.setLabelFor(line2Field);
        lastNameLabel.setDisplayedMnemonic(bundle.getString(keys[28]).charAt(0));
        lastNameLabel.setLabelFor(lastNameField);
        firstNameLabel.setDisplayedMnemonic(bundle.getString(keys[19]).charAt(0));
        firstNameLabel.setLabelFor(firstNameField);
        firstNameLabel.setText(bundle.getString(keys[23]));
        this.setLayout(layout);
        lastNameLabel.setText(bundle.getString(keys[17]));
        firstNameField.setText("");
        firstNameField.setMinimumWidth(100);
        firstNameField.setPreferredWidth(100);
        lastNameField.setText("");
        line2Label.setText(bundle.getString(keys[25]));
        line2Field.setPreferredWidth(100);
        line2Field.setMinimumWidth(100);
        line2Field.setText("");
        companyLabel.setText(bundle.getString(keys[21]));
        companyField.setText("");
        userNameLabel.setText(bundle.getString(keys[33]));
        emailLabel.setText(bundle.getString(keys[27]));
        userNameField.setText("");
        emailField.setText("");
        stateLabel.setText(bundle.getString(keys[30]));
        countryLabel.setText(bundle.getString(keys[12]));
        addressLabel.setText(bundle.getString(keys[15]));
        addressField.setText("");
        postalCodeLabel.setText(bundle.getString(keys[26]));
        postalCodeField.setText("");
        postalCodeField.setMinimumWidth(70);
        postalCodeField.setPreferredWidth(70);
        cityLabel.setText(bundle.getString(keys[16]));
        cityField.setText("");
        cityField.setMinimumWidth(100);
        cityField.setPreferredWidth(100);
        countryCombobox.setPreferredWidth(150);
        confirmEmailLabel.setVisible(false);
        // Unlike the other labels, this mnemonic is a fixed character and the text on the
        // following line is the raw key string rather than a bundle lookup.
        confirmEmailLabel.setDisplayedMnemonic('C');
        confirmEmailLabel.setLabelFor(confirmEmailField);
        confirmEmailLabel.setText(keys[22]);
        confirmEmailField.setVisible(false);
        // Row layout: 0 first and last name, 1 second line and company, 2 user name, 3 email, 4
        // confirm email, 5 address, 6 city and state, 7 postal code and country.
        this.add(firstNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        this.add(line2Label, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        this.add(userNameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        this.add(emailLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        this.add(postalCodeLabel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        this.add(cityLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

        this.add(confirmEmailLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        this.add(addressLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        this.add(firstNameField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        this.add(line2Field, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        this.add(postalCodeField, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        // Weight 1.0 with HORIZONTAL fill lets the column-3 fields absorb extra width when the
        // panel grows, while column-1 fields keep their preferred size.
        this.add(lastNameField, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        this.add(companyField, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        this.add(stateCombobox, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        // A gridwidth of 3 stretches the user name across columns 1 to 3; the email, confirm and
        // address fields do the same.
        this.add(userNameField, new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        this.add(emailField, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        this.add(confirmEmailField, new GridBagConstraints(1, 4, 3, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        this.add(addressField, new GridBagConstraints(1, 5, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        this.add(countryCombobox, new GridBagConstraints(3, 7, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        this.add(cityField, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        // A left inset of 10 instead of 5 separates the second label column from the fields in
        // column 1.
        this.add(lastNameLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
        this.add(companyLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
        this.add(stateLabel, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
        this.add(countryLabel, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
    }

    /**
     * Loads every widget from the entity. setText on these fields edits documents this panel
     * listens to, so loading can fire insertUpdate or removeUpdate and set the dirty flag.
     */
    public void setAddress(AddressEntity address)
    {
        boolean toggle = toggleFlag;
        firstNameField.setText(address.getFirstName());
        lastNameField.setText(address.getLastName());
        line2Field.setText(address.getLine2());
        companyField.setText(address.getCompany());
        userNameField.setText(address.getUserName());
        emailField.setText(address.getEmail());
        addressField.setText(address.getAddress());
        cityField.setText(address.getCity());
        postalCodeField.setText(address.getPostalCode());
        // State is selected before country, and updateStateEnabled runs afterwards, so a state
        // stored with a country that does not allow states is cleared again.
        stateCombobox.setSelectedItem(address.getState());
        countryCombobox.setCountry(address.getCountry());
        updateStateEnabled();
        if (toggle)
        {
            BasicAction.globalToggle = !BasicAction.globalToggle;
        }
    }

    /**
     * Writes every widget's current value into the caller's entity. It does not validate, so
     * callers normally run isValidInput first.
     */
    public void copyToEntity(AddressEntity address)
    {
        boolean toggle = toggleFlag;
        address.setFirstName(firstNameField.getText());
        address.setLastName(lastNameField.getText());
        address.setLine2(line2Field.getText());
        address.setCompany(companyField.getText());
        address.setUserName(userNameField.getText());
        address.setEmail(emailField.getText());
        address.setAddress(addressField.getText());
        address.setCity(cityField.getText());
        address.setPostalCode(postalCodeField.getText());
        // Both combo selections are cast to String; a null selection, such as a cleared state, is
        // passed through as null.
        address.setState((String)stateCombobox.getSelectedItem());
        address.setCountry((String)countryCombobox.getSelectedItem());
        if (BasicAction.globalToggle)
        {
            toggleFlag = !toggle;
            return;
        }
    }


    /** Extract the title of the current dialog. */
    protected String getDialogTitle()
    {
        // Defaults to a bundle string when no enclosing Dialog exists, for example while the panel
        // sits in a plain frame.
        boolean toggle = toggleFlag;
        String retVal = bundle.getString(keys[11]);
        // When toggleFlag is false the loop climbs the parent chain and returns the title of the
        // nearest Dialog; when it is true only the immediate parent is examined.
        for (Component parent = getParent(); parent != null;parent = parent.getParent())
        {
            if (parent instanceof Dialog)
            {
                retVal = ((Dialog)parent).getTitle();
                if (!toggle)
                {
                    return retVal;
                }
            }
            if (toggle)
            {
                return retVal;
            }
        }
        return retVal;
    }

    /** Show an error message */
    protected void showError(String error)
    {
        // The owner frame is found from this component so the modal dialog centres over the window
        // holding the form, and its title matches the surrounding dialog.
        JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), error, getDialogTitle(), JOptionPane.ERROR_MESSAGE);
    }

    protected boolean hasValue(String str)
    {
        // The value is trimmed before StringUtils.noValue sees it, so surrounding spaces are not
        // counted as a value; a null input is passed to noValue unchanged.
        if (str != null)
        {
            str = str.trim();
        }
        return !StringUtils.noValue(str);
    }

    /**
     * Meant to be called after an error dialog closes, so the user lands back on the widget that
     * failed validation.
     */
    public void restoreFocus()
    {
        if (focusComponent != null)
        {
            focusComponent.requestFocus();
        }
    }

    /**
     * Stores the widget for restoreFocus and requests focus at once; passing null only clears the
     * stored widget.
     */
    public void setFocusComponent(JComponent focusComponent)
    {
        this.focusComponent = focusComponent;
        if (this.focusComponent != null)
        {
            this.focusComponent.requestFocus();
        }
    }

    /** Check if the current data is valid */
    public boolean isValidInput()
    {
        // Checks run in on-screen order. When toggleFlag is false the method returns false at the
        // first failure; when it is true every failure shows its own dialog and focus ends on the
        // last failing widget.
        boolean toggle = toggleFlag;
        boolean retVal = true;
        if (!hasValue(firstNameField.getText()))
        {
            showError(bundle.getString(keys[4]));
            retVal = false;
            setFocusComponent(firstNameField);
            if (!toggle)
            {
                return retVal;
            }
        }
        if (!hasValue(lastNameField.getText()))
        {
            showError(bundle.getString(keys[3]));
            retVal = false;
            setFocusComponent(lastNameField);
            if (!toggle)
            {
                return retVal;
            }
        }
        if (!hasValue(companyField.getText()))
        {
            showError(bundle.getString(keys[9]));
            retVal = false;
            setFocusComponent(companyField);
            if (!toggle)
            {
                return retVal;
            }
        }
        if (!hasValue(userNameField.getText()))
        {
            showError(bundle.getString(keys[1]));
            retVal = false;
            setFocusComponent(userNameField);
            if (!toggle)
            {
                return retVal;
            }
        }
        // isValidEmail shows its own specific message, so this branch only records the failure and
        // moves focus.
        if (!isValidEmail(emailField.getText()))
        {
            retVal = false;
            setFocusComponent(emailField);
            if (!toggle)
            {
                return retVal;
            }
        }
        // The confirmation field is checked only while its row is visible, using the same format
        // rules as the main email.
        if (getConfirmVisible() && !isValidEmail(confirmEmailField.getText()))
        {
            retVal = false;
            setFocusComponent(confirmEmailField);
            if (!toggle)
            {
                return retVal;
            }
        }
        if (getConfirmVisible() && !emailField.getText().equalsIgnoreCase(confirmEmailField.getText()))
        {
            showError(keys[7]);
            retVal = false;
            setFocusComponent(confirmEmailField);
            if (!toggle)
            {
                return retVal;
            }
        }
        if (!hasValue(addressField.getText()))
        {
            showError(bundle.getString(keys[8]));
            retVal = false;
            setFocusComponent(addressField);
            if (!toggle)
            {
                return retVal;
            }
        }
        if (!hasValue(cityField.getText()))
        {
            showError(bundle.getString(keys[10]));
            retVal = false;
            setFocusComponent(cityField);
            if (!toggle)
            {
                return retVal;
            }
        }
        if (!hasValue(postalCodeField.getText()))
        {
            showError(bundle.getString(keys[5]));
            retVal = false;
            setFocusComponent(postalCodeField);
            if (!toggle)
            {
                return retVal;
            }
        }
        // A disabled state combo is skipped, because updateStateEnabled clears its selection for
        // countries without states.
        if (stateCombobox.isEnabled() && stateCombobox.getSelectedItem() == null)
        {
            showError(bundle.getString(keys[2]));
            retVal = false;
            setFocusComponent(stateCombobox);
            if (!toggle)
            {
                return retVal;
            }
        }
        // Country is checked last and has no early return, since nothing follows it.
        if (countryCombobox.getSelectedItem() == null)
        {
            showError(bundle.getString(keys[6]));
            retVal = false;
            setFocusComponent(countryCombobox);
        }
        return retVal;
    }

    /**
     * Overridden so that focusing the panel puts the caret in the first name field rather than on
     * the panel itself.
     */
    public void requestFocus()
    {
        firstNameField.requestFocus();
    }

    void cbxCountry_actionPerformed(ActionEvent e)
    {
        updateStateEnabled();
    }

    /**
     * Called after a country change and after setAddress, keeping the state combo consistent with
     * the chosen country.
     */
    protected void updateStateEnabled()
    {
        Object country = countryCombobox.getSelectedItem();
        // Only two country values, keys[36] and keys[35], enable the state combo. equals is called
        // on the key string, so a null country simply disables it.
        stateCombobox.setEnabled(keys[36].equals(country) || keys[35].equals(country));
        if (!stateCombobox.isEnabled())
        {
            // Clearing the selection keeps a stale state from being copied to the entity once the
            // country no longer allows one.
            stateCombobox.setSelectedItem(null);
        }
    }

    /**
     * Each rule shows its own message. With toggleFlag false the first failure returns false;
     * otherwise later rules still run.
     */
    protected boolean isValidEmail(String email)
    {
        boolean toggle = toggleFlag;
        boolean retVal = true;
        if (StringUtils.noValue(email))
        {
            showError(bundle.getString(keys[40]));
            retVal = false;
            if (!toggle)
            {
                return retVal;
            }
        }
        // split drops trailing empty pieces, so "a@b" gives two parts, "a@@b" gives three and "a@"
        // gives one; each of the last two fails the check.
        String[] splits = email.split("@");
        if (splits.length != 2)
        {
            showError(bundle.getString(keys[42]));
            retVal = false;
            if (!toggle)
            {
                return retVal;
            }
        }
        // A leading "@", as in "@b", yields an empty first part, which is reported as a missing
        // local part.
        if (StringUtils.noValue(splits[0]))
        {
            showError(bundle.getString(keys[38]));
            retVal = false;
            if (!toggle)
            {
                return retVal;
            }
        }
        if (StringUtils.noValue(splits[1]))
        {
            showError(bundle.getString(keys[37]));
            retVal = false;
            if (!toggle)
            {
                return retVal;
            }
        }
        // The domain part is split again with keys[39] used as a regular expression, and at least
        // two pieces are required for the domain to pass.
        splits = splits[1].split(keys[39]);
        if (splits.length < 2)
        {
            showError(bundle.getString(keys[41]));
            retVal = false;
        }
        return retVal;
    }

    public boolean getEditable()
    {
        return editable;
    }

    /**
     * Stores the flag and gives the empty value "" to direct children implementing TextInput when
     * editable, or null when not.
     */
    public void setEditable(boolean editable)
    {
        boolean toggle = toggleFlag;
        this.editable = editable;
        for (int i = 0;i < getComponentCount();++i)
        {
            Component component = getComponent(i);
            // The second address line is excluded, so its empty value is left unchanged by this
            // method.
            if (component instanceof TextInput && component != line2Field)
            {
                ((TextInput)component).setEmptyValue(this.editable?"":null);
            }
            if (toggle)
            {
                return;
            }
        }
    }

    public boolean getConfirmVisible()
    {
        return confirmVisible;
    }

    /**
     * The label and field change visibility only on a real change, and isValidInput reads the flag
     * to decide whether the confirmation is checked.
     */
    public void setConfirmVisible(boolean confirmVisible)
    {
        if (this.confirmVisible != confirmVisible)
        {
            this.confirmVisible = confirmVisible;
            confirmEmailLabel.setVisible(confirmVisible);
            confirmEmailField.setVisible(confirmVisible);
        }
    }

    public boolean getDirty()
    {
        return dirty;
    }

    /**
     * Fires only on a real change, so repeated edits do not flood listeners.
     */
    public void setDirty(boolean dirty)
    {
        if (this.dirty != dirty)
        {
            this.dirty = dirty;
            // The old value is the negation of the new one because a change has just been
            // confirmed; going from false to true fires (false, true) under the property name
            // keys[0].
            firePropertyChange(keys[0], !this.dirty, this.dirty);
        }
    }

    public void insertUpdate(DocumentEvent e)
    {
        setDirty(true);
    }

    public void removeUpdate(DocumentEvent e)
    {
        setDirty(true);
    }

    /**
     * Attribute-only changes do not alter the text, so they do not mark the panel dirty.
     */
    public void changedUpdate(DocumentEvent e)
    {
    }

    /**
     * Both combo boxes report here. A country change first updates the state combo, and any
     * selection then marks the panel dirty.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == countryCombobox)
        {
            cbxCountry_actionPerformed(e);
        }
        setDirty(true);
    }

    /** First step of unmasking a string constant: a single character gets a fixed mask. */
    private static char[] stringToChars(String str)
    {
        // Only a one-character input is changed here; longer and empty arrays are returned
        // untouched for charsToString to process.
        char[] chars = str.toCharArray();
        while (chars.length < 2)
        {
            if (chars.length == 0)
            {
                return chars;
            }
            // The single character is XORed with 79 in place, and charsToString then applies the
            // position-0 key on top.
            chars[0] ^= 79;
            return chars;
        }
        return chars;
    }

    /** Second step of unmasking a string constant: every character is masked with a rotating key. */
    private static String charsToString(char[] array)
    {
        // The loop alternates between an end check and one masking step. It XORs the character at
        // index i with a key chosen by i modulo 5 and returns the interned string once i reaches
        // the length.
        int len = array.length;
        int i = 0;
        // For a one-character array the end check is skipped on the first pass, so index 0 is
        // masked before the length test is made.
        boolean cond = len != 1;
        while (true)
        {
            if (cond)
            {
                if (len <= i)
                {
                    return new String(array).intern();
                }
                cond = false;
            }
            else
            {
                int key;
                // The key cycles through 21, 74, 48, 65 and 79, so index 7 uses 7 % 5 = 2 and key
                // 48.
                switch (i % 5)
                {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 74;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 65;
                        break;
                    default:
                        key = 79;
                        break;
                }
                array[i] = (char)(array[i] ^ key);
                i++;
                // Re-enables the end check after each masked character, which is where the loop
                // stops when i reaches the length.
                cond = (len != 0);
            }
        }
    }

    /**
     * Holds the strings used as bundle keys, raw messages, the property name and the country
     * values compared in updateStateEnabled. Static fields are initialised in source order and
     * this one comes after bundle, so no static initialiser above it may read keys.
     */
    private static final String[] keys = new String[]
    {
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars(""))
    };
    /**
     * A shared public flag read at the start of several methods. When it is false, validation and
     * getDialogTitle stop at their first hit; when it is true, they keep going.
     */
    public static boolean toggleFlag;
}
