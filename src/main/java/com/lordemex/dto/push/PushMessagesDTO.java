/*
 * Serializable wrapper around a list of PushMessageDTO items, exposed as the pushMessages
 * property.
 */
package com.lordemex.dto.push;

import java.io.Serializable;
import java.util.List;

/**
 * Unlike the other wrappers here it has no ignoreUnknown annotation, so unknown JSON properties
 * are handled by the mapper's own setting.
 */
public class PushMessagesDTO implements Serializable {

    private static final long serialVersionUID = 4500680955675355767L;

    private List<PushMessageDTO> pushMessages;

    /**
     * Stores the given list reference without copying it.
     */
    public PushMessagesDTO(List<PushMessageDTO> pushMessages) {
        this.pushMessages = pushMessages;
    }

    public PushMessagesDTO() {
    }

    public List<PushMessageDTO> getPushMessages() {
        return pushMessages;
    }

    public void setPushMessages(List<PushMessageDTO> pushMessages) {
        this.pushMessages = pushMessages;
    }

    @Override
    public String toString() {
        return "PushMessagesDTO{" +
                "pushMessages=" + pushMessages +
                '}';
    }
}
