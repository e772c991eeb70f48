/*
 * Callback through which a dialog hands back a response code and a value.
 */
package com.pritaren.stressdetective.fragments;

public interface OnDialogResponseListener {
    void onResponse(int response, Object object);
}
