package dev.gui;

/** The value between a start and an end value at a fraction of the way. */
public interface Interpolator {
    Object interpolate(Object start, Object end, double fraction);
}
