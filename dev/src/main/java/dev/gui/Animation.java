package dev.gui;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An animation of its elements over a duration, driven by the {@link FrameClock}: once started,
 * it is updated at every frame with the time elapsed, until the duration is over; then it
 * repeats as often as its repeat count says (-1: for ever) and stops.
 * Its listeners are told of its state changes in their order, never while its monitor is held.
 */
public abstract class Animation extends AnimationElement {
    private final long duration;
    private final List<AnimationElement> elements = new CopyOnWriteArrayList<AnimationElement>();
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<AnimationListener>();
    private volatile AnimationState state = AnimationState.Stopped;
    private String name;
    private int repeatCount;
    private int plays;
    private long startTime;
    private long elapsed;
    private ScheduledFuture<?> frames;
    private final Queue<AnimationState[]> changes = new ConcurrentLinkedQueue<AnimationState[]>();
    private final AtomicBoolean telling = new AtomicBoolean();

    public Animation(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public List<AnimationElement> getElements() {
        return elements;
    }

    protected void addElement(AnimationElement element) {
        ensureNotAnimating();
        elements.add(element);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AnimationState getState() {
        return state;
    }

    protected void setState(AnimationState state) {
        changeState(state);
        tellListeners();
    }

    /** Sets the state; the listeners are told of the change by {@link #tellListeners()}, once the monitor is left. */
    private void changeState(AnimationState state) {
        AnimationState old = this.state;
        this.state = state;
        if (old != state) {
            changes.add(new AnimationState[] {old, state});
        }
    }

    /**
     * Tells the listeners of the state changes so far, in their order. It is called out of the monitor:
     * a listener may wait for a thread that calls into this animation. The changes made while another
     * thread tells the listeners are told by that thread.
     */
    private void tellListeners() {
        while (!changes.isEmpty() && telling.compareAndSet(false, true)) {
            try {
                AnimationState[] change;
                while ((change = changes.poll()) != null) {
                    for (AnimationListener listener : listeners) {
                        listener.onStateChanged(this, change[0], change[1]);
                    }
                }
            } finally {
                telling.set(false);
            }
        }
    }

    public void addListener(AnimationListener listener) {
        listeners.add(listener);
    }

    protected void ensureNotAnimating() {
        if (state == AnimationState.Animating) {
            throw new IllegalStateException("The animation is running");
        }
    }

    /** Called before the animation starts. */
    public void prepare() {
        elapsed = 0;
    }

    public void start() {
        synchronized (this) {
            if (state != AnimationState.Animating) {
                prepare();
                run();
            }
        }
        tellListeners();
    }

    private void run() {
        startTime = System.currentTimeMillis() - elapsed;
        changeState(AnimationState.Animating);
        frames = FrameClock.getDefault().schedule(() -> {
            frame();
            tellListeners();
        });
    }

    private synchronized void frame() {
        if (state != AnimationState.Animating) {
            return;
        }
        elapsed = Math.min(System.currentTimeMillis() - startTime, duration);
        try {
            update(FrameClock.getDefault(), Painter.REPAINT, elapsed);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (elapsed >= duration) {
            // the last values are handed on
            completeElements(true);
            if (repeatCount == -1 || plays < repeatCount) {
                ++plays;
                completeElements(false);
                elapsed = 0;
                startTime = System.currentTimeMillis();
            } else {
                plays = 0;
                doStop();
            }
        }
    }

    private void completeElements(boolean complete) {
        for (AnimationElement element : elements) {
            if (element instanceof TargetProperty) {
                ((TargetProperty) element).setComplete(complete);
            }
        }
    }

    private void cancelFrames() {
        if (frames != null) {
            frames.cancel(false);
            frames = null;
        }
    }

    /** Stops under the monitor; the caller tells the listeners once it has left it. */
    private void doStop() {
        cancelFrames();
        changeState(AnimationState.Stopped);
    }

    /** Pauses under the monitor; the caller tells the listeners once it has left it. */
    private void doPause() {
        if (state == AnimationState.Animating) {
            cancelFrames();
            changeState(AnimationState.Paused);
        }
    }

    public void stop() {
        synchronized (this) {
            doStop();
        }
        tellListeners();
    }

    public void pause() {
        synchronized (this) {
            doPause();
        }
        tellListeners();
    }

    public void resume() {
        synchronized (this) {
            if (state == AnimationState.Paused) {
                run();
            }
        }
        tellListeners();
    }

    /**
     * Stops the animation and takes it back to its start. A reset is no end: a running animation
     * pauses before it stops, so that its listeners do not see it leave the animating state as at its end.
     */
    public void reset() {
        synchronized (this) {
            doPause();
            doStop();
            elapsed = 0;
            plays = 0;
            completeElements(false);
        }
        tellListeners();
    }

    /** Goes back to the start of the duration; a running animation goes on from there. */
    public synchronized void seek() {
        elapsed = 0;
        startTime = System.currentTimeMillis();
    }

    /** Jumps to the end of the duration: the elements take their end values and the animation stops. */
    public void jump() {
        synchronized (this) {
            update(FrameClock.getDefault(), Painter.REPAINT, duration);
            completeElements(true);
            doStop();
        }
        tellListeners();
    }

    /** How often the animation repeats after its first run (-1: for ever). */
    public synchronized Animation setRepeatCount(int count) {
        ensureNotAnimating();
        repeatCount = count;
        return this;
    }

    /**
     * Updates the elements for the time elapsed since the start.
     * @return true if the elements were updated
     */
    protected abstract boolean update(FrameClock clock, Painter painter, long elapsed);
}
