/*
 * Binds the contact list to RecyclerView rows: one row per contact (view type 0), then an add row
 * (view type 1), with at most six rows in total. Touching a row's drag handle asks the
 * ContactOrderListener to start an ItemTouchHelper drag. Each move swaps entries in the adapter's
 * own list and hands that list back through onOrderChanged. On each bind, editMode and dragEnabled
 * decide whether the handle is hidden, shown, or slid in with a staggered animation.
 */
package com.lordemex.contacts.list;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.AppUtils;
import com.lordemex.api.ContactPerson;
import com.lordemex.helper.DragStateListener;
import com.lordemex.helper.IntPairMatcher;
import com.phonegap.lordemex.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.BaseViewHolder> implements IntPairMatcher {

    private final ContactOrderListener dragStarter;
    /**
     * The constructor keeps this reference. replaceContacts and onItemMove change it in place, so
     * it must be a mutable list.
     */
    private List<ContactPerson> contacts;
    private ContactListActions listener;
    /**
     * editMode shows the drag handles; dragEnabled also plays the slide-in animation when a row is
     * bound in edit mode.
     */
    private boolean editMode;
    private boolean dragEnabled;

    ContactListAdapter(List<ContactPerson> contacts, ContactListActions listener,
                       ContactOrderListener dragStarter) {
        this.contacts = contacts;
        this.listener = listener;
        this.dragStarter = dragStarter;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0)
            return new ContactViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_contacts, parent, false));
        else
            return new AddContactViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_add_light, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                ContactViewHolder vh = (ContactViewHolder) holder;
                vh.bind(contacts.get(position), listener);
                // The listener is set on every bind because holders are reused for other
                // positions. It captures this holder, so the drag starts on the row being touched.
                vh.dragHandle.setOnTouchListener((v, event) -> handleTouch(holder, v, event));
                break;
            case 1:
                AddContactViewHolder ah = (AddContactViewHolder) holder;
                ah.bind();
                break;
        }
    }

    private boolean handleTouch(BaseViewHolder holder, View v, MotionEvent event) {
        // Only ACTION_DOWN starts the drag; returning false leaves the touch unconsumed.
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
            dragStarter.startDrag(holder);
        return false;
    }

    /**
     * With 3 contacts there are 4 rows. With 5 there are 6, the last being the add row. With 6 or
     * more there are still 6 rows, all contacts, so no add row is shown. A null list gives only
     * the add row.
     */
    @Override
    public int getItemCount() {
        // One extra row for the add item, at most six rows
        return contacts != null ? Math.min(contacts.size() + 1, 6) : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the contact count are contacts; for example, with 2 contacts, position 2
        // is the add row.
        return position < contacts.size() ? 0 : 1;
    }

    /**
     * Adds the new items into the adapter's existing list rather than swapping the reference.
     */
    public void replaceContacts(List<ContactPerson> contacts) {
        clearContacts();
        appendContacts(contacts);
    }

    private void appendContacts(List<ContactPerson> contacts) {
        this.contacts.addAll(contacts);
        notifyDataSetChanged();
    }

    private void clearContacts() {
        contacts.clear();
        notifyDataSetChanged();
    }

    /**
     * Swaps the two rows and passes the updated list to the order listener. A move to or from the
     * add row holds no contact to swap, so it is refused with false.
     */
    @Override
    public boolean onItemMove(int position1, int position2) {
        // With 4 contacts, position 4 is the add row, so any move that touches it returns false.
        if (position1 >= contacts.size() || position2 >= contacts.size())
            return false;
        Collections.swap(contacts, position1, position2);
        dragStarter.onOrderChanged(contacts);
        // notifyItemMoved does not rebind, so the number prefixes are refreshed later by the full
        // notify in the activity's onDragEnded.
        notifyItemMoved(position1, position2);
        return true;
    }

    /**
     * With animate false only the flag changes, and visible rows keep their handle state until
     * they are rebound.
     */
    public void setEditMode(boolean editable, boolean animate) {
        editMode = editable;
        if(animate)
            notifyDataSetChanged();
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    class ContactViewHolder extends BaseViewHolder implements DragStateListener {

        private CircleImageView avatarView;
        private TextView nameView;
        private ImageView dragHandle;

        ContactViewHolder(View view) {
            super(view);

            avatarView = view.findViewById(R.id.contact_icon);
            nameView = view.findViewById(R.id.contact_name);
            dragHandle = view.findViewById(R.id.contact_drag_handler);
        }

        void bind(ContactPerson contact, ContactListActions listener) {
            // An exception while building or loading the avatar, such as charAt on an empty first
            // or last name, is caught, so the name and click handler still bind.
            try {

                loadAvatar(contact);

            } catch (Exception ex) {
                // Avatar failures are ignored
            }

            // The number is the contact's indexOf position plus one; a contact at index 1 with
            // first name X and last name Y shows as "2. X Y".
            nameView.setText(String.format("%s. %s %s", contacts.indexOf(contact) + 1,
                    contact.getFirstName(), contact.getLastName()));

            itemView.setOnClickListener(v -> notifyClick(listener, contact, v));

            updateDragHandle();
        }

        private void notifyClick(ContactListActions listener, ContactPerson contact, View v) {
            listener.openContactDetails(contact);
        }

        /**
         * When not in edit mode the handle is INVISIBLE rather than GONE, so it keeps its space in
         * the row.
         */
        void updateDragHandle() {
            if (editMode) {
                dragHandle.setVisibility(View.VISIBLE);
                if (dragEnabled) {
                    animateDragHandleIn(dragHandle);
                }
            } else
                dragHandle.setVisibility(View.INVISIBLE);
        }

        void loadAvatar(ContactPerson contact) {
            // Builds a round initials badge, for example names x and y give XY, 48 dp wide and
            // high with 20 dp text.
            com.amulyakhare.textdrawable.TextDrawable drawable = com.amulyakhare.textdrawable.TextDrawable.builder()
                    .beginConfig()
                    .fontSize(AppUtils.dpToPx(avatarView.getContext(), 20))
                    .width(AppUtils.dpToPx(avatarView.getContext(), 48))
                    .height(AppUtils.dpToPx(avatarView.getContext(), 48))
                    .endConfig()
                    .buildRound(String.format("%s%s", contact.getFirstName().charAt(0), contact.getLastName().charAt(0)).toUpperCase(),
                            androidx.core.content.ContextCompat.getColor(avatarView.getContext(), R.color.colorSkyDark));

            // The same badge is the loaded image and also the placeholder, error and fallback
            // image, shown with a cross-fade.
            com.bumptech.glide.Glide.with(avatarView)
                    .load(drawable)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(drawable)
                            .error(drawable)
                            .fallback(drawable))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(avatarView);
        }

        @Override
        public void onDragStarted() {
            // Shrinks the row to 95% at half opacity over 200 ms, then notifies the listener so
            // the activity can enter edit mode.
            ObjectAnimator a = ObjectAnimator.ofPropertyValuesHolder(itemView,
                    PropertyValuesHolder.ofFloat("scaleX", 0.95f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.95f),
                    PropertyValuesHolder.ofFloat("alpha", 0.5f));
            a.setDuration(200);
            a.setInterpolator(new DecelerateInterpolator());
            a.start();

            listener.onDragStarted();
        }

        @Override
        public void onDragEnded() {
            ObjectAnimator a = ObjectAnimator.ofPropertyValuesHolder(itemView,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f),
                    PropertyValuesHolder.ofFloat("alpha", 1.0f));
            a.setDuration(200);
            a.setInterpolator(new DecelerateInterpolator());
            a.start();

            listener.onDragEnded();
        }

        private void animateDragHandleIn(View v) {
            // Each row starts 100 ms per position later, so row 0 starts at once and row 3 after
            // 300 ms.
            int position = getAdapterPosition();
            // The handle starts shifted right by the drag handle width and fully transparent, then
            // slides back to zero with an overshoot.
            v.setTranslationX((float) v.getResources().getDimensionPixelOffset(R.dimen.drag_handler_item_width));
            v.setAlpha(0.0f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat("translationX", 0.0f),
                    PropertyValuesHolder.ofFloat("alpha", 1.0f));
            animator.setDuration(300);
            animator.setStartDelay(position * 100);
            animator.setInterpolator(new OvershootInterpolator());
            animator.start();
        }
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class AddContactViewHolder extends BaseViewHolder {

        private TextView addText;

        AddContactViewHolder(View view) {
            super(view);

            addText = view.findViewById(R.id.add_new_person);
        }

        void bind() {
            addText.setText(R.string.add_new_contact);
            itemView.setOnClickListener(this::onAddClicked);
        }

        private void onAddClicked(View v) {
            listener.openAddContact();
        }

    }
}
