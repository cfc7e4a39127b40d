/*
 * Tests Timeline and TimelineSequence against DemoTarget and a Swing panel, following state
 * changes through AnimationListener callbacks. Most tests attach a stops latch before starting,
 * wait up to five seconds for the Stopped events, and then check the final property values. Other
 * tests call pause, resume, reset, jump and prepare directly and read getState at once. The rest
 * check what addValueBetween refuses, count supplier calls, and run the demo main while capturing
 * System.err.
 */
package dev.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TimelineTest {

    /** A latch that opens after the animation stopped the given number of times. */
    private static CountDownLatch stops(Animation animation, int count) {
        // count is how many Stopped events must arrive. Callers add the latch before starting, so
        // no stop is missed.
        final CountDownLatch latch = new CountDownLatch(count);
        animation.addListener((source, old, current) -> {
            // Other transitions are ignored; only entering Stopped counts down.
            if (current == AnimationState.Stopped) {
                latch.countDown();
            }
        });
        return latch;
    }

    @Test
    public void timelineMovesAPropertyToItsEndValue() throws Exception {
        DemoTarget target = new DemoTarget();
        Timeline timeline = new Timeline(target, 200).addValue("x", 40.0);
        CountDownLatch stopped = stops(timeline, 1);
        timeline.start();
        // Read right after start, so start is expected to switch the state before it returns.
        assertEquals(AnimationState.Animating, timeline.getState());
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        assertEquals(40.0, target.getX(), 0.0);
    }

    @Test
    public void sequenceRunsItsTimelinesInOrderAndRepeats() throws Exception {
        DemoTarget target = new DemoTarget();
        final Timeline first = new Timeline(target, 100).addValue("x", 10.0);
        final Timeline second = new Timeline(target, 100).addValue("y", 20.0);
        // Synchronized because callbacks come on the animation thread while the test thread reads
        // the list after the await.
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        AnimationListener recorder = (source, old, current) -> {
            if (current == AnimationState.Animating) {
                order.add(source == first ? "first" : "second");
            }
        };
        first.addListener(recorder);
        second.addListener(recorder);
        // With a repeat count of 2 the second timeline stops twice, so the latch opens only after
        // the last pass.
        CountDownLatch done = stops(second, 2);
        // start is never called; the wait below relies on the sequence running once it is built
        // this way.
        new TimelineSequence().addTimeline(first).addTimeline(second).setRepeatCount(2);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // One entry per Animating event, so four entries in this order prove two full passes, each
        // running first before second.
        assertEquals(java.util.Arrays.asList("first", "second", "first", "second"), order);
        assertEquals(20.0, target.getY(), 0.0);
    }

    @Test
    public void startedSequenceRunsEachTimeline() throws Exception {
        DemoTarget target = new DemoTarget();
        // The timeline is built without a target, which is instead given per value through
        // addTargetValue.
        Timeline second = new Timeline(100).addTargetValue(target, "y", 20.0);
        CountDownLatch done = stops(second, 1);
        new TimelineSequence().addTimeline(new Timeline(100).addTargetValue(target, "x", 10.0)).addTimeline(second).start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(10.0, target.getX(), 0.0);
        assertEquals(20.0, target.getY(), 0.0);
    }

    @Test
    public void componentTargetGetsItsEndValue() throws Exception {
        // a component's values are set on the event thread, while the frames run on the clock's
        JPanel panel = new JPanel();
        Timeline timeline = new Timeline(panel, 200).addValue("alignmentX", 1.0f);
        CountDownLatch stopped = stops(timeline, 1);
        timeline.start();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        // An empty invokeAndWait returns only after the event-thread tasks queued before it, so
        // the value set there is in place.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1.0f, panel.getAlignmentX(), 0.0f);
        // jump reaches the end value without running frames, but the component is still set on the
        // event thread, hence the second flush.
        new Timeline(panel, 200).addValue("alignmentX", 0.0f).jump();
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0.0f, panel.getAlignmentX(), 0.0f);
    }

    @Test
    public void pauseAndResetKeepTheSequencesCurrentTimeline() {
        DemoTarget target = new DemoTarget();
        // The first timeline lasts ten seconds, so it is still running when the pause below comes.
        Timeline first = new Timeline(target, 10000).addValue("x", 10.0);
        Timeline second = new Timeline(target, 100).addValue("y", 20.0);
        TimelineSequence sequence = new TimelineSequence().addTimeline(first).addTimeline(second);
        sequence.setRepeatCount(0);
        sequence.pause();
        assertEquals(AnimationState.Paused, first.getState());
        // The second timeline has not started, so pausing the sequence leaves it Stopped.
        assertEquals(AnimationState.Stopped, second.getState());
        sequence.resume();
        assertEquals(AnimationState.Animating, first.getState());
        // reset is expected to stop every timeline and the sequence itself.
        sequence.reset();
        assertEquals(AnimationState.Stopped, first.getState());
        assertEquals(AnimationState.Stopped, second.getState());
        assertEquals(AnimationState.Stopped, sequence.getState());
    }

    @Test
    public void pausingASequenceAsItsTimelineEndsReturns() throws Exception {
        Timeline timeline = new Timeline(new DemoTarget(), 50).addValue("x", 10.0);
        final TimelineSequence sequence = new TimelineSequence();
        final CountDownLatch paused = new CountDownLatch(1);
        // sits before the sequence: it is told of the end first, and waits for another thread's pause
        timeline.addListener((source, old, current) -> {
            if (current == AnimationState.Stopped) {
                new Thread(() -> {
                    sequence.pause();
                    paused.countDown();
                }).start();
                try {
                    paused.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        sequence.addTimeline(timeline).start();
        assertTrue(paused.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void demoRunsWithoutAnError() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // An autoflush stream captures everything main writes to System.err; the finally block
        // restores the old stream even if main throws.
        System.setErr(new PrintStream(errors, true));
        try {
            Timeline.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        assertEquals("", errors.toString());
    }

    /**
     * Expects IllegalArgumentException from the runnable. fail() throws AssertionError, which this
     * catch does not take, so a missing refusal fails the test.
     */
    private static void assertRefused(Runnable addition) {
        try {
            addition.run();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void addValueFullRefusesWhatItCannotAnimate() {
        final DemoTarget target = new DemoTarget();
        final Timeline timeline = new Timeline(target).addValueBetween(target, "x", 1.0, 2.0);
        // Refused in turn: a second value for the already added "x", null start and end values,
        // and start and end values of different types.
        assertRefused(() -> timeline.addValueBetween(target, "x", 3.0, 4.0));
        assertRefused(() -> timeline.addValueBetween(target, "y", null, null));
        assertRefused(() -> timeline.addValueBetween(target, "y", 1.0, "two"));
    }

    @Test
    public void supplierGivesTheStartValues() throws Exception {
        final int[] calls = new int[1];
        DemoTarget target = new DemoTarget();
        // The start value is null and the end value is 10.0, so the supplier gives the start,
        // which is 5.0 here.
        Timeline timeline = new Timeline(target).addValueFromSupplier(target, "x", 10.0, null, () -> {
            calls[0]++;
            return 5.0;
        });
        timeline.applyStartValues();
        assertEquals(2, calls[0]);
        assertEquals(5.0, ((TargetProperty) timeline.getElements().get(0)).computeValue(FrameClock.getDefault(), 0));
    }

    @Test
    public void prepareRefusesACompleteTimeline() {
        DemoTarget target = new DemoTarget();
        Timeline timeline = new Timeline(target, 100).addValue("x", 3.0);
        // jump puts the timeline at its end value, and prepare on that complete timeline throws
        // IllegalStateException until reset clears it.
        timeline.jump();
        assertEquals(3.0, target.getX(), 0.0);
        try {
            timeline.prepare();
            fail();
        } catch (IllegalStateException expected) {
        }
        timeline.reset();
        timeline.prepare();
    }
}
