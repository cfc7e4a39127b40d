/*
 * Animation that runs its timelines one after another by listening to their state changes. start
 * launches the first timeline. When the current timeline goes from Animating to Stopped,
 * onStateChanged refreshes the next timeline's start values and starts it, and after the last one
 * it either restarts from the first or ends, depending on repeatCount and playCount. The listener
 * and the synchronized control methods share current, repeatCount and playCount, and stop sets
 * repeatCount to INFINITE before stopping the current timeline so that nothing follows.
 */
package dev.gui;

/** A sequence of timelines to run in series.*/
public class TimelineSequence extends Animation implements AnimationListener {
    /**
     * Sentinel -2, set by stop, that makes the listener clear current and start nothing more. It
     * differs from -1, which onStateChanged treats as repeating forever.
     */
    private final int INFINITE = -2;
    /**
     * The timeline now running, or null when none is.
     */
    private Timeline current;
    private int repeatCount;
    /**
     * Passes started so far, compared with repeatCount to decide whether to begin again from the
     * first timeline.
     */
    private int playCount;
    /**
     * Held while onStateChanged swaps current, and while pause and resume act on it.
     */
    private final Object lock = new Object();

    /**
     * Creates an empty sequence with a duration of 500 ms.
     */
    public TimelineSequence() {
        super(500);
    }

    /**
     * Registers this sequence as the timeline's listener, so that the timeline's state changes
     * drive the sequence.
     */
    public TimelineSequence addTimeline(Timeline t) {
        addElement(t);
        t.addListener(this);
        return this;
    }

    public TimelineSequence addNewTimeline(long duration) {
        return addTimeline(new Timeline(duration));
    }
    
    /** Moves on to the next timeline when the current one stops animating.*/
    @Override
    public void onStateChanged(Animation source,
            AnimationState old, AnimationState current) {
        int flag = AnimationElement.counter;
        // The sequence first takes on the new state of whichever timeline changed.
        setState(current);
        if(old==AnimationState.Animating && current==AnimationState.Stopped) {
            synchronized (lock) {
                // Position of the finished timeline. indexOf gives -1 when current is null, so the
                // next step starts element 0.
                int index = getElements().indexOf(
                        this.current);
                advance: {
                    // When the finished timeline is not the last, the next one starts after its
                    // start values are refreshed, so it continues from the values the previous one
                    // left.
                    if(repeatCount!=INFINITE &&
                            index<getElements().size()-1) {
                        this.current = (Timeline) getElements().get(
                                index+1);

                        this.current.applyStartValues();
                        this.current.start();
                        if(flag==0)
                            break advance;
                    }

                    // Stopped through stop: clear current and start nothing.
                    if(repeatCount==INFINITE) {
                        this.current = null;
                        if(flag==0)
                            break advance;
                    }

                    // At the end of the list, -1 repeats forever, and any other count restarts
                    // while playCount is below repeatCount. Example: setRepeatCount(3) sets
                    // playCount to 1, restarts happen at 1 and 2, and the run gives three passes;
                    // the default 0 gives one pass.
                    if(repeatCount==-1 ||
                            playCount<repeatCount) {
                        this.current = (Timeline)
                                getElements().get(0);

                        this.current.applyStartValues();
                        this.current.start();

                        ++playCount;
                        if(flag!=0) {
                            this.current = null;
                            playCount = 0;
                        }
                    } else {
                        // Finished; playCount is reset for a later run.
                        this.current = null;
                        playCount = 0;
                    }
                }
            }
        }
    }

    @Override
    public synchronized void start() {
        // Does nothing while the sequence is animating or has no timelines.
        if(getState()!=
                AnimationState.Animating) {
            if(!getElements().isEmpty()) {
                current = (Timeline) getElements().get(0);
                current.start();
            }
        }
    }

    /** Stops the timeline sequence.*/
    @Override
    public synchronized void stop() {
        // Acts only while animating with a current timeline. That timeline's stop then reaches
        // onStateChanged, which sees INFINITE and ends the run.
        if(getState()==
                AnimationState.Animating) {
            if(current!=null) {
                repeatCount = INFINITE;
                this.current.stop();
            }
        }
    }

    @Override
    public synchronized TimelineSequence setRepeatCount(int count) {
        // Ignored while animating or when there are no timelines. Otherwise it stores the count,
        // counts the first pass and starts at once, so this call also starts the sequence.
        if(getState()!=
                AnimationState.Animating) {
            if(!getElements().isEmpty()) {
                repeatCount = count;
                playCount = 1;

                start();
            }
        }
        return this;
    }

    /** Resets the sequence and the current timeline.*/
    @Override
    public synchronized void reset() {
        // A repeatCount of 0 means the sequence does not restart after the current pass.
        repeatCount = 0;
        if(this.current!=null)
            this.current.reset();
    }
    
    @Override
    public synchronized void pause() {
        synchronized (lock) {
            if(this.current!=null)
                this.current.pause();
        }
    }

    @Override
    public synchronized void resume() {
        synchronized (lock) {
            if(this.current!=null)
                this.current.resume();
        }
    }

    @Override
    public synchronized void seek() {
        throw new UnsupportedOperationException("");
    }

    @Override
    public synchronized void jump() {
        throw new UnsupportedOperationException("");
    }

    @Override
    protected boolean update(FrameClock clock,
            Painter painter, long elapsed) {
        // Each timeline updates itself; the sequence has nothing of its own to update.
        return false;
    }
}
