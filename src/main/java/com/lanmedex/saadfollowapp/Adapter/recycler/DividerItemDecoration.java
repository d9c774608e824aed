/*
 * Draws the theme's list divider between RecyclerView rows. getItemOffsets leaves a gap the size
 * of the divider after each child. onDraw paints the divider into that gap, across the list's
 * padded width or down its padded height depending on orientation.
 */
package com.lanmedex.saadfollowapp.Adapter.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        // The divider is read from the context's theme; if the theme defines no listDivider,
        // divider is null.
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only LinearLayoutManager's HORIZONTAL and VERTICAL values are accepted.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL)
            throw new IllegalArgumentException("invalid orientation");
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: a vertical list with a 2-pixel divider gets 2 pixels below each child, and a
        // horizontal list gets the divider's width to the right of each child.
        if (orientation == LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        else
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }

    // draws the dividers for the current orientation
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A vertical list needs lines across it, which drawHorizontal makes; a horizontal list
        // needs upright lines, which drawVertical makes.
        if (orientation == LinearLayoutManager.VERTICAL)
            drawHorizontal(c, parent);
        else
            drawVertical(c, parent);
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // Each line spans the padded height and starts after the child's right margin. For
        // example, a child ending at 100 with a margin of 4 and a 2-pixel divider gets x from 104
        // to 106.
        final int top = parent.getPaddingTop(),
                bottom = parent.getHeight() - parent.getPaddingBottom(),
                childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + layoutParams.rightMargin,
                    right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft(),
                right = parent.getWidth() - parent.getPaddingRight(),
                childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For example, a child ending at 200 with a bottom margin of 0 and a 2-pixel divider
            // gets a line from y 200 to 202 across the padded width.
            final int top = child.getBottom() + layoutParams.bottomMargin,
                    bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
