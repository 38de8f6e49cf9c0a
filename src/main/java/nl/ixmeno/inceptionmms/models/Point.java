/*
 * Holds a pair of long coordinates, set once in the constructor and read through two getters.
 */
package nl.ixmeno.inceptionmms.models;

/**
 * A point in flowchart image coordinates.
 */
public final class Point {
    private long x;
    private long y;

    public Point(long x, long y) {
        this.x = x;
        this.y = y;
    }

    public long getX() {
        return x;
    }

    public long getY() {
        return y;
    }
}
