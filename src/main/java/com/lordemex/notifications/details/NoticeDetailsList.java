/*
 * RecyclerView that shows notice details as a vertical list with uninterrupted dividers; the
 * dialog fills it through setupList once details are available.
 */
package com.lordemex.notifications.details;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.NoticeDetails;
import com.lordemex.resources.ListDividerDecoration;
import com.phonegap.lordemex.R;

import java.util.List;

public class NoticeDetailsList extends RecyclerView {

    public NoticeDetailsList(Context context) {
        super(context);
    }

    public NoticeDetailsList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticeDetailsList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Call once per view: each call installs a new adapter and layout manager and also adds one
     * more divider decoration next to any earlier ones.
     */
    public void setupList(List<NoticeDetails> notices) {
        NoticeDetailsAdapter adapter = new NoticeDetailsAdapter(notices);
        final ListDividerDecoration decoration =
                new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL,
                        getResources().getDrawable(R.drawable.list_item_divider_uninterrupted));
        addItemDecoration(decoration);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        setLayoutManager(manager);
        setAdapter(adapter);
    }
}
