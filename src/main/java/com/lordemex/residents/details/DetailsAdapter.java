/*
 * Shows a list of ResidentDetails as rows, each with an icon, a title and a subtitle label. The
 * list is replaced wholesale through updateDetails, which redraws every row, and a null list shows
 * no rows.
 */
package com.lordemex.residents.details;

import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.phonegap.lordemex.R;

import java.util.List;

public class DetailsAdapter extends RecyclerView.Adapter<DetailsAdapter.DetailsHolder> {

	private List<ResidentDetails> details;

	public DetailsAdapter(List<ResidentDetails> details) {
		this.details = details;
	}

	public void updateDetails(List<ResidentDetails> details) {
		this.details = details;
		notifyDataSetChanged();
	}

	@Override
	public DetailsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new DetailsHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_settings, parent, false));
	}

	@Override
	public void onBindViewHolder(DetailsHolder holder, int position) {
		holder.bindItem(details.get(position));
	}

	@Override
	public int getItemCount() {
		// A null list, such as one from an activity that never built its details, yields zero rows
		// instead of failing.
		return details != null ? details.size() : 0;
	}

	class DetailsHolder extends RecyclerView.ViewHolder {

		private final TextView mTitle;
		private final TextView mSubTitle;
		private final ImageView mIcon;

		DetailsHolder(View itemView) {
			super(itemView);
			mTitle = itemView.findViewById(R.id.settings_title);
			mSubTitle = itemView.findViewById(R.id.settings_subtitle);
			mIcon = itemView.findViewById(R.id.settings_icon);
		}

		void bindItem(ResidentDetails item) {
			// Holders are recycled, so the masking is reset first; otherwise a holder that once
			// showed the PIN would hide the value of whatever row it shows next.
			mTitle.setTransformationMethod(null);
			if (!TextUtils.isEmpty(item.getTitle())) {
				mTitle.setText(item.getTitle());
				// The row is recognised as the PIN by its subtitle matching the
				// resident_details_pin string, which is the label ResidentDetailsActivity gives
				// that row; only then is the value shown as dots.
				if (item.getSubtitle().equals(mTitle.getContext().getString(R.string.resident_details_pin))) {
					mTitle.setTransformationMethod(new PasswordTransformationMethod());
				}
			} else {
				// An empty or null value shows the "unknown" text, and no masking is applied in
				// that case.
				mTitle.setText(mTitle.getContext().getString(R.string.resident_details_unknown));
			}
			mSubTitle.setText(item.getSubtitle());
			mIcon.setImageResource(item.getImgResId());
		}
	}
}
