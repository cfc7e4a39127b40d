/*
 * Sends one discovery request from a new broadcast-enabled socket and reads the answers on a
 * daemon thread, telling listeners of the start, each answer and the end. The socket field is also
 * the running flag. stop() closes the socket, which makes the blocked receive throw a
 * SocketException and end the loop, and finished is then reported. start and stop are
 * synchronized, and a start while running does nothing.
 */
package dev.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Discovers hosts over UDP: sends one discovery datagram to the given address and port
 * (e.g. a broadcast address) and reports each answer until it is stopped.
 */
public class NetworkDiscovery {
    private final InetAddress address;
    private final int port;
    /**
     * Copy-on-write lets listeners be added or removed from other threads while the receiver
     * thread iterates.
     */
    private final List<NetworkDiscoveryListener> listeners = new CopyOnWriteArrayList<NetworkDiscoveryListener>();
    private volatile DatagramSocket socket;

    public NetworkDiscovery(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    public void addNetworkDiscoveryListener(NetworkDiscoveryListener listener) {
        listeners.add(listener);
    }

    public void removeNetworkDiscoveryListener(NetworkDiscoveryListener listener) {
        listeners.remove(listener);
    }

    public boolean isRunning() {
        return socket != null;
    }

    /** Sends the discovery datagram and listens for answers on a thread of its own. */
    public synchronized void start() {
        if (socket != null) {
            return;
        }
        try {
            final DatagramSocket s = new DatagramSocket();
            s.setBroadcast(true);
            // The request carries an empty attribute map.
            byte[] request = new NetworkDiscoveryPacket(new HashMap()).toBytes();
            s.send(new DatagramPacket(request, request.length, address, port));
            // Set only after the send succeeds, so a failed send leaves the discovery not running.
            socket = s;
            for (NetworkDiscoveryListener listener : listeners) {
                listener.networkDiscoveryStarted(this);
            }
            Thread receiver = new Thread(() -> receive(s), "NetworkDiscovery");
            receiver.setDaemon(true);
            receiver.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void receive(DatagramSocket s) {
        // One buffer serves every answer. Each answer is parsed before the next receive, and
        // answers longer than 8192 bytes are cut to the buffer's size.
        byte[] buffer = new byte[8192];
        try {
            while (true) {
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                s.receive(answer);
                NetworkDiscoveryPacket packet = NetworkDiscoveryPacket.fromBytes(answer.getData(), answer.getLength());
                for (NetworkDiscoveryListener listener : listeners) {
                    listener.addressDiscovered(this, answer.getAddress(), packet);
                }
            }
        } catch (SocketException closed) {
            // stopped
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (NetworkDiscoveryListener listener : listeners) {
            listener.networkDiscoveryFinished(this);
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            // Closing unblocks the receiver thread, which then tells the listeners it has
            // finished.
            socket.close();
            socket = null;
        }
    }
}
