/*
 * Mutable holder for integer x and y coordinates with an optional label, which stays null with the
 * two-argument constructor.
 */
package app.common.encoding;

public class Point {

    public int x;
    public int y;
    public String label;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(int x, int y, String label) {
        this.x = x;
        this.y = y;
        this.label = label;
    }
}
