/*
 * Called with the record whose upload the server confirmed.
 */
package com.pritaren.stressdetective.network;

public interface onUploadCompletionListener {

    void onUploadCompleted(Object object);
}
