package dev.gui;

import javax.swing.Timer;

/**
 * Runs a task once on the event thread after a delay; it can be stopped and restarted.
 */
public class DelayedInvoker {
    private final Timer timer;

    public DelayedInvoker(int delay, Runnable task) {
        timer = new Timer(delay, e -> task.run());
        timer.setRepeats(false);
    }

    public void start() {
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    public void restart(int delay) {
        timer.setInitialDelay(delay);
        timer.restart();
    }

    public boolean isRunning() {
        return timer.isRunning();
    }

    public int getDelay() {
        return timer.getInitialDelay();
    }

    public void setDelay(int delay) {
        timer.setInitialDelay(delay);
    }
}
