/*
 * Builds a modal About box with the logo on the left, the version and information texts stacked
 * beside it, and a Close button below. Callers fill in the texts and the logo through the setters
 * after construction. The dialog must be sized, for example by pack, before centerOnScreen,
 * because centring uses its current size.
 */
package com.selnedor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * An application's About box: its logo, version and information texts.
 */
public class AboutDialog extends JDialog {
    private final JLabel logoLabel = new JLabel();
    private final JLabel versionLabel = new JLabel();
    private final JLabel infoLabel = new JLabel();

    public AboutDialog(Frame owner) {
        // The third argument makes the dialog modal, so showing it blocks input to the owner until
        // it is hidden.
        super(owner, "About", true);
        // Two rows with gaps of 5 pixels: the version text above the information text.
        JPanel texts = new JPanel(new GridLayout(2, 1, 5, 5));
        texts.add(versionLabel);
        texts.add(infoLabel);
        JPanel content = new JPanel(new BorderLayout(10, 10));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(logoLabel, BorderLayout.WEST);
        content.add(texts, BorderLayout.CENTER);
        JButton close = new JButton("Close");
        // Close only hides the dialog and does not dispose of it, so the same instance can be
        // shown again.
        close.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel();
        buttons.add(close);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
    }

    public void setVersionText(String text) {
        versionLabel.setText(text);
    }

    public void setInfoText(String text) {
        infoLabel.setText(text);
    }

    public void setLogo(Icon logo) {
        logoLabel.setIcon(logo);
    }

    public void centerOnScreen() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // For a 1920 by 1080 screen and a 400 by 200 dialog, the location is (760, 440); before
        // sizing, width and height are 0 and the corner lands at the screen's centre.
        setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
    }
}
