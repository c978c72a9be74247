package com.valletra.xcel;

/**
 * One app background: its name, the background drawable and the drawable of its sample.
 */
public class Backgrounds {

    private String name;
    private int src;
    private int drawable;

    public Backgrounds(String name, int src, int drawable) {
        this.name = name;
        this.src = src;
        this.drawable = drawable;
    }

    public String getName() {
        return name;
    }

    public int getSrc() {
        return src;
    }

    public int getDrawable() {
        return drawable;
    }
}
