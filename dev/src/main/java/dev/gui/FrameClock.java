package dev.gui;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The clock that drives animations frame by frame. Its thread runs while animations do.
 */
public class FrameClock {
    private static final FrameClock DEFAULT = new FrameClock(15);

    private final long period;
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, r -> new Thread(r, "FrameClock"));

    public FrameClock(long period) {
        this.period = period;
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        executor.setRemoveOnCancelPolicy(true);
    }

    public static FrameClock getDefault() {
        return DEFAULT;
    }

    /** Runs the frame task at every frame until it is cancelled. */
    ScheduledFuture<?> schedule(Runnable frame) {
        return executor.scheduleAtFixedRate(frame, 0, period, TimeUnit.MILLISECONDS);
    }
}
