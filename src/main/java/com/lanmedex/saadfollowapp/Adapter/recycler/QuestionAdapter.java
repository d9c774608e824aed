/*
 * Inflates R.layout.card into CardViewHolder rows and fills each one from the Question at that
 * position, with the text in an asset font and a background that alternates between two greys.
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
import app.model.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * One card per Question, showing its text and date.
 */
public class QuestionAdapter extends RecyclerView.Adapter<CardViewHolder> {

    final Context context;
    /**
     * The adapter keeps the list by reference, so notify the adapter after changing it.
     */
    final List<Question> items;
    Typeface typeface;
    ArrayList<String> colors = new ArrayList<String>();

    public QuestionAdapter(Context context, List<Question> items) {
        this.context = context;
        this.items = items;
        // position % 2 picks the colour: 0 gives #FAFAFA, 1 gives #EEEEEE, and 2 gives #FAFAFA
        // again.
        colors.add("#FAFAFA");
        colors.add("#EEEEEE");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {

        // The font file assets/fonts/flat.ttf is read again on each bind.
        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/flat.ttf");

        holder.feedText.setText(items.get(position).getText());
        holder.feedText.setTypeface(typeface);

        holder.dateText.setText(items.get(position).getDate());
        holder.cardView.setCardBackgroundColor(Color.parseColor(colors.get(position % 2)));

    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated with attachToRoot false because the RecyclerView adds it.
        View sss = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.card, parent, false);

        return new CardViewHolder(sss);

    }

}
