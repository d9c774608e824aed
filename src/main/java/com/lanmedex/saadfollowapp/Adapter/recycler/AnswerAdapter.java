/*
 * Shows a list of answers as radio buttons, where a new click unchecks the previous choice. The
 * checked state lives on each Answer, so a rebound row shows it again. selectedButton and
 * selectedPosition point at the current choice so that a later click can clear it. Tapping the
 * answer text acts like tapping its button.
 */
package com.lanmedex.saadfollowapp.Adapter.recycler;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lanmedex.saadfollowapp.R;
import app.model.Answer;

import java.util.List;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerViewHolder> {

    final List<Answer> answers;
    final Context context;
    /**
     * When this is false, every radio button is disabled and the list only shows the saved choice.
     */
    boolean enabled;
    /**
     * The chosen answer's id is static so that AnswerActivity can send it; each question screen
     * clears it. The chosen button and position belong to this adapter's rows.
     */
    public static String selectedAnswer;
    private RadioButton selectedButton;
    private int selectedPosition;

    Typeface typeface;

    public AnswerAdapter(Context context, List<Answer> answers,boolean enabled) {
        this.context = context;
        this.answers = answers;
        this.enabled = enabled;
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/flat.ttf");

        holder.questionText.setText(answers.get(position).getText());
        holder.questionText.setTypeface(typeface);

        holder.questionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.radioButton.performClick();
            }
        });
        // The tag carries the row position into the click listener, where it indexes answers.
        holder.radioButton.setTag(position);

        // Records a saved choice so that a later click can uncheck it.
        if(answers.get(position).isChecked()){
            selectedButton = holder.radioButton;
            selectedPosition = position;
        }

        holder.radioButton.setChecked(answers.get(position).isChecked());

        if(enabled){
            holder.radioButton.setEnabled(true);
        }else{
            holder.radioButton.setEnabled(false);
        }

        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click sets selectedAnswer to this row's id, before the checked state is
                // looked at.
                selectedAnswer = answers.get(position).getId();
                RadioButton button = (RadioButton) v;
                int tag = (int) button.getTag();

                // وقتی حالت چک باکس تغییر کند
                if(button.isChecked()){
                    // Example: row 0 is checked and row 2 is clicked. Row 0's button and its
                    // answer are unchecked, then selectedButton becomes row 2's button and
                    // selectedPosition becomes 2.
                    if (selectedButton != null) {
                        selectedButton.setChecked(false);
                        answers.get(selectedPosition).setChecked(false);
                    }

                    selectedButton = button;
                    selectedPosition = tag;
                }else{
                    // The button ended unchecked, so no choice is left for a later click to clear.
                    // The answer still receives that unchecked state right after.
                    selectedButton = null;
                }

                // تغییر چک باکس
                answers.get(tag).setChecked(button.isChecked());
            }
        });
    }


    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.answer, parent, false);

        return new AnswerViewHolder(itemView);
    }


}
