/*
 * Callback for a click on a view, given with an integer position.
 */
package com.ixtafen.common;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
