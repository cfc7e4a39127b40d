package dev.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;

/**
 * An animation of its elements over a duration, driven by the {@link FrameClock}: once started,
 * it is updated at every frame with the time elapsed, until the duration is over; then it
 * repeats as often as its repeat count says (-1: for ever) and stops.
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
        AnimationState old = this.state;
        this.state = state;
        if (old != state) {
            for (AnimationListener listener : listeners) {
                listener.onStateChanged(this, old, state);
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

    public synchronized void start() {
        if (state != AnimationState.Animating) {
            prepare();
            run();
        }
    }

    private void run() {
        startTime = System.currentTimeMillis() - elapsed;
        setState(AnimationState.Animating);
        frames = FrameClock.getDefault().schedule(this::frame);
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
                stop();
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

    public synchronized void stop() {
        cancelFrames();
        setState(AnimationState.Stopped);
    }

    public synchronized void pause() {
        if (state == AnimationState.Animating) {
            cancelFrames();
            setState(AnimationState.Paused);
        }
    }

    public synchronized void resume() {
        if (state == AnimationState.Paused) {
            run();
        }
    }

    /**
     * Stops the animation and takes it back to its start. A reset is no end: a running animation
     * pauses before it stops, so that its listeners do not see it leave the animating state as at its end.
     */
    public synchronized void reset() {
        pause();
        stop();
        elapsed = 0;
        plays = 0;
        completeElements(false);
    }

    /** Goes back to the start of the duration; a running animation goes on from there. */
    public synchronized void seek() {
        elapsed = 0;
        startTime = System.currentTimeMillis();
    }

    /** Jumps to the end of the duration: the elements take their end values and the animation stops. */
    public synchronized void jump() {
        update(FrameClock.getDefault(), Painter.REPAINT, duration);
        completeElements(true);
        stop();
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
