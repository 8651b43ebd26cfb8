/*
 * Carries a confidence value for Gson to serialize, and maps it to and from ten levels, each tied
 * to a label resource. The numbers fall as the levels rise: FIRST holds 9 and TENTH holds 0.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.phonegap.lordemex.R;

public class CameraConfidenceLevelRequestDTO {

    public enum Level {
        FIRST(R.string.confidence_level_1_label, 9),
        SECOND(R.string.confidence_level_2_label, 8),
        THIRD(R.string.confidence_level_3_label, 7),
        FORTH(R.string.confidence_level_4_label, 6),
        FIFTH(R.string.confidence_level_5_label, 5),
        SIXTH(R.string.confidence_level_6_label, 4),
        SEVENTH(R.string.confidence_level_7_label, 3),
        EIGHTH(R.string.confidence_level_8_label, 2),
        NINTH(R.string.confidence_level_9_label, 1),
        TENTH(R.string.confidence_level_10_label, 0);

        private int hintStringRes;
        private int precentage;

        Level(int hintStringRes, int precentage) {
            this.hintStringRes = hintStringRes;
            this.precentage = precentage;
        }

        public int getHintStringRes() {
            return hintStringRes;
        }

        public int getPrecentage() {
            return precentage;
        }

        /**
         * Linear search over the ten constants. A value outside 0 to 9 matches none and falls back
         * to FIRST: 7 gives THIRD, but 12 or -1 gives FIRST.
         */
        public static Level toLevel(int precentage) {
            for (Level level : Level.values()) {
                if (level.precentage == precentage) {
                    return level;
                }
            }
            return Level.FIRST;
        }

        /**
         * Returns the value of the constant whose value equals the given level's. No two constants
         * share a value, so this is the level's own value; for example, FIFTH gives 5. A null
         * level throws NullPointerException.
         */
        public static int toPrecentage(Level level) {
            for (Level l : Level.values()) {
                if (l.precentage == level.precentage) {
                    return l.getPrecentage();
                }
            }
            return Level.FIRST.getPrecentage();
        }
    }

    /**
     * The JSON key is spelled "precentage" as written. Renaming the annotation changes the
     * serialized key.
     */
    @SerializedName("precentage")
    @Expose
    private int precentage;

    public CameraConfidenceLevelRequestDTO() {
    }

    public CameraConfidenceLevelRequestDTO(int precentage) {
        this.precentage = precentage;
    }

    public int getPrecentage() {
        return precentage;
    }

    public void setPrecentage(int precentage) {
        this.precentage = precentage;
    }
}
