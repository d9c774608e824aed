/*
 * Builds a two-page screen whose TabLayout and ViewPager follow each other: ExamTabsPagerAdapter
 * fills the pager through the child fragment manager, swiping moves the tab indicator, and tab
 * events move the pager. The static pendingTab lets other code choose the starting page before the
 * view exists. The value 4 opens the second page, any other value except -1 opens the first, and
 * the value is reset to -1 once it has been used. Elevation and background styling depend on the
 * platform level.
 */
package app.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmedex.saadfollowapp.Adapter.pager.ExamTabsPagerAdapter;
import com.lanmedex.saadfollowapp.Adapter.prefs.UserPreferences;
import com.lanmedex.saadfollowapp.R;

public class ExamTabsFragment extends Fragment {
    FragmentManager fragmentManager;
    ExamTabsPagerAdapter pagerAdapter;//pager adapter
    Context appContext;
    /**
     * Static, so it is shared by every instance and outlives the fragment. -1 means no request. It
     * is checked at view creation and again in each tab callback, so a value set after creation
     * takes effect on the next tab event.
     */
    public static int pendingTab = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);
//initialize necessary object
        appContext = getActivity().getApplicationContext();
        new UserPreferences(appContext);
//initialize fragment manager
        fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction();
//initialize tab layout
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // setElevation exists only from API 21. API 19 and below get a background colour instead,
        // and API 20 gets neither change.
        if (Build.VERSION.SDK_INT >= 21) {
            tabLayout.setElevation(10);
        }
        if (Build.VERSION.SDK_INT <= 19) {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
        }
//initialize view pager
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
//add tabs to tab-layout
        TabLayout.Tab t1 = tabLayout.newTab();
        t1.setText(R.string.tab_title_test);
        // Tabs sit at fixed positions 0 and 1, and the tab callbacks pass tab.getPosition()
        // straight to setCurrentItem as the page index.
        tabLayout.addTab(t1, 0);
        TabLayout.Tab t2 = tabLayout.newTab();
        t2.setText(R.string.tab_title_exam);
        tabLayout.addTab(t2, 1);
//add change listener
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
//initialize pager adapter
        pagerAdapter = new ExamTabsPagerAdapter(getChildFragmentManager(), appContext);
        viewPager.setAdapter(pagerAdapter);
//handle pending tab
        if (pendingTab != -1) {
            // For example, pendingTab 4 gives page 1 and pendingTab 2 gives page 0. The reset
            // makes the request apply only once.
            viewPager.setCurrentItem(pendingTab == 4 ? 1 : 0);
            pendingTab = -1;
        }
        // Tab-to-pager direction. All three callbacks share one rule: a pending request wins over
        // the position of the tab in the event.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (pendingTab != -1) {
                    viewPager.setCurrentItem(pendingTab == 4 ? 1 : 0);
                    pendingTab = -1;
                } else {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (pendingTab != -1) {
                    viewPager.setCurrentItem(pendingTab == 4 ? 1 : 0);
                    pendingTab = -1;
                } else {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (pendingTab != -1) {
                    viewPager.setCurrentItem(pendingTab == 4 ? 1 : 0);
                    pendingTab = -1;
                } else {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }
        });
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
