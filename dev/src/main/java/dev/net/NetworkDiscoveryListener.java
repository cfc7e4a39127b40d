package dev.net;

import java.net.InetAddress;
import java.util.EventListener;

/**
 * Told of a network discovery's progress and of each address that answers it.
 */
public interface NetworkDiscoveryListener extends EventListener {
    void networkDiscoveryStarted(NetworkDiscovery discovery);

    void networkDiscoveryFinished(NetworkDiscovery discovery);

    void addressDiscovered(NetworkDiscovery discovery, InetAddress address, NetworkDiscoveryPacket packet);
}
