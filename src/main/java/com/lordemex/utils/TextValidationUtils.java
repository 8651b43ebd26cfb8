/*
 * Static checks on EditText input. When a check fails, it puts an error from string resources on
 * the failing field and returns false. When it passes, it clears that field's error and returns
 * true.
 */
package com.lordemex.utils;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import com.phonegap.lordemex.R;

public class TextValidationUtils {
    public static boolean isValidField(EditText field) {
        if (isEmpty(field)) {
            field.setError(field.getContext().getString(R.string
                    .resident_edit_empty_err));
            return false;
        }

        field.setError(null);
        return true;
    }

    public static boolean isValidPass(EditText pass1, EditText pass2) {
        // The comparison is exact and case-sensitive, with no trimming, and the error shows only
        // on the second field.
        if (!pass1.getText().toString().equals(pass2.getText().toString())) {
            pass2.setError(pass1.getContext().getString(R.string.resident_edit_pass_err));
            return false;
        }
        pass2.setError(null);
        return true;
    }

    public static boolean isValidEmail(EditText field) {
        if (!Patterns.EMAIL_ADDRESS.matcher(field.getText()).matches()) {
            field.setError(field.getContext().getString(R.string.resident_edit_email_err));

            return false;
        }

        field.setError(null);
        return true;
    }

    public static boolean isEmpty(EditText field) {
        // Trimming first means a field holding only spaces counts as empty, so isValidField
        // rejects it.
        return TextUtils.isEmpty(field.getText().toString().trim());
    }
}
