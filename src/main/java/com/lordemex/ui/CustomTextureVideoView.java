/*
 * Video view that remembers the source it was last given as a path string, and keeps a prepared
 * flag that callers set and read themselves.
 */
package com.lordemex.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.sprylab.android.widget.TextureVideoView;

import java.util.Map;

public class CustomTextureVideoView extends TextureVideoView{

    String videoPath;
    boolean isPrepared;

    public CustomTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextureVideoView(Context context) {
        super(context);
    }

    public CustomTextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        // Assigned after the super call, so the string given here is what getVideoPath returns,
        // whatever the superclass does internally.
        videoPath = path;
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        super.setVideoURI(uri, headers);
        videoPath = uri.getPath();
    }

    public void setIsPrepared(boolean prepared) {
        isPrepared = prepared;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
