/*
 * Wraps the list of contact persons that Gson and Jackson map to JSON under "contactPersons".
 * Jackson skips unknown keys, and clone returns a deep copy.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactPersons implements Cloneable {

    @Expose
    @SerializedName("contactPersons")
    @JsonProperty("contactPersons")
    private List<ContactPerson> contactPersons;

    public ContactPersons() {

    }

    public ContactPersons(List<ContactPerson> contactPersons) {
        this.contactPersons = contactPersons;
    }

    public List<ContactPerson> getContactPersons() {
        return contactPersons;
    }

    public void setContactPersons(List<ContactPerson> contactPersons) {
        this.contactPersons = contactPersons;
    }

    @Override
    public String toString() {
        return "ContactPersons{" +
                "contactPersons=" + contactPersons +
                '}';
    }

    @Override
    public ContactPersons clone() {
        ContactPersons contactPersons = new ContactPersons();
        // The list must be set before cloning: a ContactPersons built with the no-argument
        // constructor and never given a list throws NullPointerException here.
        List<ContactPerson> clonedContactPersons = new ArrayList<ContactPerson>(getContactPersons().size());
        for (ContactPerson contactPerson : getContactPersons())
        {
            // Each entry is cloned, so edits to the copy's entries do not reach the originals.
            clonedContactPersons.add(contactPerson.clone());
        }
        contactPersons.setContactPersons(clonedContactPersons);
        return contactPersons;
    }

}
