/*
 * Shows one R.layout.mark row per MarkItem. onCreateViewHolder inflates the row into a
 * MarkViewHolder, and onBindViewHolder writes the item's name, high mark and mark into its three
 * texts, all in the same asset font. It uses no alternating colours.
 */
package com.lanmedex.saadfollowapp.Adapter.recycler;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmedex.saadfollowapp.R;
import app.model.MarkItem;

import java.util.List;

public class MarkAdapter extends RecyclerView.Adapter<MarkViewHolder> {

    final List<MarkItem> items;
    final Context context;
    Typeface typeface;

    public MarkAdapter(Context context, List<MarkItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MarkViewHolder holder, int position) {

        // The font is read from assets/fonts/flat.ttf each time a row is bound.
        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/flat.ttf");

        holder.markName.setText(items.get(position).getName());
        holder.markHigh.setText(items.get(position).getHighMark());
        holder.mark.setText(items.get(position).getMark());

        holder.markName.setTypeface(typeface);
        holder.markHigh.setTypeface(typeface);
        holder.mark.setTypeface(typeface);

    }

    @Override
    public MarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false; the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.mark, parent, false);

        return new MarkViewHolder(itemView);

    }

}
