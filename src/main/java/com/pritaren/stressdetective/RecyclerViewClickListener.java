/*
 * Callback for reporting a clicked view and its list position.
 */
package com.pritaren.stressdetective;

import android.view.View;

public interface RecyclerViewClickListener {

    public void recyclerViewListClicked(View v, int position);
}
