/*
 * Lists the partner integrations the server returns and lets the user open one or disconnect it.
 * onPostCreate asks the presenter to load. The presenter answers through the WorksWithMenuView
 * callbacks, which turn server DTOs into WorksWithInfo rows, toggle the toolbar progress bar and
 * slide an error banner in or out. Tapping the banner retries the load, and a connected label
 * opens a confirm dialog whose positive button asks the presenter to delete. A local broadcast
 * receiver handles user-removal and alarm pushes between onResume and onPause.
 */
package com.lordemex.worksWith.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.HomePartnerDto;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.worksWith.WorksWithInfo;
import com.lordemex.worksWith.conrad.ConradActivity;
import com.lordemex.worksWith.eneco.EnecoToonActivity;
import com.lordemex.worksWith.homey.HomeyActivity;
import com.lordemex.worksWith.olisto.OlistoActivity;
import com.lordemex.worksWith.osram.lightify.OsramLightifyActivity;
import com.lordemex.worksWith.philips.hue.PhilipsHueActivity;
import com.lordemex.worksWith.veiligebuurt.VeiligebuurtActivity;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorksWithActivity extends MvpActivity implements PartnerActionListener, WorksWithMenuView{

    private WorksWithPartnerList partnerList;
    private ProgressBar progressBar;
    private ViewGroup errorContainer;
    private TextView errorText;
    /**
     * Holds the token of each connected integration, kept in step with each row's connected flag
     * by updatePartnerToken and showMessageResource.
     */
    private Map<IntegrationType, String> tokens = new HashMap<>();
    private LordemexRestClient lordemexClient;
    private TriggiRestClient triggiClient;

    private BroadcastReceiver eventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String eventType = intent.getStringExtra("event_type");
            if(eventType.equals("userRemoved") || eventType.equals("userRemovedUpdate") || eventType.equals("userRemovedDelete"))
            {
                // A removed user is logged out everywhere; the alarm and firmware events below
                // only flag the dashboard.
                refreshDashboard(true);
            }
            if(eventType.equals("alarm") ||
                    eventType.equals("event") ||
                    eventType.equals("alarm_change_event") ||
                    eventType.equals("alarm_status_change_by_scheduler") ||
                    eventType.equals("firmwareUpdateStep") ||
                    eventType.equals("firmwareUpgrade"))
            {
                LordemexRestClient.setDashboardRequireUpdate(WorksWithActivity.this, true);
            }
        }
    };

    @Override public MvpPresenter createPresenter() {
        // Returns a new WorksWithPresenter with this activity as its context; the casts of
        // mPresenter elsewhere in this class rely on that type.
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lordemexClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_works_with_menu);
        setupViews();
        setupListeners();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The load starts only after onCreate has built the views, because the presenter's first
        // call, startLoading, touches progressBar and errorContainer.
        super.onPostCreate(savedInstanceState);
        ((WorksWithPresenter) mPresenter).loadPartners();
    }

    private void setupViews(){
        setSupportActionBar(findViewById(R.id.toolbar));
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.menu_works_with);
        }
        progressBar = findViewById(R.id.toolbar_progress_bar);
        partnerList = findViewById(R.id.works_with_list);
        errorContainer = findViewById(R.id.works_with_error_container);
        errorText = findViewById(R.id.works_with_error_tv);
        ViewGroup worksWithContainer = findViewById(R.id.works_with_menu_container);
        AppUtils.enableLayoutTransitions(worksWithContainer);
        TextView infoText = findViewById(R.id.works_with_information);
        String appName = this.getString(com.pedro.vlc.R.string.app_name);
        infoText.setText(getString(R.string.works_with_information, appName));
    }

    private void retryLoad(View view){
        ((WorksWithPresenter) mPresenter).loadPartners();
    }

    private void setupListeners(){
        // The whole error banner works as a retry button and repeats the load the screen made in
        // onPostCreate.
        errorContainer.setOnClickListener(this::retryLoad);
    }

    @Override
    public void onPartnerSelected(WorksWithInfo partner) {
        Intent intent = null;
        // Maps the row's type to its partner screen, so each type that updatePartnerList can
        // produce opens its own activity.
        switch(partner.getType()){
            case PHILIPS:
                intent = new Intent(this, PhilipsHueActivity.class);
                break;
            case ENECO_TOON:
                intent = new Intent(this, EnecoToonActivity.class);
                break;
            case VEILIGEBUURT:
                intent = new Intent(this, VeiligebuurtActivity.class);
                break;
            case OLISTO:
                intent = new Intent(this, OlistoActivity.class);
                break;
            case CONRAD:
                intent = new Intent(this, ConradActivity.class);
                break;
            case OSRAM:
                intent = new Intent(this, OsramLightifyActivity.class);
                break;
            case HOMEY:
                intent = new Intent(this, HomeyActivity.class);
                break;
        }
        // Only a connected partner passes its description under works_with_token; a disconnected
        // one passes null under the same key.
        intent.putExtra("works_with_token", partner.isEnabled() ? partner.getDescription() : null);
        startActivity(intent);
    }

    @Override public void onPartnerDeleteRequested(WorksWithInfo partner) { // dialog for deleting
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        dialog.setTitle(getString(R.string.warning));
        dialog.setMessage(getString(R.string.works_with_delete_dialog_body, partner.getName()));
        // The lambda captures this partner, and confirmDelete hands only its type on to the
        // presenter.
        dialog.setPositiveButton(getString(R.string.works_with_delete_dialog_positive_btn), (dialog1, which) -> confirmDelete(partner, dialog1, which));
        dialog.setNegativeButton(R.string.cancel, WorksWithActivity::dismissDialog);
        dialog.show();
    }

    /**
     * Closes the dialog at once, while the row changes only later, when the server answers and the
     * presenter calls showMessageResource.
     */
    private void confirmDelete(WorksWithInfo partner, DialogInterface dialog, int which) {
        ((WorksWithPresenter) mPresenter).deletePartner(partner.getType());
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    public WorksWithPresenter buildPresenter() {
        return new WorksWithPresenter(this);
    }

    @Override
    public void showPartners(List<HomePartnerDto> partners) { // loads usable list
        updatePartnerList(partners);
        partnerList.enterEditMode();
        partnerList.setVisibility(View.VISIBLE);
    }

    public void updatePartnerList(List<HomePartnerDto> partners)
    {
        // Rows keep the order of the server list, and a partner past its validity date or with an
        // id not handled below is left out, for example an id of 6.
        List<WorksWithInfo> partnerInfos = new ArrayList<>();
        for (HomePartnerDto partner : partners)
        {
            if(!isPartnerValid(partner))
                continue;
            // The server id picks the type, title and subtitle; for ids 1, 2 and 5 the subtitle is
            // a format filled with the app name.
            switch (partner.getId())
            {
                case 1:
                    partnerInfos.add(new WorksWithInfo(
                            IntegrationType.CONRAD,
                            getString(R.string.conrad_connect_title),
                            getString(R.string.conrad_connect_subtitle, getString(com.pedro.vlc.R.string.app_name)),
                            partner.getIntegrated(), partner.getToken()
                    ));
                    break;
                case 3:
                    partnerInfos.add(new WorksWithInfo(
                            IntegrationType.HOMEY,
                            getString(R.string.homey_title),
                            getString(R.string.homey_subtitle),
                            partner.getIntegrated(), partner.getToken()
                    ));
                    break;
                case 4:
                    partnerInfos.add(new WorksWithInfo(
                            IntegrationType.OLISTO,
                            getString(R.string.olisto_title),
                            getString(R.string.olisto_subtitle),
                            partner.getIntegrated(), partner.getToken()
                    ));
                    break;
                case 5:
                    partnerInfos.add(new WorksWithInfo(
                            IntegrationType.OSRAM,
                            getString(R.string.osram_title),
                            getString(R.string.osram_subtitle, getString(com.pedro.vlc.R.string.app_name)),
                            partner.getIntegrated(), partner.getToken()
                    ));
                    break;
                case 2:
                    partnerInfos.add(new WorksWithInfo(
                            IntegrationType.PHILIPS,
                            getString(R.string.philips_hue_title),
                            getString(R.string.philips_hue_subtitle, getString(com.pedro.vlc.R.string.app_name)),
                            partner.getIntegrated(), partner.getToken()
                    ));
                    break;
                case 7:
                    partnerInfos.add(new WorksWithInfo(
                            IntegrationType.ENECO_TOON,
                            getString(R.string.eneco_toon_title),
                            getString(R.string.eneco_toon_subtitle),
                            partner.getIntegrated(), partner.getToken()
                    ));
                    break;
                case 8:
                    partnerInfos.add(new WorksWithInfo(
                            IntegrationType.VEILIGEBUURT,
                            getString(R.string.veiligebuurt_title),
                            getString(R.string.veiligebuurt_subtitle),
                            partner.getIntegrated(), partner.getToken()
                    ));
                    break;
            }
        }
        // Each call builds a new adapter over this list, with a divider and without the slide-up
        // animation.
        partnerList.setupPartners(partnerInfos, true, false, this);
    }

    // a partner whose date cannot be parsed counts as valid
    private Boolean isPartnerValid(HomePartnerDto partner)
    {
        // A new formatter is made on each call, using the device's default locale and time zone.
        SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy/MM/dd");
        try
        {
            // The pattern has no time part, so the date parses to local midnight at the start of
            // that day, and the partner is dropped as soon as that day begins.
            Date expireDate = dateFormat.parse(partner.getValidUntil());
            return System.currentTimeMillis() <= expireDate.getTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void showMessageResource(int partnerId) { // deleted something
        // The presenter calls this after a successful delete with the deleted type's id: the token
        // is dropped and every row with that id is marked disconnected and redrawn.
        tokens.remove(IntegrationType.fromId(partnerId));
        List<WorksWithInfo> partners = partnerList.getPartners();
        for(int i = 0; i < partners.size(); i++){
            if(partners.get(i).getType().getId() == partnerId){
                partnerList.setPartnerConnected(i, false);
                partnerList.notifyPartnerChanged(i);
            }
        }
    }

    // error cases
    @Override public void showMessage(String message) {
        // The presenter calls this for load errors other than 0 and 1, and the banner always shows
        // the generic load-error string rather than the text passed in.
        showErrorBanner(true, getString(R.string.works_with_integration_load_error));
    }

    @Override public void showLoading() {
        // The presenter calls this when the server returned no partners (code 1). It only switches
        // the current adapter to edit mode and redraws, so rows from an earlier load stay on
        // screen, and before any load it does nothing.
        partnerList.enterEditMode();
        partnerList.notifyListChanged();
    }

    @Override public void hideLoading() {
        // The presenter calls this for load error code 0, so it shows the no-internet text in the
        // error banner.
        showErrorBanner(true, getString(R.string.works_with_no_internet));
    }

    @Override public void openPartnerPage(String url) {
        // The presenter reports delete failures through this, and the text appears as a long error
        // toast.
        TastyToast.makeText(this, url, TastyToast.LENGTH_LONG, TastyToast.ERROR);
    }

    @Override public void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // A banner left over from an earlier failed attempt slides out when a new request starts.
        if(errorContainer.getVisibility() == View.VISIBLE){
            showErrorBanner(false, null);
        }
    }

    public void refreshDashboard(boolean logout)
    {
        AppUtils.logOutEverywhere(lordemexClient, this, triggiClient, logout);
    }

    @Override
    protected void onPause()
    {
        // Registered in onResume and removed here, so pushes reach this screen only while it is in
        // front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    @Override public void stopLoading() {
        progressBar.setVisibility(View.GONE);
    }

    private void showErrorBanner(final boolean visible, String errorStr)
    {
        // A null text keeps the previous message, which is what startLoading passes when hiding.
        if(errorStr != null){
            errorText.setText(errorStr);
        }
        errorContainer.setPivotX(0);
        // The banner becomes visible as the grow-in starts and is set to gone only after the
        // shrink-out ends, so it is never removed while still animating; setListener replaces the
        // listener of any earlier run.
        errorContainer.animate().setDuration(150).scaleY(visible ? 1f : 0f).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                super.onAnimationStart(animation);
                if(visible)
                    errorContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationStart(animation);
                if(!visible)
                    errorContainer.setVisibility(View.GONE);
            }
        }).start();
    }

    @Override
    public String getActivityName()
    {
        return getClass().getSimpleName();
    }

    /**
     * Updates only the first row whose type id equals partnerId. A non-null token marks it
     * connected and stores the token, while null marks it disconnected and drops it; an id with no
     * row changes nothing.
     */
    public void updatePartnerToken(int partnerId, String token)
    {
        for (int i = 0; i < partnerList.getPartners().size(); i++)
        {
            if (partnerList.getPartners().get(i).getType().getId() == partnerId)
            {
                partnerList.setPartnerConnected(i, token != null);
                partnerList.notifyPartnerChanged(i);
                if (token != null)
                    tokens.put(IntegrationType.fromId(partnerId), token);
                else
                    tokens.remove(IntegrationType.fromId(partnerId));
                break;
            }
        }
    }
}
