/*
 * Holds one recorded event: a point on the court as a PointF plus an integer type, and either a
 * height or a quarter and minute, depending on the constructor used.
 */
package it.zaldetro.bbscout.entita;

import android.graphics.PointF;

public class Statistica {

    PointF posizione;
    int type, height, quarter, minute;

    /**
     * Fields the chosen constructor does not set stay 0: quarter and minute here, height in the
     * other constructor.
     */
    public Statistica(float x, float y, int type, int height) {
        posizione = new PointF(x, y);
        this.type = type;
        this.height = height;
    }

    public Statistica(float x, float y, int type, int quarter, int minute) {
        posizione = new PointF(x, y);
        this.type = type;
        this.quarter = quarter;
        this.minute = minute;
    }

    public float getX() {
        return posizione.x;
    }

    public float getY() {
        return posizione.y;
    }

    public int getType() {
        return type;
    }

    public int getHeight() {
        return height;
    }
}
