/*
 * Builds a dialog whose content sits above a right-aligned row of OK, Cancel and a third button.
 * OK and Cancel store 1 or 0 in result and hide the dialog, and Enter and Escape lead to the same
 * two paths. showDialog puts a given component in the centre, blocks while the modal dialog is
 * visible, disposes it and returns the stored result.
 */
package dev.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A dialog with OK, Cancel and an extra button below its content; the result is 1 after OK.
 */
public class BaseDialog extends JDialog {
    protected JButton okButton = new JButton("OK");
    protected JButton cancelButton = new JButton("Cancel");
    protected JButton extraButton = new JButton("Help");
    protected JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    protected int result;

    public BaseDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        okButton.addActionListener(this::performOk);
        cancelButton.addActionListener(e -> performCancel());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(extraButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // The installed factory decides what the third button does; the default factory hides it.
        UIFactory.getInstance().installHelpButton(extraButton, this);
        // Enter presses OK through the root pane's default button, so it runs performOk.
        getRootPane().setDefaultButton(okButton);
        // Escape anywhere in the focused window takes the same path as the Cancel button.
        getRootPane().registerKeyboardAction(e -> performCancel(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Closing the window from its frame bypasses performCancel, so result keeps its last
        // value, which is 0 for a new dialog.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** 1 after OK, else 0. */
    public int getResult() {
        return result;
    }

    public void performOk(ActionEvent e) {
        result = 1;
        setVisible(false);
    }

    public void performCancel() {
        result = 0;
        setVisible(false);
    }

    /** Centers the dialog on its owner, or on the screen. */
    public void centerDialog() {
        if (getOwner() != null && getOwner().isShowing()) {
            setLocationRelativeTo(getOwner());
        } else {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            // With a 1920x1080 screen and a 400x300 dialog, the location is ((1920-400)/2,
            // (1080-300)/2) = (760, 390).
            setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
        }
    }

    /** Shows the component in a modal dialog; returns the dialog's result. */
    public static int showDialog(Component parent, String title, JComponent content) {
        BaseDialog dialog = new BaseDialog(JOptionPane.getFrameForComponent(parent), title, true);
        // The button is hidden here whatever the installed factory did with it.
        dialog.extraButton.setVisible(false);
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        dialog.pack();
        dialog.centerDialog();
        // Because the dialog is modal, this call blocks until OK, Cancel, Escape or a window close
        // hides it.
        dialog.setVisible(true);
        dialog.dispose();
        // The result is read after dispose, and the field still holds what OK or Cancel stored.
        return dialog.getResult();
    }
}
