/*
 * Takes a snapshot of a Resident's fields at construction and offers them only through getters,
 * which an ObjectMapper turns into the JSON keys userName through keyFobId. Later changes to the
 * Resident do not reach an existing body, and no resident id is sent.
 */
package com.lordemex.api;

import com.lordemex.residents.Resident;

/**
 * Body of a new resident: every field the edit screen fills in; the server gives the id.
 * Written with a plain ObjectMapper, so the JSON keys are the getter names.
 */
public class ResidentAddDto {

    private String userName;
    private String password;
    private String pinCode;
    private int title;
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String mobileNumber;
    private String imgUrl;
    private String secretQuestion;
    private String secretAnswer;
    private String keyFobId;

    /**
     * A null resident throws NullPointerException here, before any field is set.
     */
    public ResidentAddDto(Resident resident) {
        this.userName = resident.getUserName();
        // Copied as the Resident returns it, with no check or change.
        this.password = resident.getPassword();
        this.pinCode = resident.getPinCode();
        // title is an int, so it goes out as a JSON number, not as text.
        this.title = resident.getTitle();
        this.firstName = resident.getFirstName();
        this.lastName = resident.getLastName();
        this.emailAddress = resident.getEmailAddress();
        this.mobileNumber = resident.getMobileNumber();
        this.imgUrl = resident.getImgUrl();
        this.secretQuestion = resident.getSecretQuestion();
        this.secretAnswer = resident.getSecretAnswer();
        this.keyFobId = resident.getKeyFobId();
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getPinCode() {
        return pinCode;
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

    public String getSecretQuestion() {
        return secretQuestion;
    }

    public String getSecretAnswer() {
        return secretAnswer;
    }

    /**
     * The getters alone define the body, so removing or renaming a getter removes or renames its
     * key.
     */
    public String getKeyFobId() {
        return keyFobId;
    }
}
