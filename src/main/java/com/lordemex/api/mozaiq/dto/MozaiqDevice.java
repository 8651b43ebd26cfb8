/*
 * Jackson holder of one device with its feature list, plus a selection flag that device lists
 * toggle on the phone; unknown keys are skipped.
 */
package com.lordemex.api.mozaiq.dto;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A device known to Mozaiq: id, title, label, whether it is online and its features.
 * The selected flag is kept on the phone only, for the light list screens.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MozaiqDevice {

    private String id;
    private String title;
    private String label;
    /**
     * False when the key is missing, so a device without it reads as offline.
     */
    private boolean online;
    /**
     * Null when the key is missing, so callers that iterate it must check first.
     */
    private List<MozaiqFeature> features;
    /**
     * Left out of JSON in both directions, so a freshly parsed device is always unselected and the
     * flag is never written out.
     */
    @JsonIgnore
    private boolean selected;

    public MozaiqDevice() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public List<MozaiqFeature> getFeatures() {
        return features;
    }

    public void setFeatures(List<MozaiqFeature> features) {
        this.features = features;
    }

    @JsonIgnore
    public boolean isSelected() {
        return selected;
    }

    @JsonIgnore
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void toggleSelected() {
        selected = !selected;
    }
}
