/*
 * Result of a resident edit call that Gson or Jackson can read, since each field carries both
 * libraries' annotations for the same JSON key. It holds a success flag, a reason string and the
 * returned Resident. The string constants are static, so neither library reads or writes them as
 * part of the JSON.
 */
package com.lordemex.api;

import com.lordemex.residents.Resident;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Jackson skips JSON keys that have no matching property instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResidentEditResponse {

    public static final transient String BAD_USERNAME = "badUsername";
    public static final transient String BAD_PASSWORD = "badPassword";
    public static final transient String CPG_UNREACHABLE = "cpgUnreachable";
    public static final transient String MAX_RESIDENTS_EXCEEDED = "maxResidentsExceeded";
    public static final transient String DUPLICATE_PINCODE = "duplicatePincode";
    public static final transient String DUPLICATE_EMAIL = "duplicateEmailAddress";
    public static final transient String DUPLICATE_USER_NAME = "duplicateUserName";
    public static final transient String CANNOT_EDIT_RESIDENT = "cannotEditResident";
    public static final transient String UNKNOWN = "unknownError";

    @Expose
    @org.codehaus.jackson.annotate.JsonProperty("reason")
    @SerializedName("reason")
    private String reason;
    @Expose
    @org.codehaus.jackson.annotate.JsonProperty("resident")
    @SerializedName("resident")
    private Resident resident;
    /**
     * Primitive, so a response without a "success" key reads as false.
     */
    @Expose
    @org.codehaus.jackson.annotate.JsonProperty("success")
    @SerializedName("success")
    private boolean success;

    /**
     * @return The reason
     */
    public String getReason() {
        return reason;
    }

    /**
     * @param reason The reason
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * @return The resident
     */
    public Resident getResident() {
        return resident;
    }

    /**
     * @param resident The resident
     */
    public void setResident(Resident resident) {
        this.resident = resident;
    }

    /**
     * @return The success
     */
    public boolean isSuccessful() {
        return success;
    }

    /**
     * @param success The success
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

}
