package com.lanmedex.saadfollowapp.Adapter.recycler;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmedex.saadfollowapp.R;

/**
 * Used by the AdviceItem, ListItem and Question adapters. The card layout must contain the ids cv,
 * textViewFeed and textViewDate, or these fields are null.
 */
public class CardViewHolder extends RecyclerView.ViewHolder {

        final CardView cardView;
        final TextView feedText;
        final TextView dateText;

        public CardViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.cv);
            feedText = (TextView) view.findViewById(R.id.textViewFeed);
            dateText = (TextView) view.findViewById(R.id.textViewDate);

        }
}
