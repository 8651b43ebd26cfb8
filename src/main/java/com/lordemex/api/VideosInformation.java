/*
 * Wraps the list of BasicVideoInformation items parsed from JSON. It can also be passed as a
 * Parcel, using writeList and readList.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * JSON keys other than videos are ignored during parsing.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class VideosInformation implements Parcelable {

    private List<BasicVideoInformation> videos;

    public VideosInformation() {
    }

    public VideosInformation(List<BasicVideoInformation> videos) {
        this.videos = videos;
    }

    public List<BasicVideoInformation> getVideos() {
        return videos;
    }

    public void setVideos(List<BasicVideoInformation> videos) {
        this.videos = videos;
    }

    @Override
    public String toString() {
        return "VideosInformation{" +
                "videos=" + videos +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element by its runtime type, so elements must be types a Parcel
        // can write.
        dest.writeList(this.videos);
    }

    protected VideosInformation(Parcel in) {
        // A fresh ArrayList is filled here, so after unparcelling videos is never null and is not
        // the sender's list object.
        this.videos = new ArrayList<BasicVideoInformation>();
        // Passes BasicVideoInformation's class loader so the elements can be recreated.
        in.readList(this.videos, BasicVideoInformation.class.getClassLoader());
    }

    public static final Creator<VideosInformation> CREATOR = new Creator<VideosInformation>() {
        @Override
        public VideosInformation createFromParcel(Parcel source) {
            return new VideosInformation(source);
        }

        @Override
        public VideosInformation[] newArray(int size) {
            return new VideosInformation[size];
        }
    };
}
