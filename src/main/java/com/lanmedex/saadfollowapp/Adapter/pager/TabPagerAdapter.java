package com.lanmedex.saadfollowapp.Adapter.pager;

import android.content.Context;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.q;

import app.fragment2.AbsenceFragment;
import app.fragment2.LateFragment;

public class TabPagerAdapter extends q {

    public TabPagerAdapter(l fm, Context context) {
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
                return new AbsenceFragment();
            case 1:
                return new LateFragment();
        }
        return null;
    }
}
