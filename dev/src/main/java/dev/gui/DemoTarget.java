package dev.gui;

/** The target of the timeline demo: a point that prints where it moves. */
public class DemoTarget {
    private double x;
    private double y;

    public double getX() { return x; }

    public void setX(double x) {
        this.x = x;
        System.out.printf("x = %.1f%n", x);
    }

    public double getY() { return y; }

    public void setY(double y) {
        this.y = y;
        System.out.printf("y = %.1f%n", y);
    }
}
