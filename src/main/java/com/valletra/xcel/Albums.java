package com.valletra.xcel;

/**
 * Plain holder for one album row: the MediaStore album id, the album name and its artist.
 */
public class Albums {

    private Long id;
    private String album;
    private String artist;

    public Albums(Long id, String album, String artist) {
        this.id = id;
        this.album = album;
        this.artist = artist;
    }

    public Long getId() {
        return id;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }
}
