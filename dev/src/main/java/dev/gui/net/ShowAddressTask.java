package dev.gui.net;

/**
 * Adds a discovered address to the combobox, once; selects it when it is the first and
 * the combobox selects the first address.
 */
class ShowAddressTask implements Runnable {
    private final NetworkDiscoveryCombobox combobox;
    private final String address;

    ShowAddressTask(NetworkDiscoveryCombobox combobox, String address) {
        this.combobox = combobox;
        this.address = address;
    }

    public void run() {
        for (int i = 0; i < combobox.getItemCount(); i++) {
            if (address.equals(combobox.getItemAt(i))) {
                return;
            }
        }
        combobox.addItem(address);
        if (combobox.getItemCount() == 1) {
            combobox.setSelectedIndex(combobox.isSelectFirstAddress() ? 0 : -1);
        }
    }
}
