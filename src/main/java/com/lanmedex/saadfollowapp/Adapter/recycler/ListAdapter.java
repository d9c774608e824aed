/*
 * Abstract RecyclerView adapter base over generic view holders, adding a bindItem method that
 * takes a MessageRecord.
 */
package com.lanmedex.saadfollowapp.Adapter.recycler;

import android.support.v7.widget.RecyclerView;

import app.model.MessageRecord;

public abstract class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Always fails with a NullPointerException.
    public void bindItem(MessageRecord record) {
        throw null;
    }
}
