/*
 * Holds one computed property value. When run, it writes the value to its target through the
 * timeline's accessor and then asks the painter to show the change.
 */
package dev.gui;

/** Sets a property's value on the event thread, then paints its target. */
class UpdateTask implements Runnable {
    private final Timeline timeline;
    private final TargetProperty property;
    private final Object value;
    private final Painter painter;

    UpdateTask(Timeline timeline, TargetProperty property, Object value, Painter painter) {
        this.timeline = timeline;
        this.property = property;
        this.value = value;
        this.painter = painter;
    }

    public void run() {
        try {
            timeline.getAccessor().setValue(property.getTarget(), property.getTag(), value, property.getValueClass());
            painter.paint(property.getTarget());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
