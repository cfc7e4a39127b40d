/*
 * Shows the shell's server connections and a connected server's downloadable statistics side by
 * side, with a button for each action. Add, edit and remove change the shell model's list, and
 * then changed() saves it, reloads it and rebuilds the list model from it. Connect fills the
 * statistics list and keeps the server proxy in a field that saveStatistics needs, so saving works
 * only after a successful connect. Failures are reported in message dialogs, never thrown to the
 * caller.
 */
package dev.kit.appshell.mconsole.gui;

import com.jp.protection.priv.pro.lserver.mx.StatisticsMBean;
import com.jp.protection.priv.pro.lserver.mx.StatisticsMBean.DownloadableStatisticsDescriptor;

import dev.gui.BaseDialog;
import dev.kit.appshell.mconsole.ServerConnection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The console's main window: the server connections, added, edited and removed by the user
 * and saved at once; a connected server's downloadable statistics, saved to a file.
 */
public class ServerConnectionsPanel extends JPanel {
    private final ManagementConsoleShell shell;
    /**
     * Rebuilt from the shell model by refresh(), so it holds whatever the model held at the last
     * refresh.
     */
    final DefaultListModel connections = new DefaultListModel();
    final JList connectionList = new JList(connections);
    final DefaultListModel statistics = new DefaultListModel();
    final JList statisticsList = new JList(statistics);
    /**
     * Set by the last successful connect; null before any connect and after a failed one.
     * Selecting another connection does not clear it, so saveStatistics downloads from the server
     * last connected.
     */
    private StatisticsMBean server;

    public ServerConnectionsPanel(ManagementConsoleShell shell) {
        super(new BorderLayout(5, 5));
        this.shell = shell;
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JPanel lists = new JPanel(new GridLayout(1, 2, 5, 5));
        lists.add(titled("Servers", connectionList));
        lists.add(titled("Statistics", statisticsList));
        add(lists, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Null tells edit to build a new connection instead of replacing one.
        buttons.add(button("Add...", () -> edit(null)));
        buttons.add(button("Edit...", this::editSelected));
        buttons.add(button("Remove", this::remove));
        buttons.add(button("Connect", this::connect));
        buttons.add(button("Save statistics...", this::saveStatistics));
        buttons.add(button("Help", () -> shell.getHelpHandler().showHelp(this)));
        buttons.add(button("About", shell::macAbout));
        add(buttons, BorderLayout.SOUTH);
        // Fills the list once at construction, so the model should already hold the loaded
        // connections.
        refresh();
    }

    private static JScrollPane titled(String title, JList list) {
        JScrollPane scroll = new JScrollPane(list);
        scroll.setBorder(BorderFactory.createTitledBorder(title));
        // The grid gives both lists equal width; this only sets the size each asks for.
        scroll.setPreferredSize(new java.awt.Dimension(260, 200));
        return scroll;
    }

    private static JButton button(String text, Runnable action) {
        JButton button = new JButton(text);
        button.addActionListener(e -> action.run());
        return button;
    }

    private void refresh() {
        connections.clear();
        for (ServerConnection connection : shell.getModel().getServerConnections()) {
            connections.addElement(connection);
        }
    }

    /**
     * Saving comes first so that the reload reads back the changed list, and refresh then copies
     * it into the list model.
     */
    private void changed() {
        shell.saveServerConnections();
        shell.loadServerConnections();
        refresh();
    }

    /** Edits a connection, or adds a new one when it is null. */
    void edit(ServerConnection connection) {
        // For a new connection the form starts with an empty name, localhost and 1099, the usual
        // RMI registry port.
        JTextField name = new JTextField(connection != null ? connection.getName() : "", 20);
        JTextField host = new JTextField(connection != null ? connection.getHost() : "localhost");
        JTextField port = new JTextField(connection != null ? String.valueOf(connection.getPort()) : "1099");
        JPanel form = new JPanel(new GridLayout(3, 2, 5, 5));
        form.add(new JLabel("Name"));
        form.add(name);
        form.add(new JLabel("Host"));
        form.add(host);
        form.add(new JLabel("Port"));
        form.add(port);
        // Any result other than 1 leaves the model untouched.
        if (BaseDialog.showDialog(this, connection == null ? "Add server" : "Edit server", form) != 1) {
            return;
        }
        try {
            // Only the port text is trimmed; name and host are taken as typed. A blank or
            // non-numeric port, e.g. "12a", throws here before the list is touched, and parseInt
            // sets no port range of its own.
            ServerConnection edited = new ServerConnection(name.getText(), host.getText(), Integer.parseInt(port.getText().trim()));
            List<ServerConnection> list = shell.getModel().getServerConnections();
            if (connection == null) {
                list.add(edited);
            } else {
                // Replaces the edited entry at the position where equals finds it, so the order of
                // the list stays the same.
                list.set(list.indexOf(connection), edited);
            }
            changed();
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Not a port: " + port.getText(), "Server", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Edits the selected connection; without a selection, does nothing. */
    void editSelected() {
        // Null when nothing is selected.
        ServerConnection selected = (ServerConnection) connectionList.getSelectedValue();
        if (selected != null) {
            edit(selected);
        }
    }

    void remove() {
        Object selected = connectionList.getSelectedValue();
        if (selected != null) {
            // Removes the first entry equal to the selection.
            shell.getModel().getServerConnections().remove(selected);
            changed();
        }
    }

    void connect() {
        ServerConnection connection = (ServerConnection) connectionList.getSelectedValue();
        if (connection == null) {
            return;
        }
        // Cleared before connecting so that a failure leaves an empty list rather than the
        // previous server's descriptors.
        statistics.clear();
        try {
            server = connection.connect();
            for (DownloadableStatisticsDescriptor descriptor : server.getDownloadableStatisticsDescriptors()) {
                statistics.addElement(descriptor);
            }
        } catch (Exception e) {
            // A failure after connect() succeeded also resets the field, so saveStatistics stays
            // inert until a connect fully succeeds.
            server = null;
            JOptionPane.showMessageDialog(this, "Cannot connect to " + connection + ": " + e.getMessage(),
                    "Connect", JOptionPane.ERROR_MESSAGE);
        }
    }

    void saveStatistics() {
        DownloadableStatisticsDescriptor descriptor = (DownloadableStatisticsDescriptor) statisticsList.getSelectedValue();
        if (server == null || descriptor == null) {
            return;
        }
        try {
            // The descriptor's type picks which download the server sends.
            byte[] data = server.downloadStatistics(Integer.MAX_VALUE, descriptor.getType());
            // Null data means there is nothing to save, so the user is told and no file chooser
            // opens.
            if (data == null) {
                JOptionPane.showMessageDialog(this, "No statistics: " + descriptor.getName(), "Save statistics",
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            JFileChooser chooser = new JFileChooser();
            // Proposes the descriptor's file name in the chooser's current directory.
            chooser.setSelectedFile(new File(descriptor.getFileName()));
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                // Files.write with no options creates the file or overwrites an existing one
                // without asking.
                Files.write(chooser.getSelectedFile().toPath(), data);
            }
        } catch (Exception e) {
            // Any failure, from the download or from writing the file, is shown by its message.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Save statistics", JOptionPane.ERROR_MESSAGE);
        }
    }
}
