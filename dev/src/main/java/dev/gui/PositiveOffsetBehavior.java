package dev.gui;

/** An easing that goes past the end value before it settles on it. */
public class PositiveOffsetBehavior extends Easing {
    private static final double OFFSET = 1.70158;

    @Override
    public double ease(double fraction) {
        double t = fraction - 1;
        return t * t * ((OFFSET + 1) * t + OFFSET) + 1;
    }
}
