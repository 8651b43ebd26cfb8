/*
 * Lets the adapter start an ItemTouchHelper drag and report the reordered contact list.
 */
package com.lordemex.contacts.list;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.ContactPerson;

import java.util.List;

public interface ContactOrderListener {

    void startDrag(RecyclerView.ViewHolder viewHolder);

    void onOrderChanged(List<ContactPerson> contacts);
}
