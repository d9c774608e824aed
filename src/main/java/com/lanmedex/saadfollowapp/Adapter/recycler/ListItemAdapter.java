/*
 * Fills R.layout.card rows for a list of ListItem, giving each its text in an asset font, its date
 * and an alternating grey background. The advice and question lists use the same card and
 * CardViewHolder.
 */
package com.lanmedex.saadfollowapp.Adapter.recycler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmedex.saadfollowapp.R;
import app.model.ListItem;

import java.util.ArrayList;
import java.util.List;

public class ListItemAdapter extends RecyclerView.Adapter<CardViewHolder> {

    /**
     * The adapter keeps the list by reference, so changes by the caller show only after the
     * adapter is notified.
     */
    final List<ListItem> items;
    final Context context;
    ArrayList<String> colors = new ArrayList<String>();
    Typeface typeface;

    public ListItemAdapter(Context context, List<ListItem> items) {
        this.items = items;
        this.context = context;
        // Rows are indexed by position % 2, so neighbouring rows differ: even rows get #FAFAFA and
        // odd rows get #EEEEEE.
        colors.add("#FAFAFA");
        colors.add("#EEEEEE");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {

        // The font is loaded from assets/fonts/flat.ttf on each bind.
        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/flat.ttf");

        holder.feedText.setText(items.get(position).getText());
        holder.feedText.setTypeface(typeface);

        holder.dateText.setText(items.get(position).getDate());
        holder.cardView.setCardBackgroundColor(Color.parseColor(colors.get(position % 2)));

    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View sss = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.card, parent, false);

        return new CardViewHolder(sss);

    }

}
