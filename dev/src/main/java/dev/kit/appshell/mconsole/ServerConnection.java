/*
 * Holds a server's address, saves and loads lists of them under one preferences node, and opens a
 * JMX connection to fetch a statistics proxy. connect closes any earlier connector first, so each
 * object keeps at most one open; disconnect may be called at any time. fromPreferences and
 * toPreferences use numbered child nodes, so stored order is list order.
 */
package dev.kit.appshell.mconsole;

import com.jp.protection.priv.pro.lserver.mx.StatisticsMBean;

import java.io.IOException;
import java.rmi.server.RMIClientSocketFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.management.JMX;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * A licensing server that the console manages: its name, host and JMX port.
 */
public class ServerConnection {
    /** The preferences node that keeps the connections, one child node each. */
    public static final String NODE = "serverConnections";

    private String name;
    private String host;
    private int port;
    private RMIClientSocketFactory clientSocketFactory;
    /**
     * Null when not connected; the proxy that connect returns works only while this connector
     * stays open.
     */
    private JMXConnector connector;

    public ServerConnection(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public String getName() { return name; }
    public String getHost() { return host; }
    public int getPort() { return port; }

    public void setClientSocketFactory(RMIClientSocketFactory clientSocketFactory) {
        this.clientSocketFactory = clientSocketFactory;
    }

    /** Connects to the server's statistics over JMX/RMI through the client socket factory. */
    public StatisticsMBean connect() throws IOException {
        // Closes the previous connector so reconnecting does not leave it open.
        disconnect();
        Map<String, Object> environment = new HashMap<String, Object>();
        if (clientSocketFactory != null) {
            // Passed under the key that the JNDI RMI provider reads, so the registry lookup goes
            // through this factory; without one the default sockets are used.
            environment.put("com.sun.jndi.rmi.factory.socket", clientSocketFactory);
        }
        // The service URL template is filled with the host, then the port.
        connector = JMXConnectorFactory.connect(
                new JMXServiceURL(String.format(StatisticsMBean.SERVICE_URL, host, port)), environment);
        try {
            return JMX.newMBeanProxy(connector.getMBeanServerConnection(),
                    new ObjectName(StatisticsMBean.OBJECT_NAME), StatisticsMBean.class);
        } catch (MalformedObjectNameException e) {
            // A bad object name is reported unchecked, while connection failures stay IOException.
            throw new IllegalStateException(e);
        }
    }

    public void disconnect() throws IOException {
        if (connector != null) {
            connector.close();
            connector = null;
        }
    }

    @Override
    public String toString() {
        // E.g. name "Main", host "localhost", port 9999 gives "Main (localhost:9999)".
        return name + " (" + host + ":" + port + ")";
    }

    public static List<ServerConnection> fromPreferences(Preferences preferences) {
        List<ServerConnection> connections = new ArrayList<ServerConnection>();
        try {
            Preferences node = preferences.node(NODE);
            // Reads children "0", "1", ... and stops at the first missing index, so a gap hides
            // every later entry; missing keys fall back to localhost and port 0.
            for (int i = 0; node.nodeExists(String.valueOf(i)); i++) {
                Preferences item = node.node(String.valueOf(i));
                connections.add(new ServerConnection(item.get("name", ""), item.get("host", "localhost"), item.getInt("port", 0)));
            }
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
        return connections;
    }

    public static void toPreferences(Preferences preferences, List<ServerConnection> connections) {
        try {
            // Drops the whole node first; otherwise saving 2 connections over 3 stored would leave
            // child "2", and fromPreferences would read back 3.
            preferences.node(NODE).removeNode();
            Preferences node = preferences.node(NODE);
            for (int i = 0; i < connections.size(); i++) {
                Preferences item = node.node(String.valueOf(i));
                item.put("name", connections.get(i).getName());
                item.put("host", connections.get(i).getHost());
                item.putInt("port", connections.get(i).getPort());
            }
            // Forces the written values to the backing store; storage failures are printed, not
            // thrown.
            preferences.flush();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }
}
