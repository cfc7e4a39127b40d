package com.jp.app.protection.mconsole;

/**
 * Shows the console's main window; run on the event thread.
 */
class ConsoleStartTask implements Runnable {
    private final ManagementConsoleMain console;

    ConsoleStartTask(ManagementConsoleMain console) {
        this.console = console;
    }

    public void run() {
        console.showShell();
    }
}
