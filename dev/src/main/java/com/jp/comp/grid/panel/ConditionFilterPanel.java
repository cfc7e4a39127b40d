/*
 * Edits a filter's list of conditions in a three-column table, with a pair of radio buttons
 * choosing whether every condition or any one must match. loadConditions copies the owner's filter
 * into a fresh table model. The buttons, keys and mouse handlers then add, edit, delete and
 * reorder rows, using ConditionDialog for the editing itself. saveConditions writes the rows and
 * the match mode back to the filter. tableModel stays null until loadConditions runs, so the row
 * operations and button updates depend on it running first. Display strings and class names come
 * from encoded literals that are decoded when the class loads.
 */
package com.jp.comp.grid.panel;

import com.jp.comp.grid.ConditionDialog;
import com.jp.comp.grid.filter.FilterCondition;
import com.jp.comp.grid.filter.FilterDataType;
import com.jp.comp.grid.filter.FilterValueViewer;

import dev.gui.ViewportBase;
import dev.gui.actions.BasicAction;
import dev.gui.table.BeanTableModel;
import dev.gui.table.TableColumnEx;
import dev.util.collections.BoundList;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

/**
 * The <code>ConditionFilterPanel</code> class - panel for editing the
 * conditions of a filter. Is derived from {@link BaseFilterPanel}.
 */
public class ConditionFilterPanel extends BaseFilterPanel {

    // =========================================================================================================
    // constants

    protected static final TableColumnEx nameColumn = new TableColumnEx(0);
    /**
     * The column definitions are static, so every instance of the panel shares the same three
     * TableColumnEx objects and the settings initColumns gives them.
     */
    protected static final TableColumnEx typeColumn = new TableColumnEx(1);
    protected static final TableColumnEx valueColumn = new TableColumnEx(2);
    /**
     * Fixed column order (name, type, value); the same array is passed to each BeanTableModel
     * built in loadConditions.
     */
    protected static final TableColumnEx[] columns = new TableColumnEx[] { nameColumn,  typeColumn, valueColumn };

    // =========================================================================================================
    // members

    protected static final int UP = 0;
    /**
     * Direction codes for moveRow; any value other than UP moves the row down.
     */
    protected static final int DOWN = 1;
    protected BeanTableModel tableModel;
    JPanel matchPanel = new JPanel(new GridBagLayout());
    ButtonGroup matchGroup = new ButtonGroup();
    JRadioButton matchAllButton = new JRadioButton();
    JRadioButton matchAnyButton = new JRadioButton();
    JScrollPane tableScroll = new JScrollPane();
    JTable table = new JTable();
    JPanel buttonPanel = new JPanel(new GridBagLayout());
    JButton moveUpButton = new JButton();
    JButton moveDownButton = new JButton();
    JButton addButton = new JButton();
    JButton editButton = new JButton();
    JButton deleteButton = new JButton();
    
    /**
     * Caches the condition bean class; it is filled lazily by the null-check-then-loadClass
     * expressions, so the lookup by name runs at most once once it succeeds.
     */
    static Class conditionClass;

    // =========================================================================================================
    // resources

    static Class nameClass, typeClass, valueClass;
    /**
     * Each entry is decoded once, at class initialization, by scrambleChars followed by
     * unscrambleString; code elsewhere uses the entries only by index, as texts, action keys,
     * layout constraints and property names.
     */
    private static final String[] labels = new String[] { 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")), 
            unscrambleString(scrambleChars("")) };
    
    static {
        // Registers one class for each of the condition's three properties; the keys labels[17],
        // [20] and [19] are the same property names initColumns gives the name, type and value
        // columns.
        dev.PropertyRegistry.getInstance().register((conditionClass == null ? (conditionClass = loadClass(labels[3])) : conditionClass), labels[17], (nameClass == null ? (nameClass = loadClass(unscrambleString(scrambleChars("")))) : nameClass));
        dev.PropertyRegistry.getInstance().register((conditionClass == null ? (conditionClass = loadClass(labels[3])) : conditionClass), labels[20], (typeClass == null ? (typeClass = loadClass(unscrambleString(scrambleChars("")))) : typeClass));
        dev.PropertyRegistry.getInstance().register((conditionClass == null ? (conditionClass = loadClass(labels[3])) : conditionClass), labels[19], (valueClass == null ? (valueClass = loadClass(unscrambleString(scrambleChars("")))) : valueClass));
    }

    // =========================================================================================================
    // ctors

    /**
     * Construct <code>ConditionFilterPanel</code>
     */
    public ConditionFilterPanel() {
        // Components are built before the columns are added; any exception is only printed, which
        // leaves a partly built panel rather than a failed constructor.
        try {
            initComponents();
            initColumns();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // =========================================================================================================
    // business methods

    /**
     * GUI stuff
     */
    void initComponents() throws Exception {
        boolean controlFlagSet = BaseFilterPanel.controlFlag != 0;
        setLayout(new BorderLayout());

        tableScroll.setViewport(new ViewportBase());
        tableScroll.getViewport().add(table, null);
        tableScroll.getViewport().addMouseListener(new ViewportMouseAdapter(this));
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With auto-creation off, the setModel call in loadConditions keeps the fixed columns from
        // initColumns instead of rebuilding them from the model.
        table.setAutoCreateColumnsFromModel(false);
        table.addMouseListener(new TableMouseAdapter(this));
        table.getSelectionModel().addListSelectionListener(new SelectionHandler(this));
        // Each key stroke maps to an action-map key taken from labels, and the same key is used in
        // the action map on the next line; the Delete binding shares labels[5] with the delete
        // button's text.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), labels[9]);
        table.getActionMap().put(labels[9], new EnterKeyAction(this));
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), labels[13]);
        table.getActionMap().put(labels[13], new InsertKeyAction(this));
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), labels[5]);
        table.getActionMap().put(labels[5], new DeleteKeyAction(this));

        moveUpButton.setMnemonic('U');
        moveUpButton.setText(labels[14]);
        moveUpButton.addActionListener(new MoveUpListener(this));

        moveDownButton.setMnemonic('M');
        moveDownButton.setText(labels[8]);
        moveDownButton.addActionListener(new MoveDownListener(this));

        addButton.setMnemonic('N');
        addButton.setText(labels[11]);
        addButton.addActionListener(new AddListener(this));

        editButton.setMnemonic('E');
        editButton.setText(labels[15]);
        editButton.addActionListener(new EditListener(this));

        deleteButton.setMnemonic('D');
        deleteButton.setText(labels[5]);
        deleteButton.addActionListener(new DeleteListener(this));

        matchAllButton.setMnemonic('M');
        matchAllButton.setText(labels[7]);
        matchAllButton.setSelected(true);

        matchAnyButton.setMnemonic('A');
        matchAnyButton.setText(labels[4]);

        matchGroup.add(matchAllButton);
        matchGroup.add(matchAnyButton);
        // The three sub-panels are placed with BorderLayout, using label entries as the region
        // constraints.
        add(matchPanel, labels[6]);
        add(tableScroll, labels[12]);
        add(buttonPanel, labels[10]);

        // The six-cell button row puts the move buttons in cells 0 and 1 and an empty JPanel with
        // weightx 1.0 in cell 2, which soaks up spare width and pushes add, edit and delete (cells
        // 3 to 5) to the right edge.
        buttonPanel.add(moveUpButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        buttonPanel.add(moveDownButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        buttonPanel.add(new JPanel(), new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        buttonPanel.add(addButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        buttonPanel.add(editButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        buttonPanel.add(deleteButton, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

        // The match row uses the same pattern: two radio buttons, then a stretching filler in cell
        // 2.
        matchPanel.add(matchAllButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        matchPanel.add(matchAnyButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        matchPanel.add(new JPanel(), new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        if (controlFlagSet)
            BasicAction.globalToggle = !BasicAction.globalToggle;
    }

    /**
     * Set up the table columns and add them to the table.
     */
    protected void initColumns() {
    	boolean controlFlagSet = BaseFilterPanel.controlFlag != 0;

        // Each column gets a bean property name, which the BeanTableModel presumably uses to read
        // the cell, plus a description and a preferred width (150, 100 and 200 pixels).
        TableColumnEx column = nameColumn;
        column.setPropertyName(labels[17]);
        column.setDescription(labels[21]);
        column.setPreferredWidth(150);

        column = typeColumn;
        column.setPropertyName(labels[20]);
        column.setDescription(labels[16]);
        column.setPreferredWidth(100);

        column = valueColumn;
        column.setPropertyName(labels[19]);
        column.setDescription(labels[18]);
        column.setPreferredWidth(200);

        // Adds the shared static columns to this table's column model in array order.
        TableColumnModel model = table.getColumnModel();
        int index = 0;
        while (index < columns.length) {
            model.addColumn(columns[index]);
            index++;
            if (controlFlagSet) {
                break;
            }
        }
    }

    /**
     * Move the currently selected row within the table.
     *
     * @param direction
     *         - UP or DOWN
     */
    protected void moveRow(int direction) {
        // Swaps the selected row with its neighbour. The callers' button states make sure a row is
        // selected and the neighbour exists; for example, from 2 moving DOWN gives to 3, and rows
        // 2 and 3 exchange places.
        int from = table.getSelectedRow();
        int to = (direction == UP) ? from - 1 : from + 1;
        FilterCondition selectedRow = (FilterCondition) tableModel.getRows().get(from);
        tableModel.getRows().set(from, tableModel.getRows().get(to));
        tableModel.getRows().set(to, selectedRow);
        // Both changed rows are repainted one at a time, then the selection follows the moved row
        // and the move buttons are re-evaluated for its new position.
        tableModel.fireTableRowsUpdated(from, from);
        tableModel.fireTableRowsUpdated(to, to);
        table.setRowSelectionInterval(to, to);
        table.scrollRectToVisible(table.getCellRect(to, 0, true));
        updateMoveButtons();
    }

    /**
     * Display the condition dialog for adding a new condition to
     * the table.
     */
    protected void addCondition() {
        // A null condition argument means the dialog creates a new condition; a null result means
        // the user cancelled, and then nothing changes.
        FilterCondition result = ConditionDialog.showDialog(this, null, labels[2], grid, context);
        if (result != null) {
            tableModel.getRows().add(result);
            // The new row is always appended at the end, selected and scrolled into view.
            int lastRow = tableModel.getRows().size() - 1;
            tableModel.fireTableRowsInserted(lastRow, lastRow);
            table.setRowSelectionInterval(lastRow, lastRow);
            table.scrollRectToVisible(table.getCellRect(lastRow, 0, true));
            updateButtonStates();
        }
    }

    /**
     * Edit the currently selected condition (edit it via the
     * <code>ConditionDialog</code>).
     */
    protected void editCondition() {
        // Checking the button's enabled state gives key- or mouse-triggered calls the same
        // precondition as the button: a row must be selected.
        if (editButton.isEnabled()) {
            int selectedRow = table.getSelectedRow();
            // The returned object is not stored; on a non-null result only the row is repainted,
            // so the row keeps the same condition instance it had before.
            FilterCondition result = ConditionDialog.showDialog(this, (FilterCondition) tableModel.getRows().get(selectedRow), labels[0], grid, context);
            if (result != null) {
                tableModel.fireTableRowsUpdated(selectedRow, selectedRow);
            }
        }
    }

    /**
     * Delete the selected condition after confirmation.
     */
    protected void deleteCondition() {
        if (deleteButton.isEnabled()) {
            Frame owner = JOptionPane.getFrameForComponent(this);
            // The confirmation uses the enclosing frame's title as its caption; only YES deletes.
            int result = JOptionPane.showConfirmDialog(owner, labels[1], owner.getTitle(), JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                int selectedRow = table.getSelectedRow();
                tableModel.getRows().remove(selectedRow);
                tableModel.fireTableRowsDeleted(selectedRow, selectedRow);
                // Keeps the selection in range after removal. For example, with 3 rows and row 2
                // deleted, the size becomes 2 and the selection moves to row 1; deleting the only
                // row gives -1, so nothing is selected.
                if (selectedRow >= tableModel.getRows().size()) {
                    selectedRow--;
                }
                if (selectedRow >= 0) {
                    table.setRowSelectionInterval(selectedRow, selectedRow);
                }
                updateButtonStates();
            }
        }
    }

    /**
     * Edit and delete need a selected row; the move buttons are then checked separately.
     */
    protected void updateButtonStates() {
        editButton.setEnabled(table.getRowCount() > 0 && table.getSelectedRow() != -1);
        deleteButton.setEnabled(table.getRowCount() > 0 && table.getSelectedRow() != -1);
        updateMoveButtons();
    }

    protected void updateMoveButtons() {
        // Up needs a selection past row 0; down needs a selection before the last row. With 3
        // rows, selecting row 0 enables only down, and selecting row 2 enables only up.
        moveUpButton.setEnabled(tableModel.getRows().size() > 0 && table.getSelectedRow() > 0);
        moveDownButton.setEnabled(tableModel.getRows().size() > 0 && table.getSelectedRow() >= 0 && table.getSelectedRow() < tableModel.getRows().size() - 1);
    }

    /**
     * Returns the raw condition value when no viewer exists for the condition, and otherwise the
     * value converted by the viewer.
     */
    protected Object getDisplayValue(FilterCondition condition) {
        Object result = null;
        FilterValueViewer viewer = getValueViewer(condition);
        if (viewer == null) {
            result = condition.getValue();
        } else {
            result = viewer.getValue(condition.getValue());
        }
        return result;
    }

    /**
     * Get a <code>FilterValueViewer</code> for the value of the specified
     * condition.
     *
     * @param condition
     *         the <code>FilterCondition</code>
     * @return the <code>FilterValueViewer</code>, or null
     */
    protected FilterValueViewer getValueViewer(FilterCondition condition) {
        // The data type is looked up first by the column's model index, and then by the column's
        // class from the grid's table model if that gives null; the viewer then depends on the
        // type, the operator and the column.
        FilterDataType dataType = grid.getFilterFactory().getDataTypeByColumnType(condition.getColumnModelIndex());
        if (dataType == null) {
            dataType = grid.getFilterFactory().getDataTypeByColumnType(grid.getTableModel().getColumnClass(condition.getColumnModelIndex()));
        }
        return grid.getFilterFactory().getFilterValueViewer(dataType, condition.getOperator(), condition.getColumnModelIndex());
    }

    /**
     * Load table.
     */
    public void loadConditions() {
        // Each load builds a new model and copies the filter's condition list, so table edits do
        // not reach the filter until saveConditions.
        table.setModel(tableModel = new BeanTableModel(columns, (conditionClass == null ? (conditionClass = loadClass(labels[3])) : conditionClass), null, this));
        tableModel.setRows(new ArrayList(filterOwner.getFilter().getConditions()));
        if (filterOwner.getFilter().isMatchAll()) {
            matchAllButton.setSelected(true);
            if (BaseFilterPanel.controlFlag != 0) {
                matchAnyButton.setSelected(true);
            }
        } else {
            matchAnyButton.setSelected(true);
        }
        // Selects the first row when there is one, so that edit and delete start out enabled.
        if (table.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }
        updateButtonStates();
    }

    /**
     * Save conditions (applies changes to table) to the filter
     */
    public void saveConditions() {
        // The cast requires getRows to return a BoundList; its contained list becomes the filter's
        // condition list.
        filterOwner.getFilter().setConditions(((BoundList) tableModel.getRows()).getContainedList());
        filterOwner.getFilter().setMatchAll(matchAllButton.isSelected());
    }

    /**
     * Clear conditions (clear the table)
     */
    public void clearConditions() {
        // Empties the table and resets the mode to match-all; the filter itself is untouched until
        // saveConditions.
        tableModel.setRows(new ArrayList());
        matchAllButton.setSelected(true);
        updateButtonStates();

    }

    /**
     * Check if the panel's input is valid
     *
     * @return is valid
     */
    public boolean isInputValid() {
        // The panel has no checks of its own; any input counts as valid.
        return true;
    }

    /**
     * Request focus for this panel
     */
    public void requestFocus() {
        // Sends focus to the table, where the key bindings are registered.
        table.requestFocus();
    }

    // =========================================================================================================
    // static helpers methods:

    /**
     * Load the specified class by name, using <code>Class.forName(name)</code>
     * <br>
     * Throwing <code>NoClassDefFoundError</code> instead of
     * <code>ClassNotFoundException</code>.
     *
     * @param name
     *         the class to load
     * @return the loaded class
     * @throws NoClassDefFoundError
     */
    static Class loadClass(String name) {
        // Wrapping the checked exception in an Error lets static initializers and field
        // expressions call this without a try block; a missing class then fails class
        // initialization.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    
    // =========================================================================================================
    // scramble/unscramble strings
    
	/**
	 * First step of decoding a string literal: convert it to a char array,
	 * flipping the first char of one-char strings.
	 * 
	 * @param str the string to scramble
	 * @return the scrambled char array
	 */
    private static char [] 
    scrambleChars(String str) {
        // Only a one-character input is changed: its single char is XORed with 14 before
        // unscrambleString runs. Longer or empty inputs pass through unchanged.
        char [] chars = str.toCharArray();
        int len = chars.length;
        for (int i = 0; len == 1 && i < 1; i = i + 1) {
            chars[i] = (char)(chars[i] ^ 14);
        }
        return chars; 
    }
    
    /**
	 * Unscramble chars to an interned string.
	 * 
	 * @param chars the scrambled char array
	 * @return the unscrambled string
	 */
    private static String 
    unscrambleString(char [] chars) {
        // XORs each char in place with a key chosen by its position modulo 5. For example, index 7
        // gives 7 % 5 = 2, so that char is XORed with 54.
        String str = null;
        int len = chars.length;
        int i = 0;
        while (i < len) {
            switch (i % 5) {
                case 0:
                    chars [i] = (char)(chars [i] ^ 93);
                    break;
                case 1:
                    chars [i] = (char)(chars [i] ^ 88);
                    break;
                case 2:
                    chars [i] = (char)(chars [i] ^ 54);
                    break;
                case 3:
                    chars [i] = (char)(chars [i] ^ 125);
                    break;
                default:
                    chars [i] = (char)(chars [i] ^ 14);
            }
            i = i + 1;
        }
        str = new String(chars);
        // Interning returns the canonical String instance, so equal decoded texts share one
        // object.
        str = str.intern();
        return str;
    }
}
