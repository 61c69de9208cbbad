/*
 * A list of android Point values that also carries an Integer id, set through setId and read
 * through getId.
 */
package com.example.sena.coloredpuzzle;

import android.graphics.Point;

import java.util.ArrayList;

public class PointArrayList extends ArrayList<Point> {

    /**
     * null until setId is called.
     */
    Integer id;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
