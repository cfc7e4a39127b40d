package dev.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingUtilities;

/** Runs code that opens a modal window, and finds that window for the test. */
public class DialogDriver {

    /** Starts the call on a thread of its own. */
    public static <T> FutureTask<T> start(Callable<T> call) {
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        return task;
    }

    /** The first showing window of the type, waiting up to ten seconds. */
    public static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The components of a type in the container, in order. */
    public static <T extends Component> List<T> components(Container container, Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                result.add(type.cast(component));
            } else if (component instanceof Container) {
                result.addAll(components((Container) component, type));
            }
        }
        return result;
    }

    /**
     * Runs the action on the event thread until the call has returned, up to ten seconds, and gives its result:
     * a close that lands before the modal call has settled is lost, so it is repeated.
     */
    public static <T> T finish(FutureTask<T> task, Runnable action) throws Exception {
        for (int i = 0; i < 50; i++) {
            SwingUtilities.invokeAndWait(action);
            try {
                return task.get(200, TimeUnit.MILLISECONDS);
            } catch (TimeoutException stillOpen) {
                // the call has not returned yet: run the action again
            }
        }
        return task.get(0, TimeUnit.SECONDS);
    }
}
