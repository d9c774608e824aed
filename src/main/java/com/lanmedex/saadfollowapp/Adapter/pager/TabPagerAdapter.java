/*
 * Supplies the two pages of a tabbed pager, building a new AbsenceFragment for position 0 and a
 * new LateFragment for position 1.
 */
package com.lanmedex.saadfollowapp.Adapter.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.fragment2.AbsenceFragment;
import app.fragment2.LateFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public int getCount() {
        // This count must match the cases in getItem, since the pager asks for every position
        // below it.
        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new AbsenceFragment();
            case 1:
                return new LateFragment();
        }
        // Any position other than 0 or 1 gets null.
        return null;
    }
}
