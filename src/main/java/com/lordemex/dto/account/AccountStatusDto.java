/*
 * Carries an account's freemium flag and expiration date as a bean that Jackson can map from JSON
 * and Java can serialize; unknown JSON properties are skipped instead of failing the mapping.
 */
package com.lordemex.dto.account;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountStatusDto implements Serializable {
    
	/**
	 * Fixed stream version; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 2922935376243894339L;
	
	private boolean isFreemium;
    /**
     * Kept as text exactly as received; no date parsing or validation happens here.
     */
    private String expirationDate;

    /**
     * The no-argument constructor lets Jackson create the bean before it fills it through the
     * setters.
     */
    public AccountStatusDto(){
    }

    public AccountStatusDto(boolean isFreemium, String expirationDate) {
        this.isFreemium = isFreemium;
        this.expirationDate = expirationDate;
    }

    public boolean isFreemium() {
        return isFreemium;
    }

    public void setFreemium(boolean freemium) {
        isFreemium = freemium;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    @Override
    public String toString() {
        return "AccountStatusDto{" +
                "isFreemium=" + isFreemium +
                ", expirationDate='" + expirationDate + '\'' +
                '}';
    }

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
