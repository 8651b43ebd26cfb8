/*
 * Callback for tapping or selecting an item, keyed by its position.
 */
package com.lordemex.setup;

public interface ItemClickListener {
    void OnClick(int position);

    void OnSelect(int position);
}
