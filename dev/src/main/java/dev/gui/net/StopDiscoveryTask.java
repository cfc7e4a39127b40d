package dev.gui.net;

/**
 * Stops the combobox's discovery when its stop delay is over.
 */
class StopDiscoveryTask implements Runnable {
    private final NetworkDiscoveryCombobox combobox;

    StopDiscoveryTask(NetworkDiscoveryCombobox combobox) {
        this.combobox = combobox;
    }

    public void run() {
        combobox.stop();
    }
}
