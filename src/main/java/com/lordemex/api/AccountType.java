/*
 * Jackson holder for the logged-in account's kind; the value is 0 when the JSON lacks the key, and
 * 0 matches no kind named here.
 */
package com.lordemex.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Kind of account that logged in, JSON {"accountType":1}. 1 is a resident account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountType {

    private int accountType;

    public AccountType() {
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }
}
