/*
 * Jackson bean for one rule: a name string and a nested TriggiRuleParams object that Jackson
 * builds from the params key; unknown keys are skipped and absent keys stay null.
 */
package com.lordemex.api.triggi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One Triggi rule ("triggset") of the account: its name (e.g. "lordemex_alarm") and its params.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiRule {

    private String name;
    private TriggiRuleParams params;

    public TriggiRule() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TriggiRuleParams getParams() {
        return params;
    }

    public void setParams(TriggiRuleParams params) {
        this.params = params;
    }
}
