/*
 * Callback through which a list row reports a tapped light's endpoint.
 */
package com.lordemex.worksWith.philips.list;

interface OnLightSelectedListener {
    void onLightSelected(String endpoint);
}
