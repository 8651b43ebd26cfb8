/*
 * Exposes the custom views' attribute id arrays from R under two nested holder classes, so view
 * code reads them through these names.
 */
package com.lordemex;

import com.phonegap.lordemex.R;

/**
 * Attribute sets of the app's custom views (declared in res/values/attrs.xml). The views read them
 * by index: index i is the i-th attribute of the set in ascending id order.
 */
public final class Styleables {

    private Styleables() {
    }

    public static final class ControlPanelStyleable {
        /**
         * Each field holds the same array object as its R field, not a copy, so changing an
         * element here changes it there too.
         */
        public static final int[] PinPadView = R.styleable.PinPadView;
        public static final int[] FingerprintView = R.styleable.FingerprintView;
        public static final int[] AnalyticsButton = R.styleable.AnalyticsButton;
        public static final int[] EnecoToonRuleView = R.styleable.EnecoToonRuleView;
        public static final int[] MotionDetectionControlsView = R.styleable.MotionDetectionControlsView;
        public static final int[] LordemexRecordButton = R.styleable.LordemexRecordButton;
    }

    public static final class Styleable {
        public static final int[] LordemexVideoControlPanel = R.styleable.LordemexVideoControlPanel;
    }
}
