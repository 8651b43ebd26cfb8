/*
 * Collects static Android helpers that screens call directly: unit and screen-size conversions,
 * form-field error handling, locale switching, keyboard, network and logout helpers, colour
 * blending, and a rating flow. The rating flow is a chain: checkRatingPrompt counts calls in
 * application storage and, at the threshold, calls signInAndShowRating. That signs in to Firebase,
 * then saveRatingToFirestore writes a rating document, and its success listener calls
 * requestAppReview to launch the Play in-app review. The only shared mutable state is the cached
 * screen width, which is computed once and reused for the rest of the process.
 */
package com.lordemex;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.login.LoginActivity;
import com.lordemex.residents.Resident;
import com.lordemex.resources.DeviceResources;
import com.lordemex.resources.LordemexDateFormatter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.pedro.vlc.R;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class AppUtils {
    private static final Pattern invalidCharsPattern = Pattern.compile("[()~#@*+%{}<>\\[\\]\\\"]");
    private static final CharsetEncoder latin2Encoder = Charset.forName("ISO-8859-2").newEncoder();

    /**
     * Returns 0 for a null context. Adding 0.5 before the int cast rounds to the nearest pixel,
     * e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, int dp) {
        if (context == null) {
            timber.log.Timber.d("dpInPx: context is null");
            return 0;
        }
        Resources r = context.getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Unlike dpToPx this truncates, so 28 px at density 2.75 gives 10.18, which becomes 10; a
     * round trip may not return the starting value. Returns 0 for a null context.
     */
    public static int pxToDp(Context context, int px) {
        if (context == null) {
            timber.log.Timber.d("pxInDp: context is null");
            return 0;
        }
        Resources r = context.getResources();
        return (int) (px / r.getDisplayMetrics().density);
    }

    /**
     * The context is cast to Activity inside the listener, so callers must pass an Activity or the
     * cast fails when the review info arrives. The review flow's own completion result is
     * discarded through ignoreTask.
     */
    public static void requestAppReview(final Context context){
        final ReviewManager reviewManager = LordemexApplication.getInstance().getReviewManager();
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = reviewManager.launchReviewFlow((Activity) context, reviewInfo);
                flow.addOnCompleteListener(AppUtils::ignoreTask);
            } else {
                ReviewException reviewErrorCode = (ReviewException) task.getException();
                reviewErrorCode.getErrorCode();
                // The review flow request failed; the error code is read but not used.
            }
        });
    }

    private static void ignoreTask(@SuppressWarnings("unused") Task<Void> t) {
    }

    /**
     * Each call while rating is allowed bumps the stored counter for the given key: 0 to 1, then 1
     * to 2, and the third call finds 2, resets it to 0 and starts the sign-in. Rating is allowed
     * when no version has been recorded yet, or when isVersionNewer reports the hard-coded current
     * version as newer. Any exception is swallowed, so a storage failure just skips the prompt.
     */
    public static void checkRatingPrompt(Activity act, String alarmStatusRating) {
        try {
            final int PROMPT_THRESHOLD = 2;
            int alarmStatusCounter = LordemexApplication.getInstance().getInt(alarmStatusRating);
            String currentVersion = "2.16.3";
            String lastRatingVersion = LordemexApplication.getInstance().getString("ALARM_STATUS_RATING_LAST_VERSION");
            boolean canAskForRating = false;
            if(TextUtils.isEmpty(lastRatingVersion)) {
                canAskForRating = true;
            } else {
                canAskForRating = isVersionNewer(currentVersion.split("\\."), lastRatingVersion.split("\\."));
            }
            if (canAskForRating) {
                if (alarmStatusCounter == PROMPT_THRESHOLD) {
                    LordemexApplication.getInstance().putInt(alarmStatusRating, 0);
                    // Recording the same version that is compared against makes isVersionNewer
                    // return false on later calls, so the counter stops moving and no further
                    // prompt happens until currentVersion changes.
                    LordemexApplication.getInstance().putString("ALARM_STATUS_RATING_LAST_VERSION", "2.16.3");
                    signInAndShowRating(act);
                } else {
                    LordemexApplication.getInstance().putInt(alarmStatusRating, alarmStatusCounter + 1);
                }
            }
        } catch (Exception e){
        }
    }

    /**
     * The rating document is written only after the Firebase sign-in succeeds with a fixed
     * account; a failed sign-in ends the chain without logging.
     */
    private static void signInAndShowRating(Activity act) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithEmailAndPassword("rating.user@mail.example", "rating.user@mail.example")
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {

                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            saveRatingToFirestore(act);
                        }
                    }
                });
    }

    /**
     * Gson returns null when the stored user string is null or empty, which saveRatingToFirestore
     * checks for.
     */
    private static Resident getCurrentResident(Activity act) {
        return new Gson().fromJson(QueryPreferences.getCurrentUser(act), Resident.class);
    }

    /**
     * userId and homeId are added only when a resident could be read, so documents may lack those
     * keys. The target collection name comes from DeviceResources, and only a successful write
     * goes on to requestAppReview; a failed write is just logged.
     */
    private static void saveRatingToFirestore(Activity act) {
        String currentDateTime = LordemexDateFormatter.getCurrentDateTime();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        Map<String, Object> rating = new HashMap<>();
        rating.put("currentDate", currentDateTime);
        rating.put("brandName", act.getString(R.string.app_name));
        rating.put("platformAndVersion", "android-" + LordemexRestClient.getVersionName(act));
        Resident resident = getCurrentResident(act);
        if(resident != null){
            rating.put("userId", resident.getResidentId());
            rating.put("homeId", QueryPreferences.getStoredHomeId(act));
        }

        firestore.collection(DeviceResources.getRatingGatewayName(act))
                .add(rating)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {

                    public void onRatingSaved(DocumentReference documentReference) {
                        requestAppReview(act);
                    }

                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        onRatingSaved(documentReference);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    public void onFailure(Exception e) {
                        Log.w("Utils", "Error adding rating document", e);
                    }
                });
    }

    /**
     * Only the first two dot-separated parts are parsed, so a patch number is ignored. Too few
     * parts or a non-numeric part throws inside the try and yields false. Example: current
     * "2.16.3" against recorded "2.16.3" gives 2 versus 2 and then 16 versus 16, so it returns
     * false.
     */
    public static boolean isVersionNewer(String[] currentVersions, String[] lastRatingVersions) {
        try {
            int currentMajor = Integer.parseInt(currentVersions[0]);
            int currentMinor = Integer.parseInt(currentVersions[1]);

            int lastMajor = Integer.parseInt(lastRatingVersions[0]);
            int lastMinor = Integer.parseInt(lastRatingVersions[1]);

            if (currentMajor > lastMajor) {
                return true;
            } else if (currentMinor > lastMinor) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * An existing LayoutTransition on the group is kept; a new one is installed only when none is
     * set. Enabling CHANGING also animates size changes of the group, not just children being
     * added or removed.
     */
    public static void enableLayoutTransitions(ViewGroup group){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final LayoutTransition transition = new LayoutTransition();
            if (group.getLayoutTransition() == null) {
                group.setLayoutTransition(transition);
            }
            group.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }
    }

    /**
     * Text holding only whitespace counts as empty. On success the error state is fully cleared
     * through clearFieldError, not just the message.
     */
    public static boolean validateRequiredField(EditText field, TextInputLayout layout, String error, Context ctx) {
        if (field.getText().toString().trim().isEmpty()) {
            layout.setError(error);
            return false;
        } else {
            clearFieldError(ctx, field, layout);
            return true;
        }
    }

    /**
     * Replacing the background with a fresh copy of its drawable drops the error tint.
     * setBackground also applies the new drawable's padding, so the login padding dimensions are
     * applied again afterwards.
     */
    public static void clearFieldError(Context ctx, EditText field, TextInputLayout layout) {
        layout.setErrorEnabled(false);
        layout.setError(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection ConstantConditions
            field.setBackground(field.getBackground().getConstantState().newDrawable());
        }
        int buttom = ctx.getResources().getDimensionPixelOffset(com.phonegap.lordemex.R.dimen.login_edit_padding_buttom);
        int left_right = ctx.getResources().getDimensionPixelOffset(com.phonegap.lordemex.R.dimen.login_edit_padding_left_right);
        int top = ctx.getResources().getDimensionPixelOffset(com.phonegap.lordemex.R.dimen.login_edit_padding_top);
        field.setPadding(left_right, top, left_right, buttom);
    }

    /**
     * -1 marks "not yet measured". The width is measured once and then returned from this cache
     * for the life of the process, so later size changes, such as a rotation, are not picked up.
     */
    private static int cachedScreenWidth = -1;
    private static int cachedScreenHeight = -1;
    public static int getScreenWidth(Context ctx){
        if (cachedScreenWidth != -1){
            return cachedScreenWidth;
        }
        int screenWidth = 0;
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation") Display display = wm.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            screenWidth = size.x;
        } else {
            //noinspection deprecation
            screenWidth = display.getWidth();
        }
        cachedScreenWidth = screenWidth;
        return cachedScreenWidth;
    }
    /**
     * The view must already have layout params, otherwise getLayoutParams returns null. Calling
     * setLayoutParams again is what triggers a new layout with the changed values.
     */
    public static void setViewSize(View v, int width, int height) {
        ViewGroup.LayoutParams rlParams = v.getLayoutParams();
        rlParams.width = width;
        rlParams.height = height;
        v.setLayoutParams(rlParams);
    }

    public static void setViewHeight(View v, int height) {
        ViewGroup.LayoutParams rlParams = v.getLayoutParams();
        rlParams.height = height;
        v.setLayoutParams(rlParams);
    }

    /**
     * Looks up the platform's named dimension; when the resource does not exist its identifier is
     * 0 and the method returns 0.
     */
    public static int getNavigationBarHeight(Context ctx) {
        int result = 0;
        Resources resources = ctx.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Compares the app's usable size with the real screen size. Example: real 1080x2340 and usable
     * 1080x2214 give (1080, 126), a bottom bar. A narrower usable width means a side bar and
     * returns the width difference, and equal sizes return (0, 0).
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getDisplaySize(context);
        Point realScreenSize = getRealDisplaySize(context);
        // navigation bar on the side
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        } else return realScreenSize.y - appUsableSize.y > 0 ?
                new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y) :
                new Point(0, 0);
    }
    public static int getStatusBarHeight(Context ctx) {
        int result = 0;
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    public static Point getDisplaySize(Context ctx) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
    /**
     * API 17 and later use getRealSize. API 14 to 16 read the raw size through reflection, and any
     * reflection failure leaves the point at (0, 0). Older versions also return (0, 0).
     */
    public static Point getRealDisplaySize(Context ctx) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point retVal = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(retVal);
        } else if (Build.VERSION.SDK_INT >= 14) {
            try {
                retVal.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                retVal.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored){

            }
        }
        return retVal;
    }

    /**
     * A focused view is needed for its window token; with no focus the keyboard is left as it is.
     */
    public static void hideKeyboard(Activity act){
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null && act.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void applyStoredLanguage(Context context) {
        applyStoredLanguageIfSet(context);
    }

    /**
     * Does nothing when no language is stored, so the system locale stays in effect.
     */
    private static void applyStoredLanguageIfSet(Context context) {
        String language = QueryPreferences.getStoredLanguage(context);
        if (language == null) {
            return;
        }
        updateLocale(context, language);
    }

    public static void setLanguage(Context context, String language) {
        updateLocale(context, language);
    }

    /**
     * Sets both the JVM default locale and the resources configuration, so later string lookups
     * through these resources and locale-dependent formatting use the chosen language.
     */
    private static void updateLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Only portrait orientation is handled. Half the bottom navigation bar height is added on top
     * of the current bottom padding, e.g. 126 px adds 63 px. The addition grows with each call, so
     * it should be applied once per view.
     */
    public static void addNavigationBarPadding(Context ctx, ViewGroup vg) {
        if(vg != null) {
            if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int navigationBarHeight = AppUtils.getNavigationBarSize(ctx).y;
                timber.log.Timber.d("onCreate: navigationBarSize = " + navigationBarHeight);

                if (navigationBarHeight > 0) {
                    vg.setPadding(vg.getPaddingLeft(), vg.getPaddingTop(), vg.getPaddingRight(),
                            vg.getPaddingBottom() + (navigationBarHeight / 2));
                }
            }
        }
    }

    /**
     * A stored language wins; otherwise the default locale's language code is returned.
     */
    public static String getAppLanguage(Context context) {
        timber.log.Timber.d("getAppLanguage: BuildConfig.FLAVOR = lordemex");
        String app_language = QueryPreferences.getStoredLanguage(context);
        if (app_language == null) {
            app_language = Locale.getDefault().getLanguage();
            timber.log.Timber.d("loginDemo: DID NOT found stored language. Use system language = " + app_language);
        } else {
            timber.log.Timber.d("loginDemo: found stored language. Use that, language = " + app_language);
        }
        return app_language;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer + " " + model;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** Seed of the key that encrypts the stored partner keys: this device's name. */
    public static String getEncryptionKey() {
        return getDeviceName();
    }

    /**
     * Launches the installed app when the package manager has a launch intent for it, else opens
     * its store page through a market URI. NEW_TASK allows starting from a non-Activity context.
     * When nothing handles the intent, the ActivityNotFoundException is only printed.
     */
    public static void openAppOrStore(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        try {
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the change-of-base formula, e.g. logBase(2, 8) = 3. A value of 0 gives negative
     * infinity, and base 1 divides by log(1) = 0.
     */
    public static double logBase(int base, int value) {
        return Math.log(value) / Math.log(base);
    }

    /**
     * True when there is any active network; this does not test whether the network actually
     * reaches the internet.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null;
    }

    /**
     * Logs out of the server session, clears the demo flag, and runs the second client's logout
     * before opening the login screen. The final cast means the context must be an Activity, which
     * is then finished.
     */
    public static void logOutEverywhere(LordemexRestClient lordemexRestClient, Context context, TriggiRestClient triggiRestClient, boolean isAll) {
        lordemexRestClient.logOut(context, isAll);
        QueryPreferences.setIsDemo(context, false);
        triggiRestClient.handleLogout(context);

        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * answerDateTime is a SystemClock.elapsedRealtime value in milliseconds, and 0 means no
     * earlier answer, so the dialog is allowed. Otherwise 300 seconds must have passed unless
     * isHashCode forces true. Example: answered at 1,000,000 and now 1,120,000 gives 120 s, so the
     * result is false. Auto-unboxing makes a null argument throw.
     */
    public static boolean isCooldownExpired(Long answerDateTime, boolean isHashCode){
        boolean doShowDialog;
        if(answerDateTime == 0){
            doShowDialog = true;
        } else {
            long realtime = SystemClock.elapsedRealtime();
            long averageInMilliSeconds = realtime - answerDateTime;
            double elapsedTimeInSeconds = averageInMilliSeconds / 1000.0;
            doShowDialog = !(elapsedTimeInSeconds < 300) || isHashCode;
        }
        return doShowDialog;
    }

    /**
     * ratio weights the from colour: 1 returns from and 0 returns to. Each ARGB channel is mixed
     * separately and truncated. Example: 0xFFFF0000 with 0xFF0000FF at 0.5 gives red and blue of
     * 127.5 each, which become 0x7F, for 0xFF7F007F.
     */
    public static int blendColors(int from, int to, float ratio) {
        final float inverseRatio = 1f - ratio;

        final float r = (from >> 16 & 0xff) * ratio + (to >> 16 & 0xff) * inverseRatio;
        final float g = (from >> 8 & 0xff) * ratio + (to >> 8 & 0xff) * inverseRatio;
        final float b = (from & 0xff) * ratio + (to & 0xff) * inverseRatio;
        final float a = (from >> 24 & 0xff) * ratio + (to >> 24 & 0xff) * inverseRatio;

        return ((int) a & 0xff) << 24 | ((int) r & 0xff) << 16 | ((int) g & 0xff) << 8 | ((int) b & 0xff);
    }

    /**
     * max is checked first, so if min exceeds max, a value above max returns max and a value below
     * min returns min.
     */
    public static int clampInt(int value, int min, int max) {
        if (value > max) {
            return max;
        } else if (value < min) {
            return min;
        } else {
            return value;
        }
    }
}
