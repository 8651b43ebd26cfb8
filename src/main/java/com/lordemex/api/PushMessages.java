/*
 * Jackson holder that wraps the preference list. The list stays null when the key is missing, and
 * unknown keys are skipped at this level and in each entry.
 */
package com.lordemex.api;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The push message preferences of this phone, JSON {"pushMessages":[{"type","visibility"}]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushMessages {

    private List<PushMessage> pushMessages;

    public PushMessages() {
    }

    public List<PushMessage> getPushMessages() {
        return pushMessages;
    }

    public void setPushMessages(List<PushMessage> pushMessages) {
        this.pushMessages = pushMessages;
    }
}
