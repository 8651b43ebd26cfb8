/*
 * Relays in-app local broadcasts to the screen that created it. The constructor registers a fixed
 * set of action strings with the LocalBroadcastManager. onReceive matches the action, checks the
 * runtime type of the owning activity, and calls that activity's handler with values taken from
 * the intent extras. The owner is PinLockActivity, which builds one receiver in onCreate and
 * unregisters it in onDestroy. An action whose target type does not match the owner is received
 * but ignored.
 */
package com.lordemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.api.ContactPerson;
import com.lordemex.api.triggi.TriggiLightRule;
import com.lordemex.contacts.details.ContactDetailsActivity;
import com.lordemex.contacts.list.ContactsListActivity;
import com.lordemex.house.details.HouseDetails;
import com.lordemex.house.details.HouseDetailsActivity;
import com.lordemex.residents.Resident;
import com.lordemex.residents.details.ResidentDetailsActivity;
import com.lordemex.residents.list.ResidentsListActivity;
import com.lordemex.videoplayer.live_stream_player.mjpeg.LordemexMJPEGPlayerActivity;
import com.lordemex.videoplayer.live_stream_player.rtsp.LordemexRTSPPlayerActivity;
import com.lordemex.videoplayer.media_player.LordemexMediaPlayerActivity;
import com.lordemex.worksWith.eneco.EnecoToonActivity;
import com.lordemex.worksWith.menu.WorksWithActivity;
import com.lordemex.worksWith.osram.lightify.OsramLightifyActivity;
import com.lordemex.worksWith.philips.hue.PhilipsHueActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import logging.core.AppLogger;

public class LordemexBroadcastReceiver extends BroadcastReceiver {

    /**
     * Held weakly, so the application-wide registration does not by itself keep the activity
     * reachable. Once the activity is collected, get returns null, every instanceof check below is
     * false, and broadcasts are dropped.
     */
    private WeakReference<PinLockActivity> activityRef;


    /**
     * Registration happens inside the constructor, so the activity must be non-null here, and the
     * receiver is live as soon as it is built.
     */
    public LordemexBroadcastReceiver(PinLockActivity activity) {
        activityRef = new WeakReference<>(activity);

        registerActions();
    }

    public void registerActions() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("resident_updated");
        intentFilter.addAction("contact_updated");
        intentFilter.addAction("contact_added");

        intentFilter.addAction("house_details_updated");
        intentFilter.addAction("osram_connect");
        intentFilter.addAction("philips_connect");
        intentFilter.addAction("eneco_toon_connect");
        intentFilter.addAction("change_connected_status");
        intentFilter.addAction("action_philips_ligts_updated");
        intentFilter.addAction("action_request_philips_login");
        intentFilter.addAction("osram_lights_updated");
        intentFilter.addAction("preview_screen_shot_deleted");

        // Adding an action needs both an addAction line here and a matching branch in onReceive;
        // with only one of them the action is either never delivered or never handled.
        LocalBroadcastManager.getInstance(activityRef.get().getApplicationContext()).registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every received action is logged before dispatch, including those the current activity
        // ignores.
        AppLogger.log(intent.getAction());

        // The branches are separate ifs, but each compares the same single action string, so at
        // most one of them runs per broadcast.
        if ("resident_updated".equals(intent.getAction())) {

            // this is ResidentDetailsActivity
            if (activityRef.get() instanceof ResidentDetailsActivity) {
                // The intent has no extras when the sender put none; in that case the update is
                // skipped rather than passed along.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The sender must use the key "resident_modifications". A missing key yields
                    // null, which is passed to the handler unchanged.
                    Resident residentToChange = bundle.getParcelable("resident_modifications");
                    ((ResidentDetailsActivity) activityRef.get()).updateResident(residentToChange);
                }
            }
            // this is ResidentsListActivity
            if (activityRef.get() instanceof ResidentsListActivity) {
                // The list screen gets the same payload but updates one list item instead of a
                // detail view.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Resident residentToChange = bundle.getParcelable("resident_modifications");
                    ((ResidentsListActivity) activityRef.get()).updateResidentListItem(residentToChange);
                }
            }
        }

        if ("contact_updated".equals(intent.getAction())) {

            // this is ContactDetailsActivity
            if (activityRef.get() instanceof ContactDetailsActivity) {

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    ContactPerson contactToChange = bundle.getParcelable("contact_modifications");
                    ((ContactDetailsActivity) activityRef.get()).updateContact(contactToChange);
                }
            }
            // this is ContactsListActivity
            if (activityRef.get() instanceof ContactsListActivity) {

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    ContactPerson contactToChange = bundle.getParcelable("contact_modifications");
                    ((ContactsListActivity) activityRef.get()).updateContact(contactToChange);
                }
            }
        }

        // Carries no payload; the list simply reloads all contacts.
        if ("contact_added".equals(intent.getAction())) {

            // this is ContactsListActivity
            if (activityRef.get() instanceof ContactsListActivity) {
                ((ContactsListActivity) activityRef.get()).loadContacts();
            }
        }

        if ("house_details_updated".equals(intent.getAction())) {

            // this is HouseDetailsActivity
            if (activityRef.get() instanceof HouseDetailsActivity) {

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    HouseDetails houseDetailsToChange = bundle.getParcelable("house_details_modifications");
                    ((HouseDetailsActivity) activityRef.get()).onHouseDetailsUpdated(houseDetailsToChange);
                }
            }
        }

        // The three connect actions carry no extras. Each only triggers a method on its matching
        // partner screen, and the next two call a same-named method on two different screen
        // classes.
        if ("osram_connect".equals(intent.getAction())) {
            if (activityRef.get() instanceof OsramLightifyActivity) {
                ((OsramLightifyActivity) activityRef.get()).startConnecting();
            }
        }

        if ("philips_connect".equals(intent.getAction())) {
            if (activityRef.get() instanceof PhilipsHueActivity) {
                ((PhilipsHueActivity) activityRef.get()).onTriggiConnected();
            }
        }

        if ("eneco_toon_connect".equals(intent.getAction())) {
            if (activityRef.get() instanceof EnecoToonActivity) {
                ((EnecoToonActivity) activityRef.get()).onTriggiConnected();
            }
        }

        if ("change_connected_status".equals(intent.getAction())) {
            if (activityRef.get() instanceof WorksWithActivity) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {

                    // getInt yields 0 and getString yields null when the sender left out these
                    // keys, so a partner value of 0 cannot be told apart from a missing one.
                    int partner = bundle.getInt("broadcast_partner");
                    String connect = bundle.getString("broadcast_connect");
                    ((WorksWithActivity) activityRef.get()).updatePartnerToken(partner, connect);

                }
            }
        }
        if ("action_request_philips_login".equals(intent.getAction())) {
            if (activityRef.get() instanceof PhilipsHueActivity) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A missing flag reads as false.
                    boolean requestPhilipsLogin = bundle.getBoolean("request_philips_login");
                    ((PhilipsHueActivity) activityRef.get()).disconnectHue(requestPhilipsLogin);
                }
            }
        }

        if ("action_philips_ligts_updated".equals(intent.getAction())) {
            if (activityRef.get() instanceof PhilipsHueActivity) {
                Bundle bundle = intent.getExtras();
                // The rule is cast from getParcelable, so a missing extra reaches the handler as
                // null.
                if (bundle != null) {
                    ((PhilipsHueActivity) activityRef.get()).onRuleUpdated((TriggiLightRule) bundle.getParcelable("triggi_rule"));
                }
            }
        }

        if ("osram_lights_updated".equals(intent.getAction())) {
            if (activityRef.get() instanceof OsramLightifyActivity) {
                // Unlike the other branches, these read extras straight from the intent with no
                // Bundle check, and each absent extra reaches the handler as null.
                String osramLightListType = intent.getStringExtra("light_list_type");
                ArrayList<String> lights = intent.getStringArrayListExtra("osram_lights_selected");
                String osramSceneId = intent.getStringExtra("osram_scene_id");
                ((OsramLightifyActivity) activityRef.get()).onLightsSelected(osramLightListType, lights, osramSceneId);
            }
        }

        // Uses else-if because the player screens are alternatives: the first matching player type
        // handles the action, and each type has its own method for updating its controls.
        if ("preview_screen_shot_deleted".equals(intent.getAction())) {
            if (activityRef.get() instanceof LordemexRTSPPlayerActivity) {
                ((LordemexRTSPPlayerActivity) activityRef.get()).hideControlPanel();
            } else if (activityRef.get() instanceof LordemexMediaPlayerActivity) {
                ((LordemexMediaPlayerActivity) activityRef.get()).hideControls();
            } else if (activityRef.get() instanceof LordemexMJPEGPlayerActivity) {
                ((LordemexMJPEGPlayerActivity) activityRef.get()).refreshControls();
            }
        }
    }
}
