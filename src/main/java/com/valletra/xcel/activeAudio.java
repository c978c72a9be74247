/*
 * Carries the now-playing song through Parcels. writeToParcel and the private constructor handle
 * the same six fields in the same order, and CREATOR rebuilds an instance from a Parcel. The Long
 * fields go through writeValue and readValue, which record a type tag, so a null id, album id or
 * duration comes back as null rather than failing.
 */
package com.valletra.xcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The song now playing, passed between the service and the screens. Any field can be null.
 */
public class activeAudio implements Parcelable {

    public Long id;
    public String path;
    public String title;
    public String artist;
    public Long album_id;
    public Long duration;

    public activeAudio() {
    }

    private activeAudio(Parcel in) {
        // Reads must follow the write order exactly; swapping two lines would put values in the
        // wrong fields or misread the stream.
        id = (Long) in.readValue(null);
        path = in.readString();
        title = in.readString();
        artist = in.readString();
        album_id = (Long) in.readValue(null);
        duration = (Long) in.readValue(null);
    }

    public static final Creator<activeAudio> CREATOR = new Creator<activeAudio>() {
        @Override
        public activeAudio createFromParcel(Parcel in) {
            return new activeAudio(in);
        }

        @Override
        public activeAudio[] newArray(int size) {
            return new activeAudio[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeValue(album_id);
        dest.writeValue(duration);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum_id(Long album_id) {
        this.album_id = album_id;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
