/*
 * Stand-in for Firebase Auth's AuthResult: the signed-in e-mail.
 */
package com.google.firebase.auth;

public class AuthResult {

    private final String email;

    AuthResult(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
