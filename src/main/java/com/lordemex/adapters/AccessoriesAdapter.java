/*
 * Binds each Accessory to a list row showing its location, an icon chosen by its numeric type, and
 * up to two status buttons. The adapter creates one holder per inflated row, and bindItem sets the
 * row's views from the accessory and from the free-basic flag fixed at construction. Each status
 * button opens a PopupHelper popup in the stored activity. For free basic users the settings
 * button shows a subscription prompt; otherwise it shows the battery state, and the second button
 * shows the signal state. Tapping the row itself only looks up and logs the accessory.
 */
package com.lordemex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.phonegap.lordemex.R;
import com.lordemex.model.Accessory;
import com.lordemex.ui.popups.PopupHelper;

import java.util.List;

public class AccessoriesAdapter extends RecyclerView.Adapter<AccessoriesAdapter.AccessoriesHolder> {

    /**
     * Set once in the constructor; bindItem uses it to choose between the subscription prompt and
     * the device's battery and signal state.
     */
    private boolean isFreeBasicUser;
    /**
     * Host for every popup and for starting the upgrade intent; the holder reaches it through the
     * enclosing adapter instance.
     */
    private Activity activity;
    private Context context;
    /**
     * Backing list, read by position in binding, counting and row clicks; setItems replaces it.
     */
    private List<Accessory> accessoryList;

    public AccessoriesAdapter(Context context, List<Accessory> accessoryList, boolean isFreeBasicUser,
                              Activity activity) {
        this.context = context;
        this.accessoryList = accessoryList;
        this.isFreeBasicUser = isFreeBasicUser;
        this.activity = activity;
    }
    /**
     * Non-static inner class, so bindItem and onClick can read the adapter's flag, activity and
     * list directly; the views are found once per inflated row and reused on every rebind.
     */
    public class AccessoriesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTitle;
        private ImageView mIcon;
        private ImageView mSettingsButton, mConnctedButton;

        public AccessoriesHolder(View v) {
            super(v);
            mTitle = v.findViewById(R.id.devices_name);
            mIcon = v.findViewById(R.id.devices_icon);
            mSettingsButton = v.findViewById(R.id.devices_settings_button);
            mConnctedButton = v.findViewById(R.id.devices_connected_button);
            // The whole row is the click target; buttons that get their own listeners in bindItem
            // become clickable and take taps on themselves instead.
            v.setOnClickListener(this);
        }

        public void bindItem(Accessory accessory) {
            mTitle.setText(accessory.getLocation());
            // Several type ids share one drawable, for example both 16 and 31 give the motion
            // icon, and any id not listed here, such as 0, falls through to the generic icon.
            switch (accessory.getTypeId()){
                case 16:
                    mIcon.setImageResource(R.drawable.ic_motion);
                    break;
                case 14:
                    mIcon.setImageResource(R.drawable.ic_remote);
                    break;
                case 15:
                    mIcon.setImageResource(R.drawable.ic_door);
                    break;
                case 17:
                    mIcon.setImageResource(R.drawable.ic_smoke);
                    break;
                case 18:
                    mIcon.setImageResource(R.drawable.ic_co);
                    break;
                case 19:
                    mIcon.setImageResource(R.drawable.ic_keypad);
                    break;
                case 20:
                    mIcon.setImageResource(R.drawable.ic_panicbutton);
                    break;
                case 21:
                    mIcon.setImageResource(R.drawable.ic_leakage_detector);
                    break;
                case 22:
                    mIcon.setImageResource(R.drawable.ic_panicbutton);
                    break;
                case 25:
                    mIcon.setImageResource(R.drawable.ic_co);
                    break;
                case 27:
                    mIcon.setImageResource(R.drawable.ic_keypad);
                    break;
                case 28:
                    mIcon.setImageResource(R.drawable.ic_bellbox);
                    break;
                case 30:
                    mIcon.setImageResource(R.drawable.ic_siren);
                    break;
                case 31:
                    mIcon.setImageResource(R.drawable.ic_motion);
                    break;
                case 35:
                    mIcon.setImageResource(R.drawable.ic_glassbreak);
                    break;
                case 36:
                    mIcon.setImageResource(R.drawable.icon_notifications_thermostat_set_point);
                    break;
                case 50:
                    mIcon.setImageResource(R.drawable.ic_smart_plug_big);
                    break;
                case 49:
                    mIcon.setImageResource(R.drawable.ic_panicbutton);
                    break;
                case 51:
                    mIcon.setImageResource(R.drawable.ic_camera);
                    break;
                case 52:
                    mIcon.setImageResource(R.drawable.ic_glassbreak);
                    break;
                default:
                    mIcon.setImageResource(R.drawable.ic_generic);
            }
            // Replace last icon with a battery information button
            if (isFreeBasicUser) {
                // Free basic users get the subscription icon whatever the accessory reports;
                // battery level and supervision values are not read at all in this branch.
                mSettingsButton.setImageResource(R.drawable.no_subscription);
                mSettingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupHelper.showNoSecurityServicePopup(activity, new PopupHelper.IPopupButtonCallback() {
                            @Override
                            public void onBtnUpgradeCalled() {
                                // Only the upgrade choice acts: it opens the URL from the
                                // freemium_upgrade_url string resource with ACTION_VIEW, and
                                // NEW_TASK starts that viewer in its own task; the OK and cancel
                                // callbacks are empty.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.freemium_upgrade_url)));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }

                            @Override
                            public void onBtnOkCalled() {
                            }

                            @Override
                            public void onBtnCancelCalled() {
                            }
                        });
                    }
                });
            } else {
                // The battery level arrives as a string and is parsed on each check. A value that
                // is not a plain integer makes parseInt throw NumberFormatException. 85 gives the
                // ok icon and 15 the almost-empty icon. Levels from 21 to 79 clear the button's
                // icon and click listener.
                if (Integer.parseInt(accessory.getDeviceAttributes().getCurrentBatteryLevel()) >= 80) {
                    mSettingsButton.setImageResource(R.drawable.battery_ok);
                    mSettingsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupHelper.showBatteryHealthyPopup(activity, new PopupHelper.IPopupButtonCallback() {
                                @Override
                                public void onBtnUpgradeCalled() {
                                }

                                @Override
                                public void onBtnOkCalled() {
                                }

                                @Override
                                public void onBtnCancelCalled() {
                                }
                            });
                        }
                    });
                } else if (Integer.parseInt(accessory.getDeviceAttributes().getCurrentBatteryLevel()) <= 20) {
                    // The level is parsed again here rather than reused, so a malformed value has
                    // already thrown at the first check before reaching this one.
                    mSettingsButton.setImageResource(R.drawable.battery_almost_empty);
                    mSettingsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupHelper.showBatteryAlmostEmptyPopup(activity, new PopupHelper.IPopupButtonCallback() {
                                @Override
                                public void onBtnUpgradeCalled() {
                                }

                                @Override
                                public void onBtnOkCalled() {
                                }

                                @Override
                                public void onBtnCancelCalled() {
                                }
                            });
                        }
                    });
                } else {
                    // Resource 0 removes the drawable, and the null listener drops any handler
                    // left from an accessory previously bound to this recycled row.
                    mSettingsButton.setImageResource(0);
                    mSettingsButton.setOnClickListener(null);
                }

                //Set signal strength icon
                if ("false".equalsIgnoreCase(accessory.getDeviceAttributes().getSupervisionFailure())) {
                    // The flag arrives as text and is compared ignoring case, so "false" or
                    // "FALSE" gives the signal-ok icon with the signal popup.
                    mConnctedButton.setImageResource(R.drawable.signal_ok);
                    mConnctedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupHelper.showSignalStrengthPopup(activity, new PopupHelper.IPopupButtonCallback() {
                                @Override
                                public void onBtnUpgradeCalled() {
                                }

                                @Override
                                public void onBtnOkCalled() {
                                }

                                @Override
                                public void onBtnCancelCalled() {
                                }
                            });
                        }
                    });


                } else if ("true".equalsIgnoreCase(accessory.getDeviceAttributes().getSupervisionFailure())) {
                    // A "true" failure overrides the battery result set above: the settings button
                    // switches to the problem icon and error popup, and the signal button's image
                    // is cleared, so this step must run after the battery step.
                    mSettingsButton.setImageResource(R.drawable.accessory_problem);
                    mConnctedButton.setImageResource(0);
                    mSettingsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupHelper.showAccessoryErrorInfoPopup(activity, new PopupHelper.IPopupButtonCallback() {
                                @Override
                                public void onBtnUpgradeCalled() {
                                }

                                @Override
                                public void onBtnOkCalled() {
                                }

                                @Override
                                public void onBtnCancelCalled() {
                                }
                            });
                        }
                    });
                }
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION (-1) when the holder has no current adapter
            // position, for example after its item was removed, so the lookup is skipped then.
            int position = getAdapterPosition();

            if (position >= 0) {
                // The tap is only logged; no popup or navigation follows.
                Accessory accessory = accessoryList.get(getAdapterPosition());
                Log.d("norvin", "onClick " + position + " " + accessory.getLocation());
            }
        }
    }

    @Override
    public AccessoriesAdapter.AccessoriesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params, while RecyclerView itself attaches the view later.
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View v = li.inflate(R.layout.list_item_accessories, parent, false);
        return new AccessoriesAdapter.AccessoriesHolder(v);
    }

    @Override
    public void onBindViewHolder(AccessoriesAdapter.AccessoriesHolder holder, int position) {
        Accessory accessory = accessoryList.get(position);
        // Rebinding sets the title, icon and buttons from this item, which is needed because
        // holders are reused across positions.
        holder.bindItem(accessoryList.get(position));
    }

    @Override
    public int getItemCount() {
        // Counts whichever list is current, including one set later by setItems.
        return accessoryList.size();
    }

    /**
     * Swaps only the reference; this method sends no change notification.
     */
    public void setItems(List<Accessory> accessoryList){
        this.accessoryList = accessoryList;
    }

}
