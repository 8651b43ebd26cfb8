/*
 * Handles the link that a partner sign-in flow opens when it finishes, reading the link's host as
 * the integration name and its status query parameter as the outcome. On a success status it sends
 * a local broadcast named for that integration. For Philips and Eneco it then fetches the user's
 * devices through TriggiRestClient and stores the first device's channel account in
 * QueryPreferences before finishing. Every path that ends the activity goes through sendResult,
 * which sets the result and calls finish. With no link, or with a status other than success, the
 * activity stays open on the fragment from createInitialFragment, whose Continue callback closes
 * it.
 */
package com.lordemex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Window;

import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.EnecoThermostatItem;
import com.lordemex.api.PhilipsLightItem;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.triggi.TriggiFetcher;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.worksWith.philips.PhilipsAuthenticationFragment;
import com.phonegap.lordemex.R;

import java.util.List;

import timber.log.Timber;

public class PhilipsHueAuthenticationActivity extends SingleFragmentActivity
        implements PhilipsAuthenticationFragment.Callbacks {

    /**
     * Host names of the return link, matched in the switch in onCreate to pick the broadcast and
     * the follow-up fetch.
     */
    public static final String PHILIPS_INTEGRATION = "philips";
    public static final String ENECO_INTEGRATION = "eneco";
    public static final String OSRAM_INTEGRATION = "osram";

    /**
     * Assigned in onCreate before any fetch starts, so getEnecoDevices and getPhilipsLights rely
     * on onCreate having run first.
     */
    private TriggiRestClient mTriggiRestClient;

    @Override
    protected Fragment createInitialFragment() {
        return PhilipsAuthenticationFragment.newInstance();
    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, PhilipsHueAuthenticationActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide the title bar
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested above before super.onCreate and setContentView,
        // because window features cannot be requested once content has been added.
        super.onCreate(savedInstanceState);
        setContentView(getLayout());

        mTriggiRestClient = TriggiRestClient.getClient(this);
        // Null when the activity is started through newIntent, which sets no data URI; nothing
        // below runs then, and the activity stays open until onContinueClicked or back.
        Uri data = getIntent().getData();
        Timber.d("onResume: data = " + data);

        if (data != null) {
            // Example: a link whose host is philips and whose query holds status=success takes the
            // Philips case; any other status value, or none at all, takes the else branch, which
            // only logs.
            String success = data.getQueryParameter("status");
            String integration = data.getHost();
            if (success != null && success.equals("success")) {
                switch (integration) {
                    case PHILIPS_INTEGRATION:
                        // the screen that opened the link waits for this (LordemexBroadcastReceiver)
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("philips_connect"));
                        // The fetch starts only after the broadcast, and the activity finishes
                        // only when the fetch answers, in either onSuccess or onError.
                        getPhilipsLights();
                        break;
                    case ENECO_INTEGRATION:
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("eneco_toon_connect"));
                        getEnecoDevices();
                        break;
                    // the Mozaiq login returns to R.string.osram_url_scheme
                    case OSRAM_INTEGRATION:
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("osram_connect"));
                        showSuccessMessage();
                        break;
                    // A host that matches none of the three names, with a success status, finishes
                    // at once without a broadcast or a fetch.
                    default:
                        showSuccessMessage();
                        break;
                }

            } else {
                Timber.d("onCreate: did not paired.");
                if (success == null) {
                    Timber.d("onCreate: success is null");
                }
            }
        }
    }

    /**
     * On success, stores the channel account of the first thermostat and then finishes. When the
     * list is null, empty or starts with null, the previously stored value is kept.
     */
    private void getEnecoDevices() {
        mTriggiRestClient.getEnecoDevices(this, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {

                List<EnecoThermostatItem> enecoThermostatItems = TriggiFetcher.getEnecoThermostats(response);
                if (enecoThermostatItems != null && !enecoThermostatItems.isEmpty() && enecoThermostatItems.get(0) != null) {
                    String channelId = enecoThermostatItems.get(0).getChannelAccount();
                    QueryPreferences.setEnecoChannelId(PhilipsHueAuthenticationActivity.this, channelId);
                }

                showSuccessMessage();
            }

            @Override
            public void onError(int errorCode, String response) {
                // Both error overloads funnel into the single-argument one, so every failure takes
                // the same path.
                onError(errorCode);
            }

            @Override
            public void onError(int errorCode) {
                // Only a 400 clears the stored channel id; other codes keep whatever was stored
                // before. Either way the activity finishes with RESULT_OK, so the caller cannot
                // tell success from failure by the result code.
                if (errorCode == 400) {
                    QueryPreferences.setEnecoChannelId(PhilipsHueAuthenticationActivity.this, null);
                }

                sendResult();
            }
        });
    }

    /**
     * Same flow as getEnecoDevices, but it reads Philips lights and writes the Philips channel id
     * preference.
     */
    private void getPhilipsLights() {
        mTriggiRestClient.getPhilipsLights(this, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {

                List<PhilipsLightItem> philipsLightItems = TriggiFetcher.getPhilipsLights(response);
                if (philipsLightItems != null && !philipsLightItems.isEmpty() && philipsLightItems.get(0) != null) {
                    String channelId = philipsLightItems.get(0).getChannelAccount();
                    QueryPreferences.setPhilipsChannelId(PhilipsHueAuthenticationActivity.this, channelId);
                }

                showSuccessMessage();
            }

            @Override
            public void onError(int errorCode, String response) {
                onError(errorCode);
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode == 400) {
                    QueryPreferences.setPhilipsChannelId(PhilipsHueAuthenticationActivity.this, null);
                }

                sendResult();
            }
        });
    }

    /**
     * Only finishes the activity through sendResult; nothing is displayed on screen.
     */
    private void showSuccessMessage() {
        sendResult();
    }

    @Override
    public void onContinueClicked() {
        // Unlike sendResult(), passes an empty Intent rather than null as the result data.
        sendResult(RESULT_OK, new Intent());
    }

    private void sendResult() {
        sendResult(RESULT_OK, null);
    }

    /**
     * setResult must come before finish so the result reaches the calling activity.
     */
    private void sendResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    protected int getLayout() {
        return R.layout.activity_fragment;
    }
}
