package app.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.view.ViewPager;
import android.support.v7.app.d;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmedex.saadfollowapp.Adapter.pager.TabPagerAdapter;
import com.lanmedex.saadfollowapp.R;

public class AttendeeFragment extends g {


    Context context;
    l fragmentManager;
    public static int pendingTab = -1;
    TabPagerAdapter pagerAdapter;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendee, container, false);
        context = d().getApplicationContext();
        fragmentManager = d().d();

        int tab = 0;
        fragmentManager.a();

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((d) d()).i().a(0);

        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        TabLayout.g absence = tabLayout.b();
        absence.c(R.string.tab_title_absence);

        tabLayout.a(absence, 0);
        TabLayout.g late = tabLayout.b();
        late.c(R.string.tab_title_late);
        tabLayout.a(late, 1);

        viewPager.a(new TabLayout.h(tabLayout));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(10);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            tabLayout.setBackgroundColor(u().getColor(R.color.toolbar_color));
        }

        pagerAdapter = new TabPagerAdapter(d().d(), context);
        viewPager.setAdapter(pagerAdapter);

        if (pendingTab != -1) {

            switch (pendingTab) {
                case 1:
                    //absence
                    tab = 0;
                    break;
                case 2:
                    //late
                    tab = 1;
                    break;
            }
            viewPager.setCurrentItem(tab);
        } else {
            tabLayout.setOnTabSelectedListener(new TabLayout.d() {
                @Override
                public void a(TabLayout.g tab) {
                    if (pendingTab != -1) {
                        int selectedTab = 0;
                        switch (pendingTab) {
                            case 1:
                                //absence
                                selectedTab = 0;
                                break;
                            case 2:
                                //late
                                selectedTab = 1;
                                break;
                        }
                        viewPager.setCurrentItem(selectedTab);
                        pendingTab = -1;
                    } else
                        viewPager.setCurrentItem(tab.c());
                }

                @Override
                public void b(TabLayout.g tab) {
                    if (pendingTab != -1) {
                        int selectedTab = 0;
                        switch (pendingTab) {
                            case 1:
                                //absence
                                selectedTab = 0;
                                break;
                            case 2:
                                //late
                                selectedTab = 1;
                                break;
                        }
                        viewPager.setCurrentItem(selectedTab);
                        pendingTab = -1;
                    } else
                        viewPager.setCurrentItem(tab.c());
                }

                @Override
                public void c(TabLayout.g tab) {
                    if (pendingTab != -1) {
                        int selectedTab = 0;
                        switch (pendingTab) {
                            case 1:
                                //absence
                                selectedTab = 0;
                                break;
                            case 2:
                                //late
                                selectedTab = 1;
                                break;
                        }
                        viewPager.setCurrentItem(selectedTab);
                        pendingTab = -1;
                    } else
                        viewPager.setCurrentItem(tab.c());
                }
            });
        }

        return view;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }


}
