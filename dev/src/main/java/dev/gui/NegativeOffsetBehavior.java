package dev.gui;

/** An easing that first moves back from the start value, then on to the end value. */
public class NegativeOffsetBehavior extends Easing {
    private static final double OFFSET = 1.70158;

    @Override
    public double ease(double fraction) {
        return fraction * fraction * ((OFFSET + 1) * fraction - OFFSET);
    }
}
