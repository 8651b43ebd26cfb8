/*
 * Serializable Jackson bean describing one phone for push registration; the strings and the OsType
 * value are null until set, and toString prints all four fields.
 */
package com.lordemex.dto.push;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A phone registered for push messages: its messaging token, locale, OS and model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushClientDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clientId;
    private String locale;
    private OsType osType;
    private String deviceModel;

    public PushClientDTO() {
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public OsType getOsType() {
        return osType;
    }

    public void setOsType(OsType osType) {
        this.osType = osType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public String toString() {
        // The string fields are wrapped in single quotes but osType is not, so a null clientId
        // prints as 'null' while a null osType prints as bare null.
        return "PushClientDTO{" +
                "clientId='" + clientId + '\'' +
                ", locale='" + locale + '\'' +
                ", osType=" + osType +
                ", deviceModel='" + deviceModel + '\'' +
                '}';
    }
}
