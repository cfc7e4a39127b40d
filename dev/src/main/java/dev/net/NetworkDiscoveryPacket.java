/*
 * Turns attributes into java.util.Properties text and back; this text is the body of every
 * discovery datagram. toBytes uses Properties.store, which writes a date comment line and escapes
 * characters outside ISO 8859-1. fromBytes parses only the first length bytes, so leftovers in a
 * reused receive buffer are ignored.
 */
package dev.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A discovery datagram: its attributes as properties text.
 */
public class NetworkDiscoveryPacket {
    private final Map attributes;

    public NetworkDiscoveryPacket(Map attributes) {
        this.attributes = attributes;
    }

    public Map getAttributes() {
        return attributes;
    }

    public byte[] toBytes() {
        Properties properties = new Properties();
        // Properties rejects null keys or values, so such attributes throw here.
        properties.putAll(attributes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            properties.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public static NetworkDiscoveryPacket fromBytes(byte[] data, int length) throws IOException {
        Properties properties = new Properties();
        properties.load(new ByteArrayInputStream(data, 0, length));
        // Copied into a HashMap, so the attributes come back as plain string pairs.
        return new NetworkDiscoveryPacket(new HashMap(properties));
    }
}
