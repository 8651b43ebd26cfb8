/*
 * Holds one rule's home id, two string lists and a rule key, and maps that key to a display name
 * through Android string resources; Jackson can read and write it while skipping the ruleName
 * property, and Java serialization also works on it.
 */
package com.lordemex.api;

import android.content.Context;

import com.phonegap.lordemex.R;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Jackson skips the ruleName getter/setter pair, so the rule key is neither written nor read from
 * JSON, and unknown JSON fields are dropped instead of failing.
 */
@JsonIgnoreProperties(value = {"ruleName"}, ignoreUnknown = true)
public class TriggiToonRule implements Serializable {

    private String homeId;
    private List<String> enecoToonEndpoints;
    private List<String> enecoToonUnitIds;
    private String mRuleName;

    // No-argument constructor that Jackson uses to create the object before calling the setters.
    public TriggiToonRule() {
    }

    public TriggiToonRule(String homeId,
                          List<String> enecoToonEndpoints,
                          List<String> enecoToonUnitIds,
                          String ruleName) {
        this.homeId = homeId;
        this.enecoToonEndpoints = enecoToonEndpoints;
        this.enecoToonUnitIds = enecoToonUnitIds;
        this.mRuleName = ruleName;
    }

    // Returns a resource string for each of the three known keys; a null key or any other key
    // gives the literal "Unknown", which is not localized.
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
        }
        return "Unknown";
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
        this.mRuleName = ruleName;
    }

}
