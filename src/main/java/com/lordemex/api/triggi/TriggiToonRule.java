/*
 * Holds a Toon rule's home id, endpoint list, unit id list and rule name, and turns the rule name
 * into a display label. Jackson maps the first three fields. The name is excluded from mapping, so
 * it is supplied through the constructor or setRuleName.
 */
package com.lordemex.api.triggi;

import android.content.Context;

import com.phonegap.lordemex.R;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Besides skipping unknown properties, Jackson ignores the listed ruleName property, so the name
 * never comes from JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true, value = {"ruleName"})
public class TriggiToonRule implements Serializable {
    private String homeId;
    private List<String> enecoToonEndpoints;
    private List<String> enecoToonUnitIds;
    private String mRuleName;

    public TriggiToonRule() {}

    public TriggiToonRule(String homeId, List<String> enecoToonEndpoints, List<String> enecoToonUnitIds, String ruleName) {
        this.homeId = homeId;
        this.enecoToonEndpoints = enecoToonEndpoints;
        this.enecoToonUnitIds = enecoToonUnitIds;
        mRuleName = ruleName;
    }

    // The null check is needed because a switch on a null String throws NullPointerException. For
    // example, "lordemex_toon_home" resolves to the eneco_rule_home_name resource in the context's
    // locale. Any name not listed gets the literal "Unknown", which is not localized.
    public String getLocalizedName(Context context) {
        if (mRuleName == null) {
            return "Unknown";
        }
        switch (mRuleName) {
            case "lordemex_toon_away":
                return context.getString(R.string.eneco_rule_away_name);
            case "lordemex_toon_home":
                return context.getString(R.string.eneco_rule_home_name);
            case "lordemex_toon_asleep":
                return context.getString(R.string.eneco_rule_asleep_name);
            default:
                return "Unknown";
        }
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public List<String> getEnecoToonEndpoints() {
        return enecoToonEndpoints;
    }

    public void setEnecoToonEndpoints(List<String> enecoToonEndpoints) {
        this.enecoToonEndpoints = enecoToonEndpoints;
    }

    public List<String> getEnecoToonUnitIds() {
        return enecoToonUnitIds;
    }

    public void setEnecoToonUnitIds(List<String> enecoToonUnitIds) {
        this.enecoToonUnitIds = enecoToonUnitIds;
    }

    public String getRuleName() {
        return mRuleName;
    }

    public void setRuleName(String ruleName) {
        mRuleName = ruleName;
    }
}
