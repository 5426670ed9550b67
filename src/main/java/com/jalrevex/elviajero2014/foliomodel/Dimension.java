/*
 * Immutable width and height with value equality, so sizes match when both fields match; hashCode
 * 31*width+height agrees with equals, and toString gives e.g. "768x1024".
 */
package com.jalrevex.elviajero2014.foliomodel;

public class Dimension {

    public final int width;
    public final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Dimension && ((Dimension) other).width == width && ((Dimension) other).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
