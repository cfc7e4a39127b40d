/*
 * Starts an RMI registry and a JMX connector over SSL on a free loopback port, with a Statistics
 * MBean backed by a proxy provider, and then drives the console's saved connections, command line,
 * panel and start-up against it. Each console gets its own preferences node, emptied first, so
 * tests do not see each other's connections. One generated key pair is both the server's key and
 * the client's trust store. GUI steps run through DialogDriver so that modal dialogs can be waited
 * for and closed.
 */
package com.jp.app.protection.mconsole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jp.protection.priv.pro.lserver.StatisticsProvider;
import com.jp.protection.priv.pro.lserver.mx.Statistics;
import com.jp.protection.priv.pro.lserver.mx.Statistics.DownloadableStatisticsDescriptorImpl;
import com.jp.protection.priv.pro.lserver.mx.StatisticsMBean;
import com.jp.protection.priv.pro.lserver.mx.StatisticsMBean.DownloadableStatisticsDescriptor;
import com.jp.protection.pub.pro.lserver.rmi.RMISSLClientSocketFactory;

import com.selnedor.AboutDialog;

import dev.gui.DialogDriver;
import dev.kit.appshell.AppFrame;
import dev.kit.appshell.mconsole.ServerConnection;
import dev.kit.appshell.mconsole.gui.ServerConnectionsPanel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.rmi.ssl.SslRMIServerSocketFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The console, against a JMX statistics server over SSL that the test starts on loopback. */
public class ManagementConsoleMainTest {
    private static int port;
    private static JMXConnectorServer server;
    private static java.rmi.registry.Registry registry;

    /** A statistics module's offer, as far as the console asks for it. */
    private static final StatisticsProvider PROVIDER = (StatisticsProvider) java.lang.reflect.Proxy.newProxyInstance(
            StatisticsProvider.class.getClassLoader(), new Class[]{StatisticsProvider.class}, (proxy, method, args) -> {
                // Answers only the two methods the console uses; any other call returns null. It
                // offers "log", which has data, and "none", which has none.
                if (method.getName().equals("getDownloadableStatisticsDescriptors")) {
                    return new DownloadableStatisticsDescriptor[]{new DownloadableStatisticsDescriptorImpl("log", "Log", "", "log.csv"),
                            new DownloadableStatisticsDescriptorImpl("none", "None", "", "none.csv")};
                }
                // the server has no data for the "none" download
                return method.getName().equals("downloadStatistics") && !args[1].equals("none") ? ("statistics " + args[1]).getBytes() : null;
            });

    @BeforeClass
    public static void startServer() throws Exception {
        File keys = File.createTempFile("console", ".p12");
        // Deleted so that keytool creates a new keystore instead of trying to read the empty temp
        // file.
        keys.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-alias", "server", "-validity", "2").inheritIO().start();
        // A non-zero exit means no key was made, and every test would fail to connect.
        assertEquals(0, keytool.waitFor());
        // The certificate is self-signed, so the client trusts it through the same file.
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keys), "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // No trust managers are given because the server does not ask clients for certificates
        // (the false below).
        ssl.init(keyManagers.getKeyManagers(), null, null);

        // The port comes from a socket that is bound and then closed; another process could take
        // it before the registry binds.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        SslRMIServerSocketFactory serverSockets = new SslRMIServerSocketFactory(ssl, null, null, false);
        RMISSLClientSocketFactory clientSockets = new RMISSLClientSocketFactory();
        // The registry listens on the same port that the connector URL names, with SSL sockets on
        // both sides.
        registry = LocateRegistry.createRegistry(port, clientSockets, serverSockets);
        MBeanServer mbeans = MBeanServerFactory.newMBeanServer();
        // Registered under the object name that the console looks up.
        mbeans.registerMBean(new Statistics(PROVIDER), new ObjectName(StatisticsMBean.OBJECT_NAME));
        Map<String, Object> environment = new HashMap<String, Object>();
        environment.put(RMIConnectorServer.RMI_CLIENT_SOCKET_FACTORY_ATTRIBUTE, clientSockets);
        environment.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, serverSockets);
        // Lets the connector server's JNDI binding into the SSL registry use SSL sockets as well.
        environment.put("com.sun.jndi.rmi.factory.socket", clientSockets);
        server = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL(String.format(StatisticsMBean.SERVICE_URL, "localhost", port)), environment, mbeans);
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        // Frees the registry port once all tests are done.
        UnicastRemoteObject.unexportObject(registry, true);
    }

    private static ManagementConsoleMain console(String node, ServerConnection... connections) throws Exception {
        // Removing the node clears connections left by an earlier run; saving right after means a
        // later load reads exactly these.
        Preferences.userRoot().node(node).removeNode();
        ManagementConsoleMain console = new ManagementConsoleMain(node);
        console.getModel().getServerConnections().addAll(Arrays.asList(connections));
        console.saveServerConnections();
        return console;
    }

    @Test
    public void connectionsSavedAndLoadedBack() throws Exception {
        console("saved", new ServerConnection("one", "host1", 1), new ServerConnection("two", "host2", 2));
        ManagementConsoleMain loaded = new ManagementConsoleMain("saved");
        loaded.loadServerConnections();
        assertEquals(2, loaded.getModel().getServerConnections().size());
        // Loading keeps the saved order, so index 1 is the second connection saved.
        ServerConnection two = loaded.getModel().getServerConnections().get(1);
        assertEquals("two", two.getName());
        assertEquals("host2", two.getHost());
        assertEquals(2, two.getPort());
    }

    @Test
    public void loadedConnectionReachesTheServerOverSsl() throws Exception {
        ManagementConsoleMain console = console("ssl", new ServerConnection("local", "localhost", port));
        console.loadServerConnections();
        ServerConnection connection = console.getModel().getServerConnections().get(0);
        StatisticsMBean statistics = connection.connect();
        assertEquals("log.csv", statistics.getDownloadableStatisticsDescriptors()[0].getFileName());
        // Through the proxy provider, the type "log" comes back as the bytes of "statistics log".
        assertArrayEquals("statistics log".getBytes(), statistics.downloadStatistics(0, "log"));
        connection.disconnect();
    }

    @Test
    public void commandLinePrintsTheDownloadOrTheReason() throws Exception {
        ManagementConsoleMain console = console("commands", new ServerConnection("local", "localhost", port),
                new ServerConnection("down", "localhost", 1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All three runs write to one stream, one line each: the data, the unknown profile, and
        // the failed connect to port 1, where nothing listens.
        ManagementConsoleCommandLineMain.run(console, "local", "log", new PrintStream(out, true));
        ManagementConsoleCommandLineMain.run(console, "nobody", "log", new PrintStream(out, true));
        ManagementConsoleCommandLineMain.run(console, "down", "log", new PrintStream(out, true));
        String[] lines = out.toString().split("\n");
        assertEquals("statistics log", lines[0]);
        assertEquals("Unknown profile: nobody", lines[1]);
        assertTrue(lines[2], lines[2].startsWith("Cannot connect to down"));
        // an option that cannot be parsed starts nothing
        assertFalse(ManagementConsoleMain.parseArguments(new String[]{"-unknown"}));
    }

    /**
     * doClick runs the button's action on the calling thread, so a modal dialog opened by the
     * action blocks this call.
     */
    private static void click(ServerConnectionsPanel panel, String text) {
        for (JButton button : DialogDriver.components(panel, JButton.class)) {
            if (button.getText().equals(text)) {
                button.doClick();
            }
        }
    }

    @Test
    public void panelEditsOnlyASelectionAndSavesNoMissingDownload() throws Exception {
        ManagementConsoleMain console = console("panel", new ServerConnection("local", "localhost", port));
        console.loadServerConnections();
        ServerConnectionsPanel panel = new ServerConnectionsPanel(console);
        List<JList> lists = DialogDriver.components(panel, JList.class);
        // without a selection Edit... opens no dialog, so the click returns, and adds nothing
        DialogDriver.start(() -> {
            click(panel, "Edit...");
            return null;
        }).get(10, TimeUnit.SECONDS);
        assertEquals(1, console.getModel().getServerConnections().size());
        // The servers list comes first and the statistics list second, in the order the panel adds
        // them.
        lists.get(0).setSelectedIndex(0);
        // Fills the statistics list with the two descriptors from the provider.
        click(panel, "Connect");
        // Index 1 is "none", whose download returns null.
        lists.get(1).setSelectedIndex(1);
        // a download without data is told, and no file is asked for
        FutureTask<Object> save = DialogDriver.start(() -> {
            click(panel, "Save statistics...");
            return null;
        });
        // The modal message keeps the save click blocked until it is closed below.
        final JDialog message = DialogDriver.waitFor(JDialog.class);
        assertEquals("No statistics: None", DialogDriver.components(message, JOptionPane.class).get(0).getMessage());
        // Hiding the message lets the blocked click return, and the save task then completes.
        DialogDriver.finish(save, () -> message.setVisible(false));
    }

    @Test
    public void lookAndFeelNameFromThePreferences() throws Exception {
        ManagementConsoleMain console = console("looks");
        // the preference key and the default name are hidden (""): without a choice the Alloy stand-in is used
        assertEquals("", console.getLookAndFeelName());
        console.getPreferences().put("", "javax.swing.plaf.metal.MetalLookAndFeel");
        assertEquals("javax.swing.plaf.metal.MetalLookAndFeel", console.getLookAndFeelName());
    }

    @Test
    public void startShowsTheWindowAndAbout() throws Exception {
        // Starting without arguments opens the main frame with the connections panel as its
        // content.
        ManagementConsoleMain.main(new String[0]);
        AppFrame frame = DialogDriver.waitFor(AppFrame.class);
        assertTrue(frame.getContentPane() instanceof ServerConnectionsPanel);
        FutureTask<Object> about = DialogDriver.start(() -> {
            ManagementConsoleMain main = new ManagementConsoleMain("about");
            main.macAbout();
            return null;
        });
        final AboutDialog dialog = DialogDriver.waitFor(AboutDialog.class);
        // Closing the About dialog ends the task that opened it.
        DialogDriver.finish(about, () -> dialog.setVisible(false));
        // Disposed so the frame does not outlive the test.
        frame.dispose();
    }
}
