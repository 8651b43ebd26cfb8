/*
 * Jackson target for the accessory list; the list is null when the JSON lacks the accessories key,
 * and any other key is ignored.
 */
package com.lordemex.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Wrapper for the server's accessory list, JSON {"accessories":[...]}.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Accessories {

    private List<Accessory> accessories;

    public Accessories() {
    }

    public List<Accessory> getAccessories() {
        return accessories;
    }

    public void setAccessories(List<Accessory> accessories) {
        this.accessories = accessories;
    }
}
