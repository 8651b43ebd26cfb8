/*
 * Takes a snapshot of the Resident's id, title, names, contact data and image address at
 * construction and exposes them only through getters, which an ObjectMapper turns into keys. Login
 * data such as the user name, password and PIN is left out.
 */
package com.lordemex.api;

import com.lordemex.residents.Resident;

/**
 * Body of a resident's basic details update: names, title and contact data.
 * Written with a plain ObjectMapper, so the JSON keys are the getter names.
 */
public class ResidentBasicDto {

    private int residentId;
    private int title;
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String mobileNumber;
    private String imgUrl;

    public ResidentBasicDto(Resident resident) {
        // A null resident throws NullPointerException here.
        this.residentId = resident.getResidentId();
        this.title = resident.getTitle();
        this.firstName = resident.getFirstName();
        this.lastName = resident.getLastName();
        this.emailAddress = resident.getEmailAddress();
        this.mobileNumber = resident.getMobileNumber();
        this.imgUrl = resident.getImgUrl();
    }

    /**
     * Both residentId and title are ints, so they go out as JSON numbers.
     */
    public int getResidentId() {
        return residentId;
    }

    public int getTitle() {
        return title;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
