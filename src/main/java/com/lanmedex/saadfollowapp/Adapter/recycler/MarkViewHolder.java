/*
 * Looks up a mark row's three text views once, by the ids txtMarkName, txtMarkHigh and txtMark, so
 * that MarkAdapter can fill them on each bind. The layout must contain those ids, or the fields
 * are null.
 */
package com.lanmedex.saadfollowapp.Adapter.recycler;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmedex.saadfollowapp.R;

class MarkViewHolder extends RecyclerView.ViewHolder {

    final TextView markName;
    final TextView markHigh;
    final TextView mark;

    public MarkViewHolder(View view) {
        super(view);
        CardView cardView = (CardView) view.findViewById(R.id.cv);
        markName = (TextView) view.findViewById(R.id.txtMarkName);
        markHigh = (TextView) view.findViewById(R.id.txtMarkHigh);
        mark = (TextView) view.findViewById(R.id.txtMark);
    }

}
