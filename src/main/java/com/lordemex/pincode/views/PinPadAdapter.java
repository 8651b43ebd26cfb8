/*
 * Supplies the grid cells of the pin pad from a table of label and letter pairs. Each cell's view
 * holder checks the label: a digit key shows both texts and reports its index. Any other key is
 * handled by position, so 11 becomes backspace and 9 becomes fingerprint when that is allowed.
 * Clicks go back through PinPadListener, and the host maps indices to digits itself.
 */
package com.lordemex.pincode.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordemex.FingerprintSupport;
import com.lordemex.api.QueryPreferences;
import com.phonegap.lordemex.R;

public class PinPadAdapter extends BaseAdapter {

    /**
     * Each row is {label, letters}. The position-based cases in bindNonDigitKey assume backspace
     * sits at 11 and fingerprint at 9.
     */
    private final String[][] keys;
    private Context context;
    private PinPadListener listener;
    private boolean fingerprintEnabled;

    PinPadAdapter(Context context, String[][] keys, boolean fingerprintEnabled, PinPadListener listener) {
        this.context = context;
        this.keys = keys;
        this.listener = listener;
        this.fingerprintEnabled = fingerprintEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries a KeyViewHolder in its tag, so only fresh views are
        // inflated. Every bind resets the text, icon and listener, because a recycled cell may
        // have held another key.
        View view = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.grid_item_pin_pad, parent, false);
            view.setTag(new KeyViewHolder(view));
        }

        KeyViewHolder holder = (KeyViewHolder) view.getTag();
        if (isDigitKey(position)) {
            holder.bindDigitKey(position);
        } else {
            holder.bindNonDigitKey(position);
        }

        return view;
    }

    private String getLetters(int index) {
        return keys[index][1];
    }

    private String getDigitLabel(int index) {
        return keys[index][0];
    }

    /**
     * An empty label, "backspace" or "fingerprint" marks a non-digit key; any other label, such as
     * "0", counts as a digit.
     */
    private boolean isDigitKey(int index) {
        String key = getDigitLabel(index);
        return !key.isEmpty() && !key.equals("backspace") && !key.equals("fingerprint");
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    /**
     * Neither items nor ids are used, because clicks are wired directly in the holder rather than
     * through the grid's item callbacks.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public interface PinPadListener {
        void onDigit(int index);//called on digit key pressed

        void onBackspace();

        void onFingerprint();
    }

    class KeyViewHolder {

        private TextView digitLabel;
        private TextView letterLabel;
        private ImageView icon;
        private ViewGroup container;

        KeyViewHolder(View view) {
            container = view.findViewById(R.id.pin_item_container);
            icon = view.findViewById(R.id.pin_pad_icon);
            digitLabel = view.findViewById(R.id.label_digit);
            letterLabel = view.findViewById(R.id.label_letters);
        }

        /**
         * Reports the key's index, not its label, so the listener must look the digit up in the
         * same table.
         */
        void bindDigitKey(final int index) {
            digitLabel.setText(getDigitLabel(index));
            letterLabel.setText(getLetters(index));
            icon.setImageDrawable(null);

            container.setOnClickListener(v -> onKeyClicked(index, v));
            container.setEnabled(true);
        }

        private void onKeyClicked(int index, View v) {
            listener.onDigit(index);
        }

        void bindNonDigitKey(int index) {
            digitLabel.setText("");
            letterLabel.setText("");

            switch (index) {
                case 11://means backspace
                    container.setOnClickListener(this :: onBackspaceClicked);
                    container.setEnabled(true);
                    icon.setImageResource(R.drawable.ic_outline_backspace);
                    break;

                // The fingerprint key appears only when all three checks pass: it is enabled for
                // this pad, supported by the device and turned on in preferences. Otherwise the
                // cell is blank and disabled.
                case 9:
                    if (fingerprintEnabled &&
                        FingerprintSupport.isAvailable(context) &&
                        QueryPreferences.isFingerprintEnabled(context)) {
                        icon.setImageResource(R.drawable.ic_fingerprint);
                        container.setOnClickListener(this :: onFingerprintClicked);
                        container.setEnabled(true);
                    } else {
                        icon.setImageDrawable(null);
                        container.setOnClickListener(null);
                        container.setEnabled(false);
                    }
                    break;

                // Other non-digit positions lose their listener and icon, but their enabled state
                // is left as it was.
                default:
                    container.setOnClickListener(null);
                    icon.setImageDrawable(null);
            }
        }

        private void onBackspaceClicked(View v) {
            listener.onBackspace();
        }

        private void onFingerprintClicked(View v) {
            listener.onFingerprint();
        }
    }
}
