/*
 * Static checks on EditText contents for the app's forms, plus an InputFilter factory. Each check
 * returns false on failure and shows the reason by setting an error text from string resources on
 * the offending field. Most checks clear that field's error when they pass. The filter runs on
 * every insertion: it drops inserted text that holds any forbidden character and shows a Toast.
 */
package com.lordemex.resources;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.phonegap.lordemex.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    /**
     * containsForbidden tests each inserted character with indexOf against this set; the doubled
     * escape in the literal puts the backslash character in the set.
     */
    private static String forbiddenChars = "()~#@*+%{}<>[]\u00F7,\u02D9\u00B0\u00A8\u00A7\u00A4\u02D8^\u00D7$=|\u02DB\u1806\\\\";

    public static boolean checkNotEmpty(EditText field) {
        if (isEmpty(field)) {
            field.setError(field.getContext().getString(R.string.resident_edit_empty_err));
            return false;
        }

        field.setError(null);
        return true;
    }

    public static boolean checkFieldFilled(EditText field, boolean showError) {
        // Text equal to the security_question_bullets resource also counts as not filled. With
        // showError false, a caller can test the field without marking it.
        if (isEmpty(field) || field.getText().toString().equals(field.getContext().getString(R.string.security_question_bullets))) {
            if (showError) {
                field.setError(field.getContext().getString(R.string.resident_edit_empty_err));
            }
            return false;
        }

        field.setError(null);
        return true;
    }

    public static boolean checkPasswordsMatch(EditText password, EditText confirmPassword) {
        if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
            confirmPassword.setError(password.getContext().getString(R.string.resident_edit_pass_err));
            return false;
        }

        confirmPassword.setError(null);
        return true;
    }

    public static boolean checkEmailMatch(EditText email, EditText confirmEmail) {
        // An empty email passes the format test and then needs only to equal the confirmation. A
        // format error is set on email; a mismatch error is set on confirmEmail.
        if (email.getText().toString().length() > 0 && !android.util.Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
            email.setError(email.getContext().getString(R.string.resident_edit_email_err));
            return false;
        }

        if (!email.getText().toString().equals(confirmEmail.getText().toString())) {
            confirmEmail.setError(email.getContext().getString(R.string.resident_edit_email_match_err));
            return false;
        }

        email.setError(null);
        return true;
    }

    public static boolean isEmpty(EditText field) {
        // Trims first, so a field holding only spaces counts as empty.
        return TextUtils.isEmpty(field.getText().toString().trim());
    }

    public static boolean checkPin(EditText pin) {
        // Checks the exact length only, so "abcd" passes as well as "1234".
        if (pin.getText().toString().length() != 4) {
            pin.setError(pin.getContext().getString(R.string.resident_error_invalid_pin));
            return false;
        }

        pin.setError(null);
        return true;
    }

    public static boolean checkPassword(EditText password) {
        String passString = password.getText().toString();
        // Needs at least 6 characters with an ASCII letter and a digit: "abc12" fails on length,
        // "abcdefg" fails for lacking a digit, and "abc123" passes.
        if (passString.length() <= 5 || !containsDigitAndLetter(passString)) {
            password.setError(password.getContext().getString(R.string.resident_error_bad_password));
            return false;
        }

        password.setError(null);
        return true;
    }

    private static boolean containsDigitAndLetter(String passString) {
        return passString.matches(".*[0-9].*") && passString.matches(".*[a-zA-Z].*");
    }

    private static boolean containsForbidden(CharSequence source, int start, int end) {
        // Scans only source[start, end), the text being inserted, so characters already in dest
        // are not rechecked.
        for (int i = start; i < end; i++) {
            if (forbiddenChars.indexOf(source.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkPhone(EditText phone) {
        Matcher phoneMatch = android.util.Patterns.PHONE.matcher(phone.getText().toString());
        // An empty field passes; any other text must match Android's PHONE pattern as a whole.
        if (phone.length() > 0 && !phoneMatch.matches()) {
            phone.setError(phone.getContext().getString(R.string.resident_edit_phone_err));
            return false;
        }

        return true;
    }

    public static boolean checkUsername(EditText username) {
        // Six or more ASCII letters and digits only: "user_1" fails on the underscore, and "abc12"
        // fails on length.
        Pattern p = Pattern.compile("^[a-zA-Z0-9]{6,}$");
        Matcher m = p.matcher(username.getText().toString());
        if (!m.matches()) {
            username.setError(username.getContext().getString(R.string.resident_error_bad_username));
            return false;
        }

        return true;
    }

    public static InputFilter createCharFilter(final Context context, final int stringMessageId) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rejects when any inserted character is found inside forbiddenChars, so both a
                // single typed "#" and pasted "a#" are blocked.
                if (source != null && containsForbidden(source, start, end)) {
                    Toast.makeText(context, stringMessageId, Toast.LENGTH_SHORT).show();
                    // Per the InputFilter contract, returning "" drops the whole inserted chunk,
                    // so pasting "ab#cd" inserts nothing rather than "abcd".
                    return "";
                }
                // null keeps the insertion unchanged.
                return null;
            }
        };
    }

}
