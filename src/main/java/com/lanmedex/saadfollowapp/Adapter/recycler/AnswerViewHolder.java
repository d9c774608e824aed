/*
 * Holds one answer row's text and radio button. It looks them up once, by the ids textViewAnswer
 * and rba in the answer layout, so AnswerAdapter can rebind them without searching again.
 */
package com.lanmedex.saadfollowapp.Adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanmedex.saadfollowapp.R;

class AnswerViewHolder extends RecyclerView.ViewHolder {

    final TextView questionText;
    final RadioButton radioButton;

    public AnswerViewHolder(View view) {
        super(view);
        questionText = (TextView)view.findViewById(R.id.textViewAnswer);
        radioButton = (RadioButton)view.findViewById(R.id.rba);
    }

}
