package dev.gui.net;

import java.net.InetAddress;

import javax.swing.SwingWorker;

/**
 * Looks up the host name of a discovered address in the background; when it has one,
 * the combobox shows it as an entry of its own, beside the address.
 */
class AttributeLookupWorker extends SwingWorker<String, Object> {
    private final NetworkDiscoveryCombobox combobox;
    private final String attribute;
    private final InetAddress address;

    AttributeLookupWorker(NetworkDiscoveryCombobox combobox, String attribute, InetAddress address) {
        this.combobox = combobox;
        this.attribute = attribute;
        this.address = address;
    }

    @Override
    protected String doInBackground() {
        return address.getCanonicalHostName();
    }

    @Override
    protected void done() {
        try {
            String name = get();
            if (!name.equals(address.getHostAddress())) {
                combobox.showAddress(name, attribute);
            }
        } catch (Exception e) {
            // the address stays shown as it is
        }
    }
}
