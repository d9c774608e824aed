package com.lanmedex.saadfollowapp.Adapter.pager;

import android.content.Context;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.q;

import app.fragment2.ExamFragment;
import app.fragment2.QuizFragment;

public class TabPagerAdapter2 extends q {

    public TabPagerAdapter2(l fm, Context context) {
        super(fm);
    }

    @Override
    public int a() {
        return 2;
    }

    @Override
    public g c(int i) {
        switch (i) {
            case 0:
                return new QuizFragment();
            case 1:
                return new ExamFragment();
        }
        return null;
    }
}
