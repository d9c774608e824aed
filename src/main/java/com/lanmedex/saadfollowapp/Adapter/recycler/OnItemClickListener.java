/*
 * RecyclerItemClickListener calls this back with the touched row view and its adapter position.
 */
package com.lanmedex.saadfollowapp.Adapter.recycler;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view ,int position);
    void onItemLongClick(View view,int position);

}
