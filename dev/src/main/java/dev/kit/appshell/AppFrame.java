package dev.kit.appshell;

import javax.swing.JFrame;

/** The application's main window. */
public class AppFrame extends JFrame {
    private static AppFrame instance;

    /** The main window, made on first use. */
    public static synchronized AppFrame getInstance() {
        if (instance == null) {
            instance = new AppFrame();
        }
        return instance;
    }
}
