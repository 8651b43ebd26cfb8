/*
 * Jackson wrapper for the resident list; the field starts as an empty ArrayList, so
 * getResidentList is non-null unless the JSON holds null for the key or null is passed to the
 * setter.
 */
package com.lordemex.residents;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper of the resident lists (resident/basic and resident/auth): {"residentList":[...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Residents {

    private List<Resident> residentList = new ArrayList<>();

    public Residents() {

    }

    public List<Resident> getResidentList() {
        return residentList;
    }

    public void setResidentList(List<Resident> residentList) {
        this.residentList = residentList;
    }
}
