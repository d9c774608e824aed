/*
 * Delegates view creation, binding and item count to the wrapped adapter and adds a one-time
 * slide-in. lastAnimated records the highest position animated so far, so scrolling back to
 * earlier rows does not replay the animation.
 */
package com.lanmedex.saadfollowapp.UI.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Wraps a list's adapter and animates each row in, sliding up from below the list, the first time
 * it is bound.
 */
public class RecyclerWrapperAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final RecyclerView.Adapter<VH> adapter;
    private final RecyclerView recyclerView;
    /**
     * Starts at -1 so that position 0 is animated on its first bind.
     */
    private int lastAnimated = -1;

    public RecyclerWrapperAdapter(RecyclerView.Adapter<VH> adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        adapter.onBindViewHolder(holder, position);
        if (position > lastAnimated) {
            lastAnimated = position;
            // The row starts one list height below its place and animates to 0 over 300 ms, so it
            // rises into view; in an 800-pixel list it starts 800 pixels down.
            holder.itemView.setTranslationY(recyclerView.getHeight());
            holder.itemView.animate().translationY(0).setDuration(300).start();
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }
}
