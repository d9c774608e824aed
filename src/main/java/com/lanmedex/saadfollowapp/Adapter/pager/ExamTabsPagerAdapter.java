/*
 * Supplies the two tabs of the exams pager: position 0 gives a new QuizFragment and position 1 a
 * new ExamFragment.
 */
package com.lanmedex.saadfollowapp.Adapter.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.fragment2.ExamFragment;
import app.fragment2.QuizFragment;

public class ExamTabsPagerAdapter extends FragmentPagerAdapter {

    public ExamTabsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new QuizFragment();
            case 1:
                return new ExamFragment();
        }
        // Reached only for a position outside 0..1, which a getCount of 2 keeps the pager from
        // asking for.
        return null;
    }
}
