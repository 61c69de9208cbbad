/*
 * Orders Points by the sum of their coordinates, so (1,5) and (3,3) compare equal and (0,2) comes
 * before both.
 */
package com.example.sena.coloredpuzzle;

import android.graphics.Point;

import java.util.Comparator;

public class PointComparator implements Comparator<Point> {
    @Override
    public int compare(Point lhs, Point rhs) {
        return (lhs.x + lhs.y) - (rhs.x + rhs.y);
    }
}
