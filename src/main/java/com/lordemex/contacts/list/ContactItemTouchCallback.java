/*
 * Bridges RecyclerView touch gestures to the contact list. Vertical drags become adapter moves
 * through IntPairMatcher.onItemMove. View holders that implement DragStateListener are told when a
 * gesture begins and when their row is released. ItemTouchHelper calls onSelectedChanged at
 * gesture start, onMove for each row crossed and clearView at the end, so the start and end hooks
 * bracket every move.
 */
package com.lordemex.contacts.list;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.helper.DragStateListener;
import com.lordemex.helper.IntPairMatcher;

public class ContactItemTouchCallback extends ItemTouchHelper.Callback {

    private final IntPairMatcher adapter;

    public ContactItemTouchCallback(IntPairMatcher adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag directions are up and down only; the swipe argument of 0 gives rows no swipe
        // direction.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Adapter positions are passed straight through. A false return from the adapter, for a
        // move onto or off the add row, tells ItemTouchHelper the move did not happen.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state starts the holder's drag feedback; the end of the gesture is reported
        // from clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragStateListener)
            ((DragStateListener) viewHolder).onDragStarted();
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Resets any opacity change made in onChildDraw before the holder's own end animation
        // runs.
        viewHolder.itemView.setAlpha(1.0f);

        if (viewHolder instanceof DragStateListener)
            ((DragStateListener) viewHolder).onDragEnded();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Nothing has to be done here
    }

}
