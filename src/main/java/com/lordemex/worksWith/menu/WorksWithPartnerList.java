/*
 * A RecyclerView that owns the partner list and its PartnerAdapter. setupPartners must run first:
 * it builds the adapter over the given list, so this class and the adapter share one list object.
 * setPartnerConnected changes a shared WorksWithInfo, and notifyPartnerChanged then redraws that
 * row.
 */
package com.lordemex.worksWith.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.worksWith.WorksWithInfo;
import com.phonegap.lordemex.R;

import java.util.List;

public class WorksWithPartnerList extends RecyclerView {

    private List<WorksWithInfo> partners;
    private PartnerAdapter adapter;

    public WorksWithPartnerList(Context context) {
        super(context);
    }

    public WorksWithPartnerList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorksWithPartnerList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setupPartners(List<WorksWithInfo> partners, boolean includeDivider, boolean enableAnimation, PartnerActionListener listener){
        this.partners = partners;
        // A new adapter starts with edit mode off, and callers turn it on with enterEditMode.
        adapter = new PartnerAdapter(partners, listener);
        if(includeDivider){
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_item_divider_interrupted));
            addItemDecoration(itemDecoration);
        }
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        setAdapter(adapter);
        if(enableAnimation) {
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_up);
            setLayoutAnimation(animation);
        }
    }

    public void setPartners(List<WorksWithInfo> partners){
        // Passing the list already held goes to the else branch, because clearing it first would
        // also empty the source before addAll.
        if(adapter != null && this.partners != partners){
            // The adapter holds the list given to setupPartners, so refill that same list.
            this.partners.clear();
            this.partners.addAll(partners);
        } else {
            this.partners = partners;
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public List<WorksWithInfo> getPartners() { return partners; }

    public void enterEditMode(){
        // Before the first setupPartners (an empty first load) there is no adapter yet.
        if(adapter != null) adapter.setEditMode(true);
    }

    public void setPartnerConnected(int position, boolean enabled){
        // This changes only the data; notifyPartnerChanged must follow for the row to redraw.
        partners.get(position).setEnabled(enabled);
    }

    public void notifyPartnerChanged(Integer position){
        // The adapter is used directly here, so setupPartners must have run before this is called.
        adapter.notifyItemChanged(position);
    }

    public void notifyListChanged(){
        if(adapter != null) adapter.notifyDataSetChanged();
    }
}
