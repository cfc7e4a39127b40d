package com.selnedor;

import dev.gui.HyperlinkLabel;
import dev.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class NoticePanel extends JPanel {

  static ResourceBundle bundle;
  protected JLabel iconLabel = new JLabel();
  protected JLabel headingLabel = new MessageLabel(this);
  protected JPanel detailPanel = new JPanel();
  protected JLabel inputLabel = new JLabel();
  protected JLabel extraLabel = new JLabel();
  protected JLabel hintLabel = new JLabel();
  protected JLabel prefixLabel = new JLabel();
  protected Border border;
  protected JLabel messageLabel = new JLabel();
  protected JLabel detailLabel = new JLabel();
  protected JLabel extraValue = new JLabel();
  protected JPanel textPanel = new JPanel();
  protected JTextArea descriptionArea = new DescriptionArea(this);
  protected BorderLayout borderLayout = new BorderLayout();
  protected JTextField inputField = new InputField(this);
  protected JLabel captionLabel = new JLabel();
  protected HyperlinkLabel primaryLink = new HyperlinkLabel();
  protected JPanel linkPanel = new JPanel();
  protected JLabel copyrightLabel = new JLabel();
  protected HyperlinkLabel secondaryLink = new HyperlinkLabel();
  protected JLabel helpLabel = new JLabel();
  protected HyperlinkLabel actionLink = new HyperlinkLabel();
  protected FlowLayout flowLayout = new FlowLayout();
  GridBagLayout gridLayout = new GridBagLayout();
  public static final String blank;
  public static final Color errorColor;
  protected Notice notice;
  JLabel actionCaption = new JLabel();
  JLabel footerLabel = new JLabel();
  static Class ownerClass;
  private static final String lookupKeys[] = {
      xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
      xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")),
      xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars("")), xorToString(xorChars(""))
  };

  static {
    bundle = ResourceBundle.getBundle(xorToString(xorChars("")));
    blank = bundle.getString(xorToString(xorChars("")));
  }

  /**
   * Default constructor
   */
  public NoticePanel() {
    try {
      buildUi();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Get the currently displayed description text
   * @return the current description text
   */
  public String getDescription() {
    return descriptionArea.getText();
  }

  /**
   * Set the text displayed in the description panel
   * @param description the new description
   */
  public void setDescription(String description) {
    descriptionArea.setText(description);
  }

  /**
   * Get the number of rows displayed in the description area
   * @return the rows as an integer value
   */
  public int getRows() {
    return descriptionArea.getRows();
  }

  /**
   * Set the number of rows to display in the description area
   * @param rows the new row count
   */
  public void setRows(int rows) {
    descriptionArea.setRows(rows);
  }

  //Component initialization
  private void buildUi() throws Exception {
    border = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(142, 142, 142));
    this.setLayout(gridLayout);
    detailPanel.setLayout(new GridBagLayout());
    inputLabel.setText(bundle.getString(lookupKeys[7]));
    extraLabel.setText(bundle.getString(lookupKeys[21]));
    hintLabel.setText(bundle.getString(lookupKeys[9]));
    prefixLabel.setText(bundle.getString(lookupKeys[4]));
    detailPanel.setVisible(false);
    detailPanel.setBorder(BorderFactory.createEtchedBorder());
    detailPanel.setVerifyInputWhenFocusTarget(true);
    textPanel.setBorder(BorderFactory.createEtchedBorder());
    textPanel.setLayout(borderLayout);
    descriptionArea.setFont(new Font(lookupKeys[6], Font.PLAIN, 9));
    descriptionArea.setForeground(UIManager.getColor(lookupKeys[3]));
    descriptionArea.setEditable(false);
    descriptionArea.setMargin(new Insets(2, 2, 0, 0));
    descriptionArea.setText(bundle.getString(lookupKeys[14]));
    descriptionArea.setLineWrap(true);
    descriptionArea.setRows(4);
    descriptionArea.setWrapStyleWord(true);
    inputField.setEditable(false);
    inputField.setText(lookupKeys[10]);
    captionLabel.setText(bundle.getString(lookupKeys[16]));
    primaryLink.setForeground(Color.blue);
    primaryLink.setToolTipText(bundle.getString(lookupKeys[17]));
    primaryLink.setText(lookupKeys[12]);
    primaryLink.setUrl(lookupKeys[11]);
    primaryLink.setHoverColor(Color.red);
    copyrightLabel.setText(bundle.getString(lookupKeys[25]) + Calendar.getInstance().get(Calendar.YEAR) + lookupKeys[15]);
    secondaryLink.setForeground(Color.blue);
    secondaryLink.setToolTipText(bundle.getString(lookupKeys[23]));
    secondaryLink.setText(lookupKeys[27]);
    secondaryLink.setHoverColor(Color.red);
    secondaryLink.setUrl(lookupKeys[27]);
    helpLabel.setToolTipText("");
    helpLabel.setText(bundle.getString(lookupKeys[8]));
    actionLink.setForeground(Color.blue);
    actionLink.setText(bundle.getString(lookupKeys[2]));
    actionLink.setHoverColor(Color.red);
    actionLink.addMouseListener(new LinkClickListener(this));
    linkPanel.setLayout(flowLayout);
    flowLayout.setAlignment(FlowLayout.LEFT);
    flowLayout.setHgap(5);
    flowLayout.setVgap(0);
    messageLabel.setText(lookupKeys[5]);
    detailLabel.setText(lookupKeys[20]);
    extraValue.setVisible(true);
    extraValue.setText(lookupKeys[20]);
    headingLabel.setText(lookupKeys[19]);
    iconLabel.setIcon(new ImageIcon((ownerClass == null ? (ownerClass = loadClass(lookupKeys[26])) : ownerClass).getResource(lookupKeys[13])));
    actionCaption.setText(bundle.getString(lookupKeys[18]));
    footerLabel.setText(lookupKeys[24]);
    this.add(iconLabel, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    this.add(headingLabel, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
    this.add(detailPanel, new GridBagConstraints(0, 2, 5, 1, 100.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    detailPanel.add(prefixLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 40, 0));
    detailPanel.add(messageLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    detailPanel.add(hintLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 27, 0));
    detailPanel.add(detailLabel, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
        , GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    detailPanel.add(inputLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
    detailPanel.add(inputField, new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0
        , GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    detailPanel.add(actionLink, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    detailPanel.add(actionCaption, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
    detailPanel.add(footerLabel, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
        , GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    detailPanel.add(extraLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
        , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
    detailPanel.add(extraValue, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
        , GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    this.add(textPanel, new GridBagConstraints(0, 4, 5, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    textPanel.add(descriptionArea, lookupKeys[22]);
    this.add(captionLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
    this.add(linkPanel, new GridBagConstraints(0, 3, 3, 1, 100.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
    linkPanel.add(copyrightLabel, null);
    linkPanel.add(secondaryLink, null);
    linkPanel.add(helpLabel, null);
    this.add(primaryLink, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
  }

  /**
   * Get the currently displayed form title
   * @return the current title
   */
  public String getTitle() {
    return headingLabel.getText();
  }

  /**
   * Change the title displayed in the form
   * @param title the new title
   */
  public void setTitle(String title) {
    headingLabel.setText(title);
  }

  /**
   * Return the text being used as the primary link
   * @return the text
   */
  public String getPrimaryLinkText() {
    return primaryLink.getText();
  }

  /**
   * Set the display text for the primary link
   * @param text the new text for the link
   */
  public void setPrimaryLinkText(String text) {
    primaryLink.setText(text);
  }

  /**
   * Get the tooltip text being used for the primary link
   * @return the tooltip text
   */
  public String getPrimaryLinkTooltip() {
    return primaryLink.getToolTipText();
  }

  /**
   * Set the tooltip text for the link
   * @param text the new tooltip
   */
  public void setPrimaryLinkTooltip(String text) {
    primaryLink.setToolTipText(text);
  }

  /**
   * Get the value of the target URL for the primary link
   * @return the url
   */
  public String getPrimaryLinkUrl() {
    return primaryLink.getUrl();
  }

  /**
   * Set the target URL for the primary link
   * @param url the new link target URL
   */
  public void setPrimaryLinkUrl(String url) {
    primaryLink.setUrl(url);
  }

  /**
   * Get the display text for the secondary link
   * @return the link display text
   */
  public String getSecondaryLinkText() {
    return secondaryLink.getText();
  }

  /**
   * Set the display text for the secondary link
   * @param text the new link display text
   */
  public void setSecondaryLinkText(String text) {
    secondaryLink.setText(text);
    if (secondaryLink.getUrl() == null) {
      secondaryLink.setUrl(text);
    }

  }

  /**
   * Get the display text for the secondary link's tooltip
   * @return the tooltip text
   */
  public String getSecondaryLinkTooltip() {
    return secondaryLink.getToolTipText();
  }

  /**
   * Change the text being displayed as the secondary link's tooltip
   * @param text the new tooltip text
   */
  public void setSecondaryLinkTooltip(String text) {
    secondaryLink.setToolTipText(text);
  }

  /**
   * Get the target URL for the secondary link
   * @return the link target
   */
  public String getSecondaryLinkUrl() {
    return secondaryLink.getUrl();
  }

  /**
   * Set the target URL for the secondary link
   * @param url the new link target URL
   */
  public void setSecondaryLinkUrl(String url) {
    secondaryLink.setUrl(url);
    if (secondaryLink.getText() == null) {
      secondaryLink.setText(url);
    }

  }

  /**
   * Get the text displayed in the copyright label
   * @return the copyright text
   */
  public String getCopyrightText() {
    return copyrightLabel.getText();
  }

  /**
   * Set the text being displayed for the copyright notice
   * @param text the new copyright text
   */
  public void setCopyrightText(String text) {
    copyrightLabel.setText(text);
  }

  /**
   * Obtain the currently displayed icon image
   * @return the icon
   */
  public Icon getIcon() {
    return iconLabel.getIcon();
  }

  /**
   * Set the icon to be displayed in the form
   * @param image the new icon
   */
  public void setIcon(Icon image) {
    iconLabel.setIcon(image);
  }

  /**
   * Get the default color of the panel
   * @return the color
   */
  protected Color getDefaultColor() {
    return UIManager.getColor(lookupKeys[3]);
  }

  /**
   * Get the Notice being displayed
   * @return the notice
   * @see Notice
   */
  public Notice getNotice() {
    return notice;
  }

  /**
   * Set the notice to be displayed in the form
   * @param value the new notice
   * @see Notice
   */
  public void setNotice(Notice value) {
    int flag = LinkLauncher.flowFlag;
    this.notice = value;
    if (notice != null) {
      detailPanel.setVisible(true);
      if (notice.isLoaded()) {
        inputField.setText(notice.getInputValue());
        detailLabel.setText(notice.getDetailValue());
        String signer = notice.getExtraValue();
        if (signer != null) {
          extraLabel.setVisible(true);
          extraValue.setVisible(true);
          extraValue.setText(signer);
          if (flag != 0) {
            extraLabel.setVisible(false);
            extraValue.setVisible(false);
          }
        } else {
          extraLabel.setVisible(false);
          extraValue.setVisible(false);
        }
        if (!notice.isVerified() || !notice.isActivated()) {
          messageLabel.setForeground(errorColor);
          if (flag != 0) {
            messageLabel.setForeground(getDefaultColor());
          }
        } else {
          messageLabel.setForeground(getDefaultColor());
        }

        String message = notice.getMessage();
        if (message == null) {
          message = "";
          if (flag != 0) {
            message = message + " ";
          }

        } else {
          message = message + " ";
        }
        if (notice.getMessageDetail() != null) {
          message = message + notice.getMessageDetail();
        }
        messageLabel.setText(message);
        if (!StringUtils.noValue(notice.getLinkTarget())) {
          actionLink.setText(notice.isActivated() ? bundle.getString(lookupKeys[2]) : bundle.getString(lookupKeys[1]));
          actionLink.setEnabled(true);
          if (flag != 0) {
            actionLink.setText(null);
            actionLink.setEnabled(false);
          }
        } else {
          actionLink.setText(null);
          actionLink.setEnabled(false);
        }
        footerLabel.setText(notice.getFooterText());
        boolean nonEmpty = !StringUtils.noValue(notice.getFooterText());
        footerLabel.setVisible(nonEmpty);
        actionCaption.setVisible(nonEmpty);
        if (flag == 0) {
          return;
        }

      }
      inputField.setText(blank);
      detailLabel.setText(blank);
      extraValue.setText(blank);
      footerLabel.setText(blank);
      messageLabel.setText(bundle.getString(lookupKeys[0]));
      messageLabel.setForeground(errorColor);
      actionLink.setText(null);
      actionLink.setEnabled(false);
      if (flag == 0) {
        return;
      }

    }
    detailPanel.setVisible(false);
  }

  void onLinkClicked(MouseEvent evt) {
    if (notice == null) {
      return;
    }
    if (notice.isActivated()) {
      LinkLauncher.openLink(this, null, notice.getLinkTarget());
      if (LinkLauncher.flowFlag == 0) {
        return;
      }
    }
    if (LinkLauncher.promptLink(this, null, notice.getLinkTarget())) {
      notice.activate();
      setNotice(notice);
    }
  }



  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException notFound) {
      throw new NoClassDefFoundError(notFound.getMessage());
    }
  }

  static {
    errorColor = Color.red;
  }

  private static char[] xorChars(String c) {
    char[] source = c.toCharArray();
    int length;
    do {
      length = source.length;
      if (length >= 2 || length == 0) {
        return source;
      }
    } while (length == 0);
    // single-character entries carry an extra xor on their only char
    source[0] ^= 0x61;
    return source;
  }

  // undoes the rolling five-key xor applied to the string table
  private static String xorToString(char[] arr) {
    int end = arr.length;
    int i = 0;
    while (i < end) {
      int key;
      switch (i % 5) {
        case 0:
          key = 51;
          break;
        case 1:
          key = 61;
          break;
        case 2:
          key = 1;
          break;
        case 3:
          key = 118;
          break;
        default:
          key = 97;
      }
      arr[i] ^= key;
      i++;
    }
    return new String(arr).intern();
  }
}
