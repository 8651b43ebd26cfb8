/*
 * Stand-in for Firebase Auth's AuthResult: the result of a sign-in, of which the app reads nothing.
 */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
