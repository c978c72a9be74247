package com.valletra.xcel;

/**
 * Plain holder for one playlist row: the MediaStore playlist id and its name.
 */
public class Playlists {

    private Long id;
    private String name;

    public Playlists(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
