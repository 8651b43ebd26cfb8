/*
 * Wraps a list of PushClientDTO entries as one serializable object, so it reads and writes as a
 * JSON object with a single pushClientDTOList property.
 */
package com.lordemex.dto.push;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown properties in the JSON are skipped. A missing list leaves the field null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushClients implements Serializable{

    private static final long serialVersionUID = -8535731201196179863L;

    private List<PushClientDTO> pushClientDTOList;

    public PushClients() {
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through this object.
     */
    public PushClients(List<PushClientDTO> pushClientDTOList) {
        this.pushClientDTOList = pushClientDTOList;
    }

    public List<PushClientDTO> getPushClientDTOList() {
        return pushClientDTOList;
    }

    public void setPushClientDTOList(List<PushClientDTO> pushClientDTOList) {
        this.pushClientDTOList = pushClientDTOList;
    }

    @Override
    public String toString() {
        return "PushClients{" +
                "pushClientDTOList=" + pushClientDTOList +
                '}';
    }
}
