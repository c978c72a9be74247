package com.valletra.xcel;

/**
 * Plain holder for one genre row: the MediaStore genre id and its name.
 */
public class Genres {

    private Long id;
    private String genre;

    public Genres(Long id, String genre) {
        this.id = id;
        this.genre = genre;
    }

    public Long getId() {
        return id;
    }

    public String getGenre() {
        return genre;
    }
}
