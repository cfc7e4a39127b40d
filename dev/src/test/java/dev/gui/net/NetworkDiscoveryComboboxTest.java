/*
 * Runs NetworkDiscoveryCombobox against a local UDP responder. A thread receives one datagram on a
 * loopback socket and sends a NetworkDiscoveryPacket back to the sender. The box's
 * NetworkDiscovery is pointed at that socket's port and started, and the test polls until an item
 * appears and the running state matches. It then checks the item text and selection, and that
 * removeNotify or the stop delay ends discovery.
 */
package dev.gui.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import dev.net.NetworkDiscovery;
import dev.net.NetworkDiscoveryPacket;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class NetworkDiscoveryComboboxTest {

    /** Answers one discovery datagram on loopback with an attribute. */
    private static DatagramSocket responder() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back with getLocalPort.
        final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                // A 1024-byte buffer; datagram bytes beyond that would be cut off.
                DatagramPacket request = new DatagramPacket(new byte[1024], 1024);
                socket.receive(request);
                // the attribute key is hidden (""), so the answer carries it under ""
                byte[] answer = new NetworkDiscoveryPacket(Collections.singletonMap("", "server")).toBytes();
                // Replies to the request's socket address, so the answer reaches whatever port the
                // discovery sent from.
                socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            } catch (Exception e) {
                // closed
            }
        }).start();
        return socket;
    }

    private static void waitFor(NetworkDiscoveryCombobox box, boolean running) throws Exception {
        // Polls up to 200 times at 50 ms, about ten seconds, until there is at least one item and
        // isRunning equals the wanted state. A timeout does not throw; the assertions that follow
        // report it.
        for (int i = 0; i < 200 && (box.getItemCount() == 0 || box.getNetworkDiscovery().isRunning() != running); i++) {
            Thread.sleep(50);
        }
        // Flushes the event queue so that item and selection updates posted to the event thread
        // are done before the asserts.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void answeringAddressShownAndFirstSelected() throws Exception {
        DatagramSocket responder = responder();
        NetworkDiscoveryCombobox box = new NetworkDiscoveryCombobox();
        box.setNetworkDiscovery(new NetworkDiscovery(InetAddress.getLoopbackAddress(), responder.getLocalPort()));
        box.setSelectFirstAddress(true);
        box.start();
        waitFor(box, true);
        assertEquals("127.0.0.1server", box.getItemAt(0));
        assertEquals(0, box.getSelectedIndex());
        // removeNotify is called directly, as when the box leaves its hierarchy, and is expected
        // to stop discovery.
        box.removeNotify();
        assertFalse(box.getNetworkDiscovery().isRunning());
        // Closing the socket makes a receive still waiting in the responder thread fail, so that
        // thread ends.
        responder.close();
    }

    @Test
    public void discoveryStopsAfterTheStopDelay() throws Exception {
        DatagramSocket responder = responder();
        NetworkDiscoveryCombobox box = new NetworkDiscoveryCombobox();
        box.setNetworkDiscovery(new NetworkDiscovery(InetAddress.getLoopbackAddress(), responder.getLocalPort()));
        // A 300 ms stop delay; waitFor then waits for an item and for discovery to report stopped.
        box.setStopDelay(300);
        box.start();
        waitFor(box, false);
        assertFalse(box.getNetworkDiscovery().isRunning());
        // Without setSelectFirstAddress, nothing is selected even though an item arrived.
        assertEquals(-1, box.getSelectedIndex());
        responder.close();
    }
}
