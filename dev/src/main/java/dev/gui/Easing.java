package dev.gui;

/** Maps the fraction of an animation's time to the fraction of its way. */
public abstract class Easing {
    /** Slow at the start and the end. */
    public static final Easing EaseInOut = new Easing() {
        @Override
        public double ease(double fraction) {
            return fraction * fraction * (3 - 2 * fraction);
        }
    };

    public abstract double ease(double fraction);
}
