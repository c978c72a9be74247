/*
 * Holds one song read from the media library, as fields set once by the constructor and read
 * through getters. Equality and hashing use only the id, so list lookups such as contains,
 * containsAll and remove match a song by its id whatever its other fields hold.
 */
package com.valletra.xcel;

/**
 * One song of the device library. Two instances are equal when they have the same id.
 */
public class Audio {

    private Long id;
    private String title;
    private String artist;
    private String album;
    private Long album_id;
    private Long duration;
    private String path;
    private Long size;

    public Audio(Long id, String title, String artist, String album, Long album_id, Long duration, String path, Long size) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.album_id = album_id;
        this.duration = duration;
        this.path = path;
        this.size = size;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public Long getAlbum_id() {
        return album_id;
    }

    public Long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public Long getSize() {
        return size;
    }

    /**
     * Two songs whose ids are both null also count as equal, since Objects.equals(null, null) is
     * true; hashCode below agrees by returning 0 for a null id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Audio && java.util.Objects.equals(id, ((Audio) o).id);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(id);
    }
}
