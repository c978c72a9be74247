/*
 * Holds one artist's id, name, album count and track count, all set by the constructor and changed
 * through plain getters and setters.
 */
package com.valletra.xcel;

public class Artists {



    private String artist;
    /**
     * The counts and id are boxed Longs, so they stay null when the constructor is given null.
     */
    private Long num_of_albums;
    private Long num_of_tracks;


    private Long id;


    public Artists(Long id, String artist, Long num_of_albums, Long num_of_tracks){
        this.id = id;
        this.artist = artist;
        this.num_of_albums = num_of_albums;
        this.num_of_tracks= num_of_tracks;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Long getNum_of_albums() {
        return num_of_albums;
    }

    public void setNum_of_albums(Long num_of_albums) {
        this.num_of_albums = num_of_albums;
    }

    public Long getNum_of_tracks() {
        return num_of_tracks;
    }

    public void setNum_of_tracks(Long num_of_tracks) {
        this.num_of_tracks = num_of_tracks;
    }
}
