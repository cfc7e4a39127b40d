/*
 * Holds an application's shared state (model, services, help handler) and the steps that start it.
 * initializeShell must run before showShell: it installs look and feels, applies the stored one,
 * then has the subclass load the connections. Preferences come from one user node made on first
 * use, and the stored look-and-feel name is read from it.
 */
package dev.kit.appshell.mconsole.gui;

import dev.kit.appshell.AppFrame;
import dev.kit.appshell.Services;
import dev.kit.appshell.jh.HelpHandler;

import java.awt.Frame;
import java.util.prefs.Preferences;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The frame of a management console application: its preferences, look and feel, help,
 * server connections and main window.
 */
public abstract class ManagementConsoleShell {
    protected final String preferencesNodeName;
    /**
     * Null until getPreferences first runs; use that method rather than this field.
     */
    protected Preferences preferences;
    protected final ManagementConsoleModel model = new ManagementConsoleModel();
    protected final Services services = new Services();
    /**
     * Null until setHelpHandler is called.
     */
    protected HelpHandler helpHandler;

    public ManagementConsoleShell(String preferencesNodeName) {
        this.preferencesNodeName = preferencesNodeName;
    }

    /** Installs and applies the look and feel and loads the server connections. */
    public void initializeShell() {
        // Installing comes first so that a stored look and feel added here can be found by name.
        installLookAndFeels();
        setLookAndFeel(getLookAndFeelName());
        loadServerConnections();
    }

    public ManagementConsoleModel getModel() {
        return model;
    }

    public abstract void loadServerConnections();

    public abstract void saveServerConnections();

    public void installLookAndFeels() {
    }

    public void setLookAndFeel(String className) {
        try {
            UIManager.setLookAndFeel(className);
            // Failures are printed and the current look and feel stays; on success every open
            // window is redrawn.
            updateWindows();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyLookAndFeel(LookAndFeel lookAndFeel) {
        try {
            UIManager.setLookAndFeel(lookAndFeel);
            updateWindows();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void updateWindows() {
        for (Frame frame : Frame.getFrames()) {
            // Existing components keep their old UI delegates until their trees are updated, so
            // frames opened earlier would otherwise look mixed.
            SwingUtilities.updateComponentTreeUI(frame);
        }
    }

    /** The class name of the look and feel to use. */
    public String getLookAndFeelName() {
        // Falls back to the cross-platform look and feel when nothing is stored under
        // "lookAndFeel".
        return getPreferences().get("lookAndFeel", UIManager.getCrossPlatformLookAndFeelClassName());
    }

    /** Shows the application's About box. */
    public void macAbout() {
    }

    public Preferences getPreferences() {
        if (preferences == null) {
            // A child of the user root named by the constructor argument.
            preferences = Preferences.userRoot().node(preferencesNodeName);
        }
        return preferences;
    }

    public HelpHandler getHelpHandler() {
        return helpHandler;
    }

    public void setHelpHandler(HelpHandler helpHandler) {
        this.helpHandler = helpHandler;
    }

    /** Shows the main window with the server connections. */
    public void showShell() {
        AppFrame frame = AppFrame.getInstance();
        frame.setTitle("Management Console");
        // The window is shared, so each call replaces its content with a new connections panel.
        frame.setContentPane(new ServerConnectionsPanel(this));
        // Closing the window ends the whole application.
        frame.setDefaultCloseOperation(AppFrame.EXIT_ON_CLOSE);
        frame.pack();
        // Comes after pack so that the window is centred at its packed size.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
