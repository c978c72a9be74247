package com.valletra.xcel;

/**
 * One accent colour offered in the accent colour sheet.
 */
public class AccentColors {

    private int color;

    public AccentColors(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
