/*
 * Receives a request's outcome, tagged with the request code it was started with.
 */
package com.pritaren.stressdetective.network;

public interface NetworkCallBack {

    void onSuccess(int requestCode, Object response);

    void onFailure(int requestCode, String error);

    void onCancelled();
}
