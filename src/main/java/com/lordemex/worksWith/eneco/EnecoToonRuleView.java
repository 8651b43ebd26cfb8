/*
 * A compound view for one presence rule: it shows a title, description, icon, on/off switch and a
 * temperature area, inflated from a layout and preset from XML attributes. Switch changes go to
 * one RuleCallbacks instance, but the change listener is attached only while the rule is enabled,
 * so a disabled view never calls back. Callbacks must be set before the rule is enabled and
 * toggled, because onSwitchToggled calls them directly.
 */
package com.lordemex.worksWith.eneco;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordemex.AppUtils;
import com.lordemex.Styleables;
import com.phonegap.lordemex.R;

public class EnecoToonRuleView extends LinearLayout {
    private String titleText;
    private String descriptionText;
    private int order;
    private int iconResId;
    private String temperatureText;
    private boolean checked;
    private boolean enabled;
    private Switch ruleSwitch;
    private TextView temperatureLabel;
    private ViewGroup temperatureContainer;
    private RuleCallbacks callbacks;

    public EnecoToonRuleView(Context context) {
        this(context, null);
    }

    public EnecoToonRuleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnecoToonRuleView(@NonNull Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        inflateLayout(context);
    }

    private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Values are read by fixed positions in the styleable array. When an attribute is missing,
        // the defaults are order 0, icon 0, unchecked and disabled.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ControlPanelStyleable.EnecoToonRuleView);
        try {
            titleText = a.getString(6);
            descriptionText = a.getString(5);
            order = a.getInteger(0, 0);
            iconResId = a.getResourceId(2, 0);
            checked = a.getBoolean(1, false);
            enabled = a.getBoolean(3, false);
            temperatureText = a.getString(4);
        } finally {
            // Recycling in finally returns the TypedArray to its pool even if a read throws.
            a.recycle();
        }
    }

    private void inflateLayout(@NonNull Context context) {
        // Attaching to this view makes the layout's children its own, so the lookups below run on
        // this view.
        LayoutInflater.from(context).inflate(R.layout.view_works_with_toon_rule, this, true);
        TextView ruleTitle = (TextView) findViewById(R.id.toon_rule_title);
        TextView ruleDescription = (TextView) findViewById(R.id.toon_rule_description);
        ImageView ruleImage = (ImageView) findViewById(R.id.toon_rule_icon);
        ruleSwitch = (Switch) findViewById(R.id.toon_rule_switch);
        temperatureLabel = (TextView) findViewById(R.id.toon_rule_temperature_text);
        temperatureContainer = (ViewGroup) findViewById(R.id.toon_rule_temperature_container);
        ViewGroup ruleRoot = (ViewGroup) findViewById(R.id.toon_root_view);
        AppUtils.addNavigationBarPadding(context, ruleRoot);
        ruleTitle.setText(titleText);
        ruleDescription.setText(descriptionText);
        ruleImage.setImageResource(iconResId);
        // The checked state is applied before setRuleEnabled attaches the listener, so the initial
        // state never reaches the callbacks.
        setRuleChecked(checked);
        setRuleEnabled(enabled);
    }

    public void setRuleChecked(boolean isChecked) {
        // Switch.setChecked notifies an attached listener when the state changes, so on an enabled
        // view this also reaches the callbacks.
        ruleSwitch.setChecked(isChecked);
        if (isChecked) {
            temperatureContainer.setVisibility(VISIBLE);
        } else {
            temperatureContainer.setVisibility(GONE);
        }
    }

    public void setRuleEnabled(boolean value) {
        ruleSwitch.setEnabled(value);
        // The listener goes on or off together with the enabled flag.
        ruleSwitch.setOnCheckedChangeListener(value ? switchListener : null);
    }

    private void onSwitchToggled(CompoundButton view, boolean isChecked) {
        getCallbacks().onSwitchChanged(isChecked);
    }

    public void setTemperature(String temperature) {
        this.temperatureText = temperature;
        // The text is stored as given, and a null value shows as an empty label.
        temperatureLabel.setText(temperature == null ? "" : temperatureText);
    }

    public void setTemperatureVisible(boolean isVisible) {
        temperatureContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Field initializers run before the constructor body, so this is already set when
     * inflateLayout calls setRuleEnabled.
     */
    CompoundButton.OnCheckedChangeListener switchListener = this::onSwitchToggled;

    private RuleCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(RuleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface RuleCallbacks {
        void onSwitchChanged(Boolean isChecked);
    }
}
