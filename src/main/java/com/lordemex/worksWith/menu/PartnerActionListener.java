/*
 * Callbacks a partner row uses to report a tap or a delete request.
 */
package com.lordemex.worksWith.menu;

import com.lordemex.worksWith.WorksWithInfo;

public interface PartnerActionListener {

    void onPartnerSelected(WorksWithInfo partner);

    void onPartnerDeleteRequested(WorksWithInfo partner);
}
