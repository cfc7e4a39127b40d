/*
 * A Swing panel for editing a tree of rule conditions. A JTree mirrors a root ComplexCondition,
 * and buttons, popup-menu actions and keys add, edit, delete and reorder conditions. Each change
 * is applied both to the owning condition's list and to the tree model, so child indexes stay
 * aligned between the two. The current selection decides the target: the selected node's parent,
 * or the hidden root when nothing is selected. setRootCondition (or showDialog) must run before
 * any edit, because getParentCondition casts the root node's user object to ComplexCondition.
 */
package dev.gui.rule;

import dev.gui.ActionMouseListener;
import dev.gui.actions.BasicAction;
import dev.gui.ComponentPopupInstaller;
import dev.gui.BaseDialog;
import dev.gui.IconLoader;
import dev.kit.appshell.actions.ActionGroup;
import dev.kit.appshell.actions.DelegatingAction;
import dev.kit.appshell.actions.StandardActions;
import dev.kit.appshell.comp.menu.ActionPopupMenu;
import dev.util.rule.BasicCondition;
import dev.util.rule.ComplexCondition;
import dev.util.rule.Condition;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class RuleEditorPanel
  extends JPanel
  implements ActionListener, TreeSelectionListener
{
  /**
   * Supplies the settings and the basic-condition editor, and is passed to
   * SwingUtilities.updateComponentTreeUI in updateUI.
   */
  protected EditorContext context;
  GridBagLayout gridLayout = new GridBagLayout();
  JLabel treeLabel = new JLabel();
  JScrollPane treeScrollPane = new JScrollPane();
  JTree tree = new JTree();
  JPanel buttonPanel = new JPanel();
  JButton moveDownButton = new JButton();
  JButton moveUpButton = new JButton();
  JButton deleteButton = new JButton();
  GridBagLayout buttonLayout = new GridBagLayout();
  JButton editButton = new JButton();
  JButton newConditionButton = new JButton();
  protected DialogHelper dialogHelper = new DialogHelper();
  /**
   * Starts with a placeholder root holding a text; setRootCondition replaces the root with a node
   * that holds the real root condition.
   */
  protected DefaultTreeModel treeModel = new DefaultTreeModel(new DefaultMutableTreeNode(TEXTS[23]));
  protected ComplexCondition rootCondition;
  public static final ImageIcon newIcon;
  public static final ImageIcon newComplexIcon;
  public static final ImageIcon deleteIcon;
  JButton newComplexButton = new JButton();

  /**
   * Popup and key-binding counterparts of the edit, delete and two "new" buttons; the ids given
   * here are reused as action-map keys in bindActions.
   */
  protected BasicAction editAction = new DelegatingAction(this, TEXTS[14]);
  protected BasicAction deleteAction = new DelegatingAction(this, TEXTS[11]);
  protected BasicAction newConditionAction = new DelegatingAction(this, TEXTS[21]);
  protected BasicAction newComplexConditionAction = new DelegatingAction(this, TEXTS[22]);

  // Encoded UI texts, decoded once when the class is loaded
  private static final String[] TEXTS = {
      decryptString(xorChars("")), decryptString(xorChars("")),
      decryptString(xorChars("")), decryptString(xorChars("")),
      decryptString(xorChars("")),
      decryptString(xorChars("")), decryptString(xorChars("")),
      decryptString(xorChars("")), decryptString(xorChars("")), decryptString(xorChars("")),
      decryptString(xorChars("")), decryptString(xorChars("")), decryptString(xorChars("")),
      decryptString(xorChars("")), decryptString(xorChars("")),
      decryptString(xorChars("")), decryptString(xorChars("")), decryptString(xorChars("")),
      decryptString(xorChars("")), decryptString(xorChars("")),
      decryptString(xorChars("")),
      decryptString(xorChars("")), decryptString(xorChars("")),
      decryptString(xorChars(""))};

  static {
    // Loaded once, when the class is first used, from resources found relative to this class.
    newIcon = IconLoader.loadIcon(RuleEditorPanel.class, decryptString(xorChars("")));
    newComplexIcon = IconLoader.loadIcon(RuleEditorPanel.class, decryptString(xorChars("")));
    deleteIcon = IconLoader.loadIcon(RuleEditorPanel.class, decryptString(xorChars("")));
  }

  @Override
  public void updateUI() {
    // JPanel's constructor calls updateUI before this class's constructor assigns context, so the
    // null check is required; later look-and-feel changes are passed on to the context as well.
    super.updateUI();
    if (this.context != null) {
      SwingUtilities.updateComponentTreeUI(this.context);
    }
  }

  public RuleSettings getContext() { return this.context.getSettings(); }

  public void setContext(RuleSettings settings) { this.context.setSettings(settings); }

  public RuleEditorPanel() {
    this(RuleSettings.getDefault());
  }

  /**
   * Errors thrown during setup are printed and swallowed, so construction never fails, but the
   * panel may be left only partly built.
   */
  public RuleEditorPanel(RuleSettings settings) {
    this.context = new EditorContext(settings);
    try {
      initComponents();
      bindActions();
      createPopupMenu();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns the template's display name for a constant, or the constant unchanged when the
   * settings hold no template for it.
   */
  protected String localize(String constant) {
    ConditionTemplate template = getContext().getTemplate(constant);
    return (template != null) ? template.getDisplayName() : constant;
  }

  /**
   * Looks up the property's template and scans its value templates in order; the first one whose
   * matches accepts val supplies the text. For example, if templates [A, B] are checked and only B
   * matches, i=0 fails, i=1 sets B's name and the loop ends. When flowFlag is nonzero, only the
   * first value template is checked. With no template or no match, the value's own display string
   * is used.
   */
  protected String formatValue(BasicCondition condition, String constant, Object val) {
    int flag = ConditionTemplate.flowFlag;
    String localizedValue = null;
    ConditionTemplate template = getContext().getTemplate(constant);

    if (template != null && template.getValueTemplates() != null && template.getValueTemplates().length > 0) {
      int i = 0;
      while (localizedValue == null && i < template.getValueTemplates().length) {
        ValueTemplate templ = template.getValueTemplates()[i];
        if (templ.matches(val))
        {
          localizedValue = templ.getDisplayName();
        }
        i++;
        if (flag != 0) {
          break;
        }
      }
    }

    return (localizedValue != null) ? localizedValue : BasicCondition.toDisplayString(val);
  }

  /**
   * Builds the text shown in the tree for a basic condition: the property part, then the operator
   * name, then the value part only when the operator takes an operand, each wrapped in fixed
   * texts. While flowFlag is zero, a named property or value is shown through localize; otherwise
   * the raw value is wrapped in TEXTS[20]/TEXTS[19].
   */
  protected String describeCondition(BasicCondition condition) {
    int flag = ConditionTemplate.flowFlag;
    String desc = TEXTS[17];

    appendProperty: {
      if (condition.getPropertyName() != null) {
        desc = desc + localize(condition.getPropertyName());
        if (flag == 0)
          break appendProperty;
      }
      desc = desc + TEXTS[20];
      desc = desc + BasicCondition.toDisplayString(condition.getProperty());
      desc = desc + TEXTS[19];
    }

    desc = desc + TEXTS[16];

    desc = desc + " " + condition.getOperatorName(condition.getOperator());
    desc = desc + TEXTS[19];

    appendValue: {
      if (condition.hasOperand(condition.getOperator())) {
        if (condition.getValueName() != null) {
          desc = desc + localize(condition.getValueName());
          if (flag == 0)
            break appendValue;
        }
        desc = desc + TEXTS[20];
        // A raw value is rendered through the property's value templates when a property name
        // exists, so known values show their template names.
        appendRawValue: {
          if (condition.getPropertyName() != null) {
            desc = desc + formatValue(condition, condition.getPropertyName(), condition.getValue());
            if (flag == 0)
              break appendRawValue;
          }
          desc = desc + BasicCondition.toDisplayString(condition.getValue());
        }
        desc = desc + TEXTS[19];
      }
    }

    desc = desc + TEXTS[18];
    // When the shared toggle is set, each call increments the static flowFlag; this changes the
    // branch taken by every method here that reads it.
    if (BasicAction.globalToggle) {
      flag++;
      ConditionTemplate.flowFlag = flag;
    }
    return desc;
  }

  private void initComponents() throws Exception {
    this.tree.setCellRenderer(new ConditionTreeCellRenderer(this));
    this.tree.setModel(this.treeModel);
    this.tree.setRootVisible(false);
    this.tree.setShowsRootHandles(true);

    this.newConditionButton.addActionListener(this);

    this.editButton.setEnabled(false);
    this.editButton.setMnemonic('E');
    this.editButton.addActionListener(this);

    this.deleteButton.setEnabled(false);
    this.deleteButton.setMnemonic('D');
    this.deleteButton.addActionListener(this);

    this.moveUpButton.setEnabled(false);
    this.moveUpButton.addActionListener(this);

    this.moveDownButton.setEnabled(false);
    this.moveDownButton.setMnemonic('W');
    this.moveDownButton.addActionListener(this);

    setLayout(this.gridLayout);
    this.treeLabel.setDisplayedMnemonic('C');
    this.treeLabel.setLabelFor(this.tree);
    this.treeLabel.setText(TEXTS[1]);
    // A zero preferred size leaves sizing to the enclosing container; showDialog later sets
    // 500x300 for standalone use.
    setPreferredSize(new Dimension(0, 0));
    setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10));
    this.moveDownButton.setText(TEXTS[8]);
    this.moveUpButton.setToolTipText("");
    this.moveUpButton.setMnemonic('U');
    this.moveUpButton.setText(TEXTS[0]);
    this.deleteButton.setText(TEXTS[7]);
    this.buttonPanel.setLayout(this.buttonLayout);
    this.editButton.setText(TEXTS[3]);
    this.newConditionButton.setToolTipText(TEXTS[6]);
    this.newConditionButton.setMnemonic('N');
    this.newConditionButton.setText(TEXTS[5]);
    this.tree.addMouseListener(new ActionMouseListener(this.editAction));
    this.tree.addTreeSelectionListener(this);
    this.newComplexButton.setToolTipText(TEXTS[4]);
    this.newComplexButton.setMnemonic('X');
    this.newComplexButton.setText(TEXTS[2]);
    this.newComplexButton.addActionListener(this);
    this.treeScrollPane.getViewport().add(this.tree);
    // Grid: label in row 0; the tree scroll pane in row 1 takes all extra space; the button column
    // sits to the right, pinned to the top.
    add(this.treeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    add(this.treeScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));

    add(this.buttonPanel, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    // Button rows are 0 new, 1 new complex, 2 edit, 3 delete, 4 move up (15px top gap), 5 move
    // down, independent of the order in which they are added.
    this.buttonPanel.add(this.newConditionButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

    this.buttonPanel.add(this.deleteButton, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

    this.buttonPanel.add(this.moveDownButton, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));

    this.buttonPanel.add(this.moveUpButton, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 0), 0, 0));

    this.buttonPanel.add(this.newComplexButton, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));

    this.buttonPanel.add(this.editButton, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
  }

  /**
   * Dispatches on the event source. While flowFlag is zero it returns after the first matching
   * button, so exactly one operation runs per click.
   */
  public void actionPerformed(ActionEvent evt) {
    int flag = ConditionTemplate.flowFlag;
    if (evt.getSource() == this.newConditionButton) {
      addCondition(); if (flag == 0)
        return;
    }
    if (evt.getSource() == this.newComplexButton) {
      addComplexCondition(); if (flag == 0) {
        return;
      }
    }
    if (evt.getSource() == this.editButton) {
      editCondition(); if (flag == 0) {
        return;
      }
    }
    if (evt.getSource() == this.deleteButton) {
      deleteCondition(); if (flag == 0) {
        return;
      }
    }
    if (evt.getSource() == this.moveUpButton) {
      moveUp(); if (flag == 0) {
        return;
      }
    }
    if (evt.getSource() == this.moveDownButton) {
      moveDown();
    }
  }

  /**
   * Passing null asks the context to create a new basic condition; a null result means nothing was
   * created. The new condition goes inside the selected condition only when that is a non-root
   * complex condition and the context's insert-into-selected option is also set. Otherwise it
   * becomes a sibling of the selection, or a top-level condition when nothing is selected.
   */
  protected void addCondition() {
    ComplexCondition condition = getParentCondition();
    Condition selCondition = getSelectedCondition();

    boolean inComplex = (selCondition instanceof ComplexCondition && selCondition != this.rootCondition);
    BasicCondition basicCondition = this.context.editCondition(this, null, inComplex);

    if (basicCondition != null) {
      insertCondition(condition, basicCondition, (inComplex && this.context.isInsertIntoSelected()));
    }
  }

  /**
   * Same placement rules as addCondition, except that the empty ComplexCondition is created here
   * and filled by the dialog helper, whose own insert-into-selected option decides the placement.
   */
  protected void addComplexCondition() {
    ComplexCondition parentCondition = getParentCondition();
    Condition selectedCondition = getSelectedCondition();

    boolean inComplex = (selectedCondition instanceof ComplexCondition && selectedCondition != this.rootCondition);
    ComplexCondition condition = new ComplexCondition();
    if (this.dialogHelper.showDialog(this, condition, true, inComplex))
    {
      insertCondition(parentCondition, condition, (inComplex && this.dialogHelper.isInsertIntoSelected()));
    }
  }

  /**
   * Appends at the end of both the condition list and the node's children, so list index and child
   * index stay equal. Selecting the new node fires valueChanged and refreshes the buttons.
   */
  private void insertCondition(ComplexCondition c, Condition newCondition, boolean inComplex) {
    ComplexCondition condition = c;
    DefaultMutableTreeNode parentNode = getParentNode();
    if (inComplex) {
      condition = (ComplexCondition)getSelectedCondition();
      parentNode = getSelectedNode();
    }

    condition.getConditions().add(newCondition);

    DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newCondition);
    this.treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
    this.tree.setSelectionPath(new TreePath(newNode.getPath()));
  }

  protected DefaultMutableTreeNode getSelectedNode() {
    DefaultMutableTreeNode selNode = null;
    TreePath selPath = this.tree.getSelectionPath();
    if (selPath != null) {
      selNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
    }
    return selNode;
  }

  /**
   * Because the root is hidden, top-level nodes still have the root on their path, so
   * getParentPath is non-null for any selection.
   */
  protected DefaultMutableTreeNode getParentNode() {
    DefaultMutableTreeNode parentNode = null;
    TreePath selPath = this.tree.getSelectionPath();
    if (selPath != null) {
      parentNode = (DefaultMutableTreeNode)selPath.getParentPath().getLastPathComponent();
    } else {
      parentNode = (DefaultMutableTreeNode)this.treeModel.getRoot();
    }
    return parentNode;
  }

  /**
   * For a basic condition the context returns either the same instance edited in place (only a
   * repaint is needed), a new instance, or null for cancel. A new instance is swapped into the
   * parent list at the old index, and the existing node gets it as its user object, so the node's
   * position and expansion stay unchanged.
   */
  protected void editCondition() {
    int flag = ConditionTemplate.flowFlag;
    Condition selCondition = getSelectedCondition();
    if (selCondition != null) {
      if (selCondition instanceof BasicCondition) {
        BasicCondition condition = this.context.editCondition(this, (BasicCondition)selCondition, false);
        if (condition != null) {
          if (condition == selCondition) {
            this.treeModel.nodeChanged(getSelectedNode());
            if (flag == 0)
              return;
          }
          ComplexCondition parentCondition = getParentCondition();
          int index = parentCondition.getConditions().indexOf(selCondition);
          parentCondition.getConditions().remove(selCondition);
          parentCondition.getConditions().add(index, condition);

          DefaultMutableTreeNode selNode = getSelectedNode();
          selNode.setUserObject(condition);
          this.treeModel.nodeChanged(selNode);
        }
        if (flag == 0)
          return;
      }
      // Complex conditions are edited in place by the dialog helper; when it reports acceptance,
      // the model is told the node's structure changed.
      if (selCondition instanceof ComplexCondition) {
        ComplexCondition condition = (ComplexCondition)selCondition;
        if (this.dialogHelper.showDialog(this, condition, false, false))
        {
          this.treeModel.nodeStructureChanged(getSelectedNode());
        }
      }
    }
  }

  /**
   * Removes the condition from its parent list and its node from the tree, then reselects by row.
   * With 3 visible rows and the last one (row 2) deleted, the row count drops to 2, so row 2 is
   * clamped to row 1. Deleting a middle row selects the row that moved into its place. Nothing is
   * selected once the tree is empty.
   */
  protected void deleteCondition() {
    Condition condition = getSelectedCondition();

    if (condition != null) {
      getParentCondition().getConditions().remove(condition);
      DefaultMutableTreeNode parentNode = getSelectedNode();
      int parentRow = this.tree.getRowForPath(new TreePath(parentNode.getPath()));
      this.treeModel.removeNodeFromParent(parentNode);

      if (parentRow >= this.tree.getRowCount()) {
        parentRow = this.tree.getRowCount() - 1;
      }
      if (this.tree.getRowCount() > 0)
      {
        this.tree.setSelectionRow(parentRow);
      }
    }
  }

  /**
   * Only moves when the condition is not already last, so index + 1 never exceeds the list's
   * bounds.
   */
  protected void moveDown() {
    Condition condition = getSelectedCondition();
    if (condition != null) {
      ComplexCondition parentCondition = getParentCondition();
      int index = parentCondition.getConditions().indexOf(condition);
      if (index < parentCondition.getConditions().size() - 1) {
        moveCondition(condition, parentCondition, index + 1);
      }
    }
  }

  /**
   * Reorders the list, then removes and reinserts the same node at newIndex, so the two stay in
   * the same order. The expansion state is read before removal and reapplied afterwards, because a
   * reinserted node is not guaranteed to keep it. For example, moving index 2 up gives newIndex 1
   * in both the list and the tree.
   */
  private void moveCondition(Condition condition, ComplexCondition parentCondition, int newIndex) {
    parentCondition.getConditions().remove(condition);
    parentCondition.getConditions().add(newIndex, condition);

    DefaultMutableTreeNode selNode = getSelectedNode();
    boolean expandStatus = this.tree.isExpanded(new TreePath(selNode.getPath()));
    DefaultMutableTreeNode parentNode = getParentNode();
    this.treeModel.removeNodeFromParent(selNode);
    this.treeModel.insertNodeInto(selNode, parentNode, newIndex);
    TreePath nodePath = new TreePath(selNode.getPath());
    this.tree.setSelectionPath(nodePath);

    if (expandStatus != this.tree.isExpanded(nodePath)) {
      if (expandStatus) {
        this.tree.expandPath(nodePath);
        if (ConditionTemplate.flowFlag == 0) {
          return;
        }
      }
      this.tree.collapsePath(nodePath);
    }
  }

  /**
   * Only moves when index > 0; a condition not found in the list yields -1 and is ignored.
   */
  protected void moveUp() {
    Condition condition = getSelectedCondition();
    if (condition != null) {
      ComplexCondition parentCondition = getParentCondition();
      int index = parentCondition.getConditions().indexOf(condition);
      if (index > 0) {
        moveCondition(condition, parentCondition, index - 1);
      }
    }
  }

  /**
   * Casts the parent node's user object, so every non-leaf node and the model root must hold a
   * ComplexCondition.
   */
  public ComplexCondition getParentCondition() {
    ComplexCondition condition = null;
    TreePath selPath = this.tree.getSelectionPath();
    if (selPath != null) {
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selPath.getParentPath().getLastPathComponent();
      condition = (ComplexCondition)parentNode.getUserObject();
    } else {
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)this.treeModel.getRoot();
      condition = (ComplexCondition)parentNode.getUserObject();
    }
    return condition;
  }

  public Condition getSelectedCondition() {
    Condition condition = null;
    TreePath selPath = this.tree.getSelectionPath();
    if (selPath != null) {
      DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
      condition = (Condition)selNode.getUserObject();
    }
    return condition;
  }

  public void valueChanged(TreeSelectionEvent e) {
    updateButtons();
  }

  /**
   * Edit and delete follow whether anything is selected; move up and move down also need a
   * previous or next sibling. When nothing is selected, all four buttons are disabled.
   */
  protected void updateButtons() {
    int flag = ConditionTemplate.flowFlag;
    DefaultMutableTreeNode selNode = null;
    if (this.tree.getSelectionPath() != null) {
      selNode = (DefaultMutableTreeNode)this.tree.getSelectionPath().getLastPathComponent();
    }
    boolean selected = (selNode != null);

    this.editButton.setEnabled(selected);
    this.deleteButton.setEnabled(selected);
    if (selected) {
      this.moveUpButton.setEnabled((selNode.getPreviousSibling() != null));
      this.moveDownButton.setEnabled((selNode.getNextSibling() != null));
      if (flag == 0)
        return;
    }
    this.moveUpButton.setEnabled(false);
    this.moveDownButton.setEnabled(false);
  }

  public ComplexCondition getRootCondition() {
    return this.rootCondition;
  }

  /**
   * newCond must be non-null. The old root's children are cleared, buildTree sets a fresh root
   * node for newCond, and row 0 (the first top-level condition, since the root is hidden) is
   * selected when there is at least one.
   */
  public void setRootCondition(ComplexCondition newCond) {
    this.rootCondition = newCond;
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)this.treeModel.getRoot();
    rootNode.removeAllChildren();
    buildTree(null, this.rootCondition);
    this.treeModel.nodeStructureChanged(rootNode);

    if (!newCond.getConditions().isEmpty())
    {
      this.tree.setSelectionRow(0);
    }
  }

  /**
   * With flowFlag zero, a complex condition gets its own node and is recursed into, and a basic
   * condition becomes a leaf under parent. A null parent marks the top call, whose node becomes
   * the model root. A basic condition reaching the top call with a null parent would fail at the
   * final add.
   */
  protected void buildTree(DefaultMutableTreeNode parent, Condition condition) {
    int flag = ConditionTemplate.flowFlag;

    if (condition instanceof ComplexCondition) {
      ComplexCondition complexCondition = (ComplexCondition)condition;
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(condition);
      if (parent != null) {
        parent.add(node);
        if (flag != 0)
          this.treeModel.setRoot(node);
      } else {
        this.treeModel.setRoot(node);
      }

      for (Condition cond : complexCondition.getConditions()) {
        buildTree(node, cond);

        if (flag != 0) {
          break;
        }
      }
      if (flag == 0)
        return;
    }
    parent.add(new DefaultMutableTreeNode(condition));
  }

  /**
   * Binds Enter to edit and Delete to delete in the tree's focused input map, using the same ids
   * the DelegatingActions were created with as the action-map keys.
   */
  protected void bindActions() {
    StandardActions.configureEditAction(this.editAction);
    StandardActions.configureDeleteAction(this.deleteAction);
    StandardActions.configureNewAction(this.newConditionAction);
    this.newConditionAction.setLabel(TEXTS[10]);
    this.newConditionAction.setDescription(TEXTS[12]);

    StandardActions.configureNewAction(this.newComplexConditionAction);
    this.newComplexConditionAction.setLabel(TEXTS[9]);
    this.newComplexConditionAction.setDescription(TEXTS[13]);

    this.tree.getActionMap().put(TEXTS[14], this.editAction);
    this.tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), TEXTS[14]);

    this.tree.getActionMap().put(TEXTS[11], this.deleteAction);
    this.tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), TEXTS[11]);
  }

  /**
   * The popup holds a "new" submenu (mnemonic N) with both creation actions, followed by edit and
   * delete. When flowFlag is nonzero, each call flips the shared toggle that describeCondition
   * checks.
   */
  protected void createPopupMenu() {
    int flag = ConditionTemplate.flowFlag;
    ActionGroup bar = new ActionGroup();
    ActionGroup menu = new ActionGroup();
    ActionGroup newGroup = new ActionGroup(TEXTS[15], KeyEvent.VK_N);
    newGroup.setPopup(true);
    newGroup.add(this.newConditionAction);
    newGroup.add(this.newComplexConditionAction);
    menu.add(newGroup);
    bar.add(menu);

    ActionGroup editGroup = new ActionGroup();
    editGroup.add(this.editAction);
    editGroup.add(this.deleteAction);
    bar.add(editGroup);

    new ComponentPopupInstaller(this.tree, new ActionPopupMenu(bar), null, true);
    if (flag != 0) {
      BasicAction.globalToggle = !BasicAction.globalToggle;
    }
  }

  /**
   * Handler pairs for the four actions: each perform handler calls the same method as the matching
   * button, and the update handlers enable edit and delete only while a node is selected.
   */
  public void edit_actionPerformed(Object sender, String actionId) {
    editCondition();
  }

  public void edit_actionUpdate(Object sender, BasicAction action) {
    action.setEnabled((getSelectedNode() != null));
  }

  public void delete_actionPerformed(Object sender, String actionId) {
    deleteCondition();
  }

  public void delete_actionUpdate(Object sender, BasicAction action) {
    action.setEnabled((getSelectedNode() != null));
  }

  public void newCondition_actionPerformed(Object sender, String actionId) {
    addCondition();
  }

  public void newCondition_actionUpdate(Object sender, BasicAction action) {}

  public void newComplexCondition_actionPerformed(Object sender, String actionId) {
    addComplexCondition();
  }

  public void newComplexCondition_actionUpdate(Object sender, BasicAction action) {}

  /**
   * Resizes and re-borders the panel for standalone use, loads the condition into the tree, and
   * returns true only when BaseDialog.showDialog returns 1.
   */
  public boolean showDialog(Component c, String title, ComplexCondition condition) {
    setPreferredSize(new Dimension(500, 300));
    setBorder(new EmptyBorder(5, 10, 5, 10));
    setRootCondition(condition);
    return (BaseDialog.showDialog(c, title, this) == 1);
  }

  /**
   * Only a one-character string is XORed, with 0x14; any other length is returned unchanged as a
   * char array.
   */
  private static char[] xorChars(String source) {
    char[] chars = source.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 0x14);
    }
    return chars;
  }

  /**
   * XORs each character in place with a mask picked by position modulo 5: 106, 36, 97, 13, then
   * the default 20 for remainder 4. For example, index 7 gives remainder 2 and mask 97. The result
   * is interned, so equal texts share one String instance.
   */
  private static String decryptString(char[] source) {
    for (int i = 0; i < source.length; i++) {

      int mask = 20;

      switch (i % 5) {

        case 0:
          mask = 106;
          break;

        case 1:
          mask = 36;
          break;

        case 2:
          mask = 97;
          break;

        case 3:
          mask = 13;
          break;
      }

      source[i] = (char)(source[i] ^ mask);
    }

    return (new String(source)).intern();
  }
}
