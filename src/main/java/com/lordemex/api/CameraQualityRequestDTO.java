/*
 * Carries a resolution string for Gson to serialize, and maps it to and from two choices, each
 * with a label resource. HIGH stands for "1920x1080" with the resolution_high label, and LOW for
 * "1280x720" with resolution_medium.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.phonegap.lordemex.R;

public class CameraQualityRequestDTO {

    public enum Resolution {
        HIGH(R.string.resolution_high, "1920x1080"),
        LOW(R.string.resolution_medium, "1280x720");

        private int hintStringRes;
        private String quality;

        Resolution(int hintStringRes, String quality) {
            this.hintStringRes = hintStringRes;
            this.quality = quality;
        }

        public int getHintStringRes() {
            return hintStringRes;
        }

        public String getQuality() {
            return quality;
        }

        /**
         * Uses an exact string match. A null or any other string, such as "640x480", falls back to
         * HIGH, while "1280x720" gives LOW.
         */
        public static Resolution toResolution(String quality) {
            for (Resolution resolution : Resolution.values()) {
                if (resolution.quality.equals(quality)) {
                    return resolution;
                }
            }
            return Resolution.HIGH;
        }

        /**
         * Returns the quality string of the given constant; for example, LOW gives "1280x720". A
         * null argument throws NullPointerException.
         */
        public static String toQuality(Resolution resolution) {
            for (Resolution r : Resolution.values()) {
                if (r.quality.equals(resolution.quality)) {
                    return r.getQuality();
                }
            }
            return Resolution.HIGH.getQuality();
        }
    }

    /**
     * Serialized under the key "resolution" as a raw string, such as one returned by
     * Resolution.toQuality.
     */
    @SerializedName("resolution")
    @Expose
    private String resolution;

    public CameraQualityRequestDTO() {
    }

    public CameraQualityRequestDTO(String resolution) {
        this.resolution = resolution;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
