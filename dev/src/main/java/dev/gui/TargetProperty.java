package dev.gui;

import java.util.function.Consumer;

/**
 * A property of a target that a timeline animates from its start value to its end value.
 */
public class TargetProperty extends AnimationElement {
    /** Numbers of the property's class, in between by the fraction; other values jump to the end at its full way. */
    private static Interpolator defaultInterpolator(final Class cls) {
        return (start, end, fraction) -> {
            if (!(start instanceof Number)) {
                return fraction >= 1 ? end : start;
            }
            double value = ((Number) start).doubleValue() + (((Number) end).doubleValue() - ((Number) start).doubleValue()) * fraction;
            if (cls == Double.TYPE) {
                return value;
            } else if (cls == Float.TYPE) {
                return (float) value;
            } else if (cls == Long.TYPE) {
                return Math.round(value);
            } else if (cls == Integer.TYPE) {
                return (int) Math.round(value);
            } else if (cls == Short.TYPE) {
                return (short) Math.round(value);
            } else if (cls == Byte.TYPE) {
                return (byte) Math.round(value);
            }
            return value;
        };
    }

    private final Timeline timeline;
    private final Object target;
    private final String tag;
    private final Class valueClass;
    private final Interpolator defaultInterpolator;
    private Interpolator interpolator;
    private ValueSupplier supplier;
    private Consumer<Object> valueSink;
    private Object startValue;
    private Object endValue;
    private Object currentValue;
    private volatile boolean complete;

    protected TargetProperty(Class valueClass, Timeline timeline, Object target, String tag, Object start, Object end) {
        this.valueClass = valueClass;
        this.timeline = timeline;
        this.target = target;
        this.tag = tag;
        this.startValue = start;
        this.endValue = end;
        this.currentValue = start;
        this.defaultInterpolator = defaultInterpolator(valueClass);
    }

    /** A property of the value class, animated by the timeline. */
    public static TargetProperty create(Class valueClass, Timeline timeline, Object target, String tag, Object start, Object end) {
        return new TargetProperty(valueClass, timeline, target, tag, start, end);
    }

    public Object getTarget() { return target; }
    public String getTag() { return tag; }
    public Class getValueClass() { return valueClass; }
    public ValueSupplier getSupplier() { return supplier; }
    public void setSupplier(ValueSupplier supplier) { this.supplier = supplier; }
    public Consumer<Object> getValueSink() { return valueSink; }
    public void setInterpolator(Interpolator interpolator) { this.interpolator = interpolator; }
    public Object getCurrentValue() { return currentValue; }
    public void setCurrentValue(Object value) { currentValue = value; }
    public boolean isComplete() { return complete; }
    public void setComplete(boolean complete) { this.complete = complete; }

    /** A new start value: the property animates again from it. */
    public void setStartValue(Object value) {
        startValue = value;
        complete = false;
    }

    /**
     * The value at the time elapsed, eased by the timeline; at the end of its duration, the end value.
     * The property is complete once its timeline has handed that value on.
     */
    public Object computeValue(FrameClock clock, long elapsed) {
        long duration = timeline.getDuration();
        double fraction = duration > 0 ? Math.min(1.0, elapsed / (double) duration) : 1.0;
        Object start = startValue != null ? startValue : endValue;
        Object end = endValue != null ? endValue : startValue;
        if (fraction >= 1) {
            return end;
        }
        double eased = timeline.getEasing().ease(fraction);
        return (interpolator != null ? interpolator : defaultInterpolator).interpolate(start, end, eased);
    }

    @Override
    public String toString() {
        return tag + ": " + startValue + " -> " + endValue;
    }
}
