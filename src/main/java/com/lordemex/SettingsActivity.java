/*
 * Hosts SettingsFragment below a toolbar and turns each selected settings item into the launch of
 * its matching screen. Any item type without its own case shows an under-construction snackbar
 * instead.
 */
package com.lordemex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.lordemex.house.details.HouseDetailsActivity;
import com.lordemex.residents.list.ResidentListActivity;
import com.lordemex.settings.SettingsFragment;
import com.lordemex.settings.SettingsItemType;
import com.lordemex.setup.ChoseBackgroundActivity;
import com.phonegap.lordemex.R;

public class SettingsActivity extends SingleFragmentActivity implements SettingsFragment.Callbacks {
    private static final String TAG = "SettingsActivity";

    public static final int SETTINGS_REQUEST = 2;

    private Toolbar mToolbar;

    /** {@inheritDoc} */
    @Override
    protected Fragment createInitialFragment() {
        return SettingsFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before setSupportActionBar, since mToolbar stays null until the layout
        // is set and searched.
        setContentView(R.layout.activity_fragment_with_toolbar);
        initView();
        setSupportActionBar(mToolbar);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The up arrow and title are applied only when the support action bar exists.
            getSupportActionBar().setTitle(R.string.settings_title);
        }
    }

    private void initView(){
        mToolbar = findViewById(R.id.my_toolbar);
    }

    @Override
    public void onSettingSelected(SettingsItemType item) {
        switch (item){

            case CONTACTS:
                Intent contactsIntent = new Intent(this, ContactsActivity.class);
                startActivity(contactsIntent);
                return;

            case THEME:
                // The boolean passed here and the two passed for PASSCODE are forwarded unchanged
                // to those activities' newIntent factories.
                startActivity(ChoseBackgroundActivity.newIntent(this, true));
                break;

            case DEVICES:
                Intent devicesIntent = new Intent(this, DevicesActivity.class);
                startActivity(devicesIntent);
                break;

            case PASSCODE:
                startActivity(PinCodeActivity.newIntent(this, false, false));
                break;

            case LANGUAGE:
                Intent languageIntent = new Intent(this, LanguageActivity.class);
                startActivity(languageIntent);
                break;

            case PUSH_NOTIFICATIONS:
                Intent pushIntent = new Intent(this, PushNotificationsSettingsActivity.class);
                startActivity(pushIntent);
                break;

            case RESIDENTS:
                Intent resIntent = new Intent(this, ResidentListActivity.class);
                startActivity(resIntent);
                break;

            case HOUSE:
                Intent houseIntent  = new Intent(this, HouseDetailsActivity.class);
                startActivity(houseIntent);
                break;

            default:
                // Reached by every SettingsItemType not listed in a case above.
                showSnackMessage("Function is under construction.");


        }

    }
}
