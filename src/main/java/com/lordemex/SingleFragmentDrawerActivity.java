/*
 * Wraps a single-fragment screen in a side navigation drawer and keeps the badges on the drawer's
 * menu button in step with notification and device-issue counts. onCreate builds the fixed menu
 * list, wires up the menu button and the maintenance icon, and attaches a NavAdapter that puts a
 * header row above one row per menu entry. Callers report counts through onNewNotifications or
 * onNotificationsRead, which update both the button badge and the first menu row.
 * showDeviceIssuesBadge starts a repeating pulse that onDestroy cancels. Tapping a row closes the
 * drawer, then opens another screen, a support link or an unlink dialog that logs the user out.
 */
package com.lordemex;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.camera.list.CameraRecordsActivity;
import com.lordemex.feedback.FeedbackActivity;
import com.lordemex.maintenance.MaintenanceActivity;
import com.lordemex.notifications.list.NotificationsListActivity;
import com.lordemex.rating.PreRatingActivity;
import com.lordemex.settings.SettingsActivity;
import com.lordemex.ui.NpaLinearLayoutManager;
import com.lordemex.worksWith.menu.WorksWithActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.phonegap.lordemex.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class SingleFragmentDrawerActivity extends SingleFragmentActivity {

    public DrawerLayout drawerLayout;
    public NavigationView navigationView;

    public ViewGroup menuIconContainer;
    public ImageView menuIcon;
    public ImageView menuIconBlue;
    /**
     * Badge on the menu button: updateNotificationBadge and hideNewNotificationsBadge show and
     * hide it, setBadgeStyle colours it and setBadgeScale resizes it.
     */
    public TextView newNotificationsBadge;
    public ImageView deviceErrorIcon;

    /**
     * Shows the number of current device issues; only showDeviceIssuesBadge writes it.
     */
    public TextView issuesCountBadge;
    public ViewGroup menuIssuesContainer;

    private RecyclerView navigationList;

    /**
     * The same list instance is handed to NavAdapter and is read again by
     * NavItemViewHolder.onClick, so its order must match the adapter rows: row n maps to index n −
     * 1.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    private LordemexRestClient restClient;
    private TriggiRestClient triggiRestClient;
    private NavAdapter navAdapter;
    /**
     * Holds the looping pulse started by showDeviceIssuesBadge so that a later call or onDestroy
     * can cancel it; an INFINITE animator does not end by itself.
     */
    private ObjectAnimator issuesAnimator;

    /**
     * The URI is the app_index_uri string resource formatted with this app's package name. onStart
     * and onStop both build their action here with the same title, so the action that is ended
     * matches the one that was started.
     */
    public Action buildAppIndexAction(String title) {
        return Actions.newView(title, getString(R.string.app_index_uri, getPackageName()));
    }

    @Override
    public void onStart() {
        super.onStart();
        FirebaseUserActions.getInstance().start(buildAppIndexAction("SingleFragmentDrawer Page"));
    }

    @Override
    public void onStop() {
        // Closes the view session that onStart opened with an action of the same title and URI.
        FirebaseUserActions.getInstance().end(buildAppIndexAction("SingleFragmentDrawer Page"));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the endlessly repeating alpha pulse on menuIssuesContainer. Clearing the field
        // means a later check sees no running animator.
        if (issuesAnimator != null) {
            issuesAnimator.cancel();
            issuesAnimator = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both clients are kept for the drawer actions: logOut passes them to
        // AppUtils.logOutEverywhere, and unregisterPush uses restClient.
        restClient = LordemexRestClient.getClient(SingleFragmentDrawerActivity.this);
        triggiRestClient = TriggiRestClient.getClient(SingleFragmentDrawerActivity.this);

        // Must run before the NavAdapter is created below, because the adapter keeps this list and
        // reports items.size() + 1 rows.
        buildMenuItems();

        // findViewById returns null for an id that is not in the current layout. The code below
        // uses menuIconContainer, menuIssuesContainer and navigationView without null checks.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuIcon = (ImageView) findViewById(R.id.menu_icon);
        menuIconBlue = (ImageView) findViewById(R.id.menu_icon_blue);
        newNotificationsBadge = (TextView) findViewById(R.id.menu_new_notifications);
        menuIconContainer = (ViewGroup) findViewById(R.id.menu_icon_container);
        deviceErrorIcon = (ImageView) findViewById(R.id.device_error_icon);

        issuesCountBadge = (TextView) findViewById(R.id.menu_issues_count);
        menuIssuesContainer = (ViewGroup) findViewById(R.id.menu_issues_container);

        navigationView = (NavigationView) findViewById(R.id.navigation);

        // The top margin is 8 dp plus the status bar height, which pushes the menu button below
        // the status bar. The cast assumes the container's layout params are RelativeLayout
        // params; any other type throws ClassCastException.
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) menuIconContainer.getLayoutParams());
        params.setMargins(
                AppUtils.dpToPx(this, 8),
                AppUtils.dpToPx(this, 8) + AppUtils.getStatusBarHeight(this),
                0,
                0);

        menuIconContainer.setLayoutParams(params);

        menuIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timber.log.Timber.d("onClick: mDrawerLayout = " + drawerLayout);

                // Opens the drawer that holds navigationView; onBackPressed and
                // NavItemViewHolder.onClick close it again.
                drawerLayout.openDrawer(navigationView);
                trackEvent("tapOpenSideMenu");
            }
        });

        menuIssuesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The maintenance icon opens the same screen as the MAINTENANCE row in the drawer.
                trackEvent("tapMaintenanceIcon");
                Intent intent = new Intent(SingleFragmentDrawerActivity.this, MaintenanceActivity.class);
                startActivity(intent);
            }
        });

        timber.log.Timber.d("onCreate: before bitmap");

        // The list and the version text are looked up from the top of navigationView's view
        // hierarchy rather than from navigationView itself.
        View container = navigationView.getRootView();
        navAdapter = new NavAdapter(menuItems, this);
        navigationList = (RecyclerView) container.findViewById(R.id.navigation_list);

        // "v 2.16.3" is 8 characters, so the span below starts at index 8, the first character of
        // the privacy policy text, and ends at the end of the text, in every language.
        String appVersion = String.format("v %s", "2.16.3") + getString(R.string.menu_privacy_policy);
        SpannableString privacyPolicyLink = new SpannableString(appVersion);
        String privacyPolicyUrl = getString(R.string.privacy_policy_url);

        // The link covers the privacy policy text that follows the version label
        privacyPolicyLink.setSpan(new URLSpan(privacyPolicyUrl), 8, appVersion.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView appVersionTextView = (TextView) container.findViewById(R.id.navigation_app_version);

        appVersionTextView.setText(privacyPolicyLink);
        // Without LinkMovementMethod the URLSpan is still drawn as a link, but tapping it does not
        // open the privacy policy URL.
        appVersionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // The bottom margin is 16 dp plus the navigation bar height, which keeps the version line
        // above the system navigation bar; the 24 dp left margin indents it.
        LinearLayout.LayoutParams params2 = ((LinearLayout.LayoutParams) appVersionTextView.getLayoutParams());
        params2.setMargins(
                AppUtils.dpToPx(this, 24),
                0,
                0,
                AppUtils.dpToPx(this, 16) + AppUtils.getNavigationBarHeight(this));

        appVersionTextView.setLayoutParams(params2);

        navigationList.setAdapter(navAdapter);

        NpaLinearLayoutManager llm = new NpaLinearLayoutManager(this);
        navigationList.setLayoutManager(llm);
    }

    public void updateNotificationBadge(int badgeCount, boolean animate) {
        // Zero or negative counts hide the badge; a positive count shows it with the formatted
        // count, growing it in when animate is true.
        if (badgeCount <= 0) {
            hideNewNotificationsBadge();
        } else {
            newNotificationsBadge.setText(formatBadgeCount(badgeCount));
            // If the badge is already visible, only its text changes. The scale reset and the
            // grow-in animation run only on the switch from hidden to visible. For example, 150
            // shows as "99+".
            if (newNotificationsBadge.getVisibility() != View.VISIBLE) {
                newNotificationsBadge.setVisibility(View.VISIBLE);
                if (animate) {
                    // The scale starts at 0, so the badge grows to full size over 300 ms on a
                    // decelerating curve.
                    newNotificationsBadge.setScaleX(0f);
                    newNotificationsBadge.setScaleY(0f);
                    newNotificationsBadge.animate().scaleX(1f).scaleY(1f).setDuration(300)
                            .setInterpolator(new DecelerateInterpolator()).start();
                } else {
                    // Without this reset, a scale left at 0 by hideNewNotificationsBadge or
                    // setBadgeScale would keep the badge unseen even though it is VISIBLE.
                    newNotificationsBadge.setScaleX(1f);
                    newNotificationsBadge.setScaleY(1f);
                }
            }
        }
    }

    /**
     * Works only while the badge is visible. It snaps the scale to 1, shrinks both axes to 0 over
     * 300 ms, and sets the badge to GONE when the animation ends. Calling it on a hidden badge
     * does nothing.
     */
    public void hideNewNotificationsBadge() {
        if (newNotificationsBadge.getVisibility() == View.VISIBLE) {
            newNotificationsBadge.setScaleY(1);
            newNotificationsBadge.setScaleX(1);

            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(newNotificationsBadge, pvhX, pvhY);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    newNotificationsBadge.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * Stores the count in the adapter and rebinds every row, so the NOTIFICATIONS row at adapter
     * position 1 redraws its badge.
     */
    public void refreshBadgeAdapter(int badgeCount) {
        navAdapter.setBadgeCount(badgeCount);
        navAdapter.notifyDataSetChanged();
    }

    /**
     * Counts of 100 or more collapse to "99+"; 42 gives "42" and 99 gives "99". Callers here show
     * a badge only for counts above zero, so smaller values are never displayed.
     */
    public String formatBadgeCount(int badgeCount) {
        if (badgeCount >= 100) {
            return "99+";
        } else {
            return Integer.toString(badgeCount);
        }
    }

    /**
     * Returns at once for freemium accounts, leaving the issues container with whatever visibility
     * it had. Otherwise the container is always shown and only the count bubble hides. Three
     * issues show "3"; zero issues leave the container visible, the bubble GONE and its text "0".
     */
    public void showDeviceIssuesBadge() {
        if (QueryPreferences.isFreemium(this)) {
            return;
        }

        List<?> deviceIssues = LordemexRestClient.getCurrentDeviceIssues(this);

        menuIssuesContainer.setVisibility(View.VISIBLE);
        issuesCountBadge.setVisibility(deviceIssues.size() > 0 ? View.VISIBLE : View.GONE);
        issuesCountBadge.setBackgroundResource(R.drawable.bg_new_notifications_badge_blue);
        // Concatenating with "" turns the int into text. TextView.setText(int) would instead treat
        // the number as a string resource id.
        issuesCountBadge.setText(deviceIssues.size() + "");

        // Pulses between full and 20% opacity. Each direction takes 750 ms, so one full pulse is
        // 1.5 s, and it repeats until cancelled. Each call replaces the previous animator on the
        // view.
        if (issuesAnimator != null) {
            issuesAnimator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuIssuesContainer, View.ALPHA, 1f, 0.2f);
        animator.setDuration(750);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        issuesAnimator = animator;

        animator.start();
    }

    /**
     * Used when new notifications arrive. The menu badge grows in, and the drawer's notifications
     * row shows the same count.
     */
    public void onNewNotifications(int badgeCount) {
        updateNotificationBadge(badgeCount, true);
        refreshBadgeAdapter(badgeCount);
    }

    /**
     * Same as onNewNotifications but without the grow-in, so a badge that reappears shows at full
     * size at once.
     */
    public void onNotificationsRead(int badgeCount) {
        updateNotificationBadge(badgeCount, false);
        refreshBadgeAdapter(badgeCount);
    }

    /**
     * Statuses 1 to 4 set blue, brown, yellow and orange backgrounds with matching text colours.
     * Any other value leaves the current style untouched.
     */
    public void setBadgeStyle(int status) {
        switch (status) {
            case 1:
                newNotificationsBadge.setBackground(getResources().getDrawable(R.drawable.bg_new_notifications_badge_blue));
                newNotificationsBadge.setTextColor(getResources().getColor(R.color.colorSkyDark));
                break;
            case 2:
                newNotificationsBadge.setBackground(getResources().getDrawable(R.drawable.bg_new_notifications_badge_brown));
                newNotificationsBadge.setTextColor(getResources().getColor(R.color.colorBrownDark));
                break;
            case 3:
                newNotificationsBadge.setBackground(getResources().getDrawable(R.drawable.bg_new_notifications_badge_yellow));
                newNotificationsBadge.setTextColor(getResources().getColor(R.color.colorYellow));
                break;
            case 4:
                newNotificationsBadge.setBackground(getResources().getDrawable(R.drawable.bg_new_notifications_badge_orange));
                newNotificationsBadge.setTextColor(getResources().getColor(R.color.colorOrange));
                break;
        }
    }

    /**
     * The multiplier is subtracted from 1 on both axes. A multiplier of 0 gives full size, 0.25
     * gives 75%, and 1 scales the badge down to nothing.
     */
    public void setBadgeScale(float multiplier) {
        newNotificationsBadge.setScaleY(1.0f - multiplier);
        newNotificationsBadge.setScaleX(1.0f - multiplier);
    }

    /**
     * The order here is the drawer order and puts NOTIFICATIONS at adapter position 1, which
     * NavItemViewHolder.bind relies on for its badge.
     */
    private void buildMenuItems() {
        menuItems.add(new MenuItem(MenuItem.NOTIFICATIONS));
        menuItems.add(new MenuItem(MenuItem.MAINTENANCE));
        menuItems.add(new MenuItem(MenuItem.VIDEO_RECORDINGS));
        menuItems.add(new MenuItem(MenuItem.WORKS_WITH));
        menuItems.add(new MenuItem(MenuItem.SETTINGS));
        menuItems.add(new MenuItem(MenuItem.SUPPORT));
        menuItems.add(new MenuItem(MenuItem.LEAVE_FEEDBACK));
        menuItems.add(new MenuItem(MenuItem.UNLINK_PHONE));
    }

    /**
     * Fetches the current Firebase token and asks the server to unregister it; only a successful
     * response is logged.
     */
    private void unregisterPush() {
        String token = FirebaseInstanceId.getInstance().getToken();
        restClient.unregisterPushAccount(getBaseContext(), token, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                Log.v("unregister push", response);
            }

            @Override
            public void onError(int errorCode, String errorDescription) {

            }

            @Override
            public void onError(int statusCode) {

            }
        });
    }

    /**
     * A logout triggered by a push message skips unregistering the push token. Both paths then
     * call AppUtils.logOutEverywhere with the two REST clients.
     */
    public void logOut(boolean fromPushMessage) {
        if (!fromPushMessage) {
            unregisterPush();
        }

        AppUtils.logOutEverywhere(restClient, SingleFragmentDrawerActivity.this, triggiRestClient, false);
    }

    /**
     * Confirming runs logOut(false), so the push token is unregistered before logout. The cancel
     * button's empty listener simply lets the dialog close.
     */
    private void showUnlinkDialog() {
        new AlertDialog.Builder(this, R.style.CustomDialogTheme)
                .setTitle(R.string.menu_unlink_phone)
                .setMessage(R.string.unlink_phone_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logOut(false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment_with_drawer;
    }

    /**
     * Redeclared as abstract so each concrete drawer screen must supply its own first fragment.
     */
    @Override
    protected abstract Fragment createInitialFragment();

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; the default back handling runs only when the drawer is
        // already closed.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Row 0 is always the header and rows 1..n map to items[0..n-1]. The eight entries built in
     * buildMenuItems therefore give nine rows.
     */
    public class NavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MenuItem> items;
        private int badgeCount;
        /**
         * Navigation intents are built from this reference; getActivity returns null once the
         * activity has been garbage collected.
         */
        WeakReference<Activity> activityRef;

        public NavAdapter(List<MenuItem> items, Activity activity) {
            this.items = items;
            this.activityRef = new WeakReference<>(activity);
            this.badgeCount = 0;
        }

        private Activity getActivity() {
            return this.activityRef.get();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // getItemViewType returns only these two types, so the default branch is reached only
            // if that mapping changes.
            switch (viewType) {
                case MenuItem.NAV_ITEM_VIEW:
                    return new NavItemViewHolder(inflater.inflate(R.layout.list_item_nav, parent, false));
                case MenuItem.NAV_HEADER_VIEW:
                    return new HeaderViewHolder(inflater.inflate(R.layout.nav_header, parent, false));
                default:
                    throw new RuntimeException("there is no type that matches the type " +
                            viewType + " + make sure your using types correctly");
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).bind();
            } else if (holder instanceof NavItemViewHolder) {
                // Position 0 is bound as the header and never reaches this branch, so position − 1
                // is a valid list index.
                MenuItem item = getItem(position);
                boolean selected = isHeaderPosition(position);
                ((NavItemViewHolder) holder).bind(
                        item.getLabel(),
                        item.getIcon(),
                        selected,
                        badgeCount);
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is the header; for example, 8 menu items give 9 rows.
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeaderType(position)) {
                return MenuItem.NAV_HEADER_VIEW;
            }

            return MenuItem.NAV_ITEM_VIEW;
        }

        /**
         * Subtracts one to skip the header row: position 1 returns items.get(0), the NOTIFICATIONS
         * entry.
         */
        private MenuItem getItem(int position) {
            return items.get(position - 1);
        }

        /**
         * Takes effect only after the rows are rebound, which refreshBadgeAdapter triggers through
         * notifyDataSetChanged.
         */
        public void setBadgeCount(int badgeCount) {
            this.badgeCount = badgeCount;
        }

        private boolean isHeaderPosition(int position) {
            return position == 0;
        }

        private boolean isHeaderType(int position) {
            return position == 0;
        }

        /**
         * Each row registers itself as its view's click listener, so a tap reaches onClick with
         * the row's current adapter position.
         */
        class NavItemViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            private TextView label;
            private int badgeCount;
            private TextView badge;
            private ImageView icon;

            public NavItemViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                label = (TextView) view.findViewById(R.id.nav_label);
                badge = (TextView)view.findViewById(R.id.nav_badge);
                icon = (ImageView) view.findViewById(R.id.nav_icon);
            }

            public void bind(String label, Drawable icon, boolean shouldHighLight, int badgeCount) {
                this.label.setText(label);
                this.label.setSelected(shouldHighLight);
                this.icon.setImageDrawable(icon);
                this.badgeCount = badgeCount;

                // Only adapter position 1, the first menu row, shows a count. Every other row
                // keeps its badge INVISIBLE, which still reserves its space, unlike GONE. A count
                // of 120 on position 1 shows "99+".
                if(getAdapterPosition() == 1 && badgeCount > 0) {
                    String formattedCount = formatBadgeCount(this.badgeCount);
                    this.badge.setText(formattedCount);
                    this.badge.setVisibility(View.VISIBLE);
                } else {
                    this.badge.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onClick(View v) {
                // The drawer starts closing at once. The screen change is posted 200 ms later
                // through a Handler on this thread, so the close can begin first.
                drawerLayout.closeDrawer(navigationView);
                // Reads the id from the activity's list, which is the same instance the adapter
                // holds, offset by one for the header.
                final int id = menuItems.get(getAdapterPosition() - 1).getId();

                new Handler().postDelayed(() -> navigateTo(id), 200);
            }

            private void navigateTo(int menuId) {
                switch (menuId) {
                    case MenuItem.NOTIFICATIONS:
                        // Request code 3 here and 2 for settings let onActivityResult tell the two
                        // returning screens apart.
                        startActivityForResult(new Intent(getActivity(), NotificationsListActivity.class), 3);
                        break;
                    case MenuItem.MAINTENANCE:
                        startActivity(new Intent(getActivity(), MaintenanceActivity.class));
                        break;
                    case MenuItem.VIDEO_RECORDINGS:
                        Intent intent = new Intent(getActivity(), CameraRecordsActivity.class);
                        startActivity(intent);
                        break;
                    case MenuItem.WORKS_WITH:
                        startActivity(new Intent(getActivity(), WorksWithActivity.class));
                        break;
                    case MenuItem.SETTINGS: {
                        Intent settingsPage = new Intent(getActivity(), SettingsActivity.class);
                        startActivityForResult(settingsPage, 2);
                        break;
                    }
                    case MenuItem.SUPPORT: {
                        trackEvent("tapSupportSideMenu");
                        // Opens the client service URL in whichever app handles ACTION_VIEW.
                        // FLAG_ACTIVITY_NEW_TASK starts that app in its own task.
                        Intent serviceClient = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.client_service_url)));
                        serviceClient.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(serviceClient);
                        break;
                    }
                    case MenuItem.LEAVE_FEEDBACK: {
                        Intent rateAPP = new Intent(getActivity(), PreRatingActivity.class);
                        startActivity(rateAPP);
                        break;
                    }
                    case MenuItem.SEND_FEEDBACK: {
                        trackEvent("tapFeedbackSideMenu");
                        Intent feedBack = new Intent(getActivity(), FeedbackActivity.class);
                        startActivity(feedBack);
                        break;
                    }
                    case MenuItem.UNLINK_PHONE: {
                        trackEvent("tapLogoutSideMenu");
                        // Unlinking does not log out directly; showUnlinkDialog asks for
                        // confirmation first.
                        showUnlinkDialog();
                        break;
                    }
                }
            }
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            ImageView headerImage;

            public HeaderViewHolder(View view) {
                super(view);
                headerImage = (ImageView) view.findViewById(R.id.header_image);
            }

            public void bind() {
            }
        }
    }

    /**
     * Each entry pairs a menu id with a label and an icon, both read from the activity's resources
     * when the entry is constructed.
     */
    private class MenuItem {
        private String label;
        private android.graphics.drawable.Drawable icon;
        private int id;

        /**
         * NAV_HEADER_VIEW and NAV_ITEM_VIEW are RecyclerView view types, kept separate from the
         * menu ids. NAV_ITEM_VIEW and NOTIFICATIONS both being 1 therefore does not clash.
         */
        public static final int NAV_HEADER_VIEW = 0;
        public static final int NAV_ITEM_VIEW = 1;
        public static final int NOTIFICATIONS = 1;
        public static final int SETTINGS = 5;
        public static final int MAINTENANCE = 2;
        public static final int SUPPORT = 6;
        public static final int VIDEO_RECORDINGS = 3;
        public static final int WORKS_WITH = 4;
        public static final int LEAVE_FEEDBACK = 7;
        public static final int SEND_FEEDBACK = 8;
        public static final int UNLINK_PHONE = 9;

        /**
         * An id that is not listed in this switch leaves the label and icon null and the id 0.
         */
        MenuItem(int menuId) {
            switch (menuId) {
                case NOTIFICATIONS:
                    init(
                            menuId,
                            SingleFragmentDrawerActivity.this.getString(R.string.menu_notifications),
                            SingleFragmentDrawerActivity.this.getResources().getDrawable(R.drawable.ic_bell));
                    break;
                case MAINTENANCE:
                    init(
                            menuId,
                            SingleFragmentDrawerActivity.this.getString(R.string.menu_maintenance),
                            SingleFragmentDrawerActivity.this.getResources().getDrawable(R.drawable.ic_system_message_alert_icon));
                    break;
                case VIDEO_RECORDINGS:
                    init(
                            menuId,
                            SingleFragmentDrawerActivity.this.getString(R.string.menu_video_recordings),
                            SingleFragmentDrawerActivity.this.getResources().getDrawable(R.drawable.icon_menu_video_recordings));
                    break;
                case WORKS_WITH:
                    init(
                            menuId,
                            SingleFragmentDrawerActivity.this.getString(R.string.menu_works_with),
                            SingleFragmentDrawerActivity.this.getResources().getDrawable(R.drawable.icon_menu_works_with));
                    break;
                case SETTINGS:
                    init(
                            menuId,
                            SingleFragmentDrawerActivity.this.getString(R.string.menu_settings),
                            SingleFragmentDrawerActivity.this.getResources().getDrawable(R.drawable.icon_menu_settings));
                    break;
                case SUPPORT:
                    init(
                            menuId,
                            SingleFragmentDrawerActivity.this.getString(R.string.menu_support),
                            SingleFragmentDrawerActivity.this.getResources().getDrawable(R.drawable.icon_menu_help));
                    break;
                case LEAVE_FEEDBACK:
                    // Both feedback entries share the same label and icon
                case SEND_FEEDBACK:
                    init(
                            menuId,
                            SingleFragmentDrawerActivity.this.getString(R.string.menu_report_bug),
                            SingleFragmentDrawerActivity.this.getResources().getDrawable(R.drawable.icon_send_feedback));
                    break;
                case UNLINK_PHONE:
                    init(
                            menuId,
                            SingleFragmentDrawerActivity.this.getString(R.string.menu_unlink_phone),
                            SingleFragmentDrawerActivity.this.getResources().getDrawable(R.drawable.icon_menu_log_out));
                    break;
            }
        }

        /**
         * Every case of the constructor sets the fields through this one method.
         */
        private void init(int id, String label, android.graphics.drawable.Drawable icon) {
            this.id = id;
            this.label = label;
            this.icon = icon;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public android.graphics.drawable.Drawable getIcon() {
            return icon;
        }
    }

}
