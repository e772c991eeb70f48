package com.pritaren.stressdetective;

import android.os.Bundle;

/**
 * Implemented by activities so that their fragments can report
 * interactions to them.
 */
public interface OnFragmentInteractionListener {

    /**
     * The object identifies the request and the bundle carries its optional arguments.
     */
    public void onFragmentInteraction(Object object, Bundle bundle);

}
