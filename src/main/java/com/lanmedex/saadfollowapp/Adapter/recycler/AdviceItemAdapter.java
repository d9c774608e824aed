/*
 * Inflates R.layout.card into CardViewHolder rows. onBindViewHolder fills each row from the list
 * by position, sets the text in an asset font and alternates the background between two light
 * greys.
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
import app.model.AdviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One card per AdviceItem, showing its text and date, for the news, notes, messages and
 * advice lists.
 */
public class AdviceItemAdapter extends RecyclerView.Adapter<CardViewHolder> {

    final Context context;
    /**
     * The adapter keeps the caller's list by reference, so after changing it the caller must
     * notify the adapter for the rows to update.
     */
    final List<AdviceItem> items;
    Typeface typeface;
    ArrayList<String> colors = new ArrayList<String>();

    public AdviceItemAdapter(Context context, List<AdviceItem> items) {
        this.context = context;
        this.items = items;
        // position % 2 picks the colour: rows 0, 2 and 4 get #FAFAFA, and rows 1, 3 and 5 get
        // #EEEEEE.
        colors.add("#FAFAFA");
        colors.add("#EEEEEE");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {

        // The font is loaded from assets/fonts/flat.ttf on every bind, so the file must be
        // present.
        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/flat.ttf");

        holder.feedText.setText(items.get(position).getText());
        holder.feedText.setTypeface(typeface);

        holder.dateText.setText(items.get(position).getDate());
        holder.cardView.setCardBackgroundColor(Color.parseColor(colors.get(position % 2)));

    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself.
        View sss = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.card, parent, false);

        return new CardViewHolder(sss);

    }

}
