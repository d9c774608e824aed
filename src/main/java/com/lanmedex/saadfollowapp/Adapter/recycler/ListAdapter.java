package com.lanmedex.saadfollowapp.Adapter.recycler;

import android.support.v7.widget.RecyclerView;

import app.data.model.record.MessageRecord;

public class ListAdapter extends RecyclerView.g<Object> {

    // Always fails with a NullPointerException.
    public void bindItem(MessageRecord record) {
        // The record is never read, so a null record fails the same way.
        throw null;
    }
}
