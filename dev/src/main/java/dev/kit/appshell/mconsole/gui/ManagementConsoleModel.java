package dev.kit.appshell.mconsole.gui;

import dev.kit.appshell.mconsole.ServerConnection;

import java.util.ArrayList;
import java.util.List;

/** What the management console works on: its server connections. */
public class ManagementConsoleModel {
    private final List<ServerConnection> serverConnections = new ArrayList<ServerConnection>();

    public List<ServerConnection> getServerConnections() {
        return serverConnections;
    }
}
