/*
 * Shows a two-tab pager with absence and late pages, built from TabPagerAdapter in this fragment's
 * child fragment manager. The public static pendingTab lets other code choose which page opens. A
 * value of 1 selects the absence tab, 2 the late tab, and any other set value falls back to the
 * first tab. The request is applied once, either when the view is built or on the next tab event,
 * and is then reset to -1.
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

import com.lanmedex.saadfollowapp.Adapter.pager.TabPagerAdapter;
import com.lanmedex.saadfollowapp.R;

public class AttendeeFragment extends Fragment {


    Context context;
    FragmentManager fragmentManager;
    /**
     * Shared across all instances, with -1 meaning no request is pending. Every place that applies
     * it resets it to -1, so each request acts only once.
     */
    public static int pendingTab = -1;
    TabPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendee, container, false);
        context = getActivity().getApplicationContext();
        fragmentManager = getActivity().getSupportFragmentManager();

        // Default page index, kept when pendingTab holds a value other than 1 or 2.
        int tab = 0;
        fragmentManager.beginTransaction();

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);

        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        TabLayout.Tab absence = tabLayout.newTab();
        absence.setText(R.string.tab_title_absence);

        // Tabs are added at fixed positions 0 and 1 to match the pager pages and the indexes
        // chosen from pendingTab.
        tabLayout.addTab(absence, 0);
        TabLayout.Tab late = tabLayout.newTab();
        late.setText(R.string.tab_title_late);
        tabLayout.addTab(late, 1);

        // Swiping the pager updates the selected tab. The listener set below carries tab taps back
        // to the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Tab elevation is available from Lollipop on. Older versions get the toolbar colour as a
        // solid background instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(10);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
        }

        // The child fragment manager keeps the page fragments owned by this fragment rather than
        // by the activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), context);
        viewPager.setAdapter(pagerAdapter);

        if (pendingTab != -1) {

            // For example, pendingTab 2 gives tab 1, the late page. A value such as 3 matches no
            // case and leaves tab at 0.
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
            // Reset so that a later view creation opens the default page instead of applying the
            // request again.
            pendingTab = -1;
        }
        // All three callbacks run the same logic on the tab they receive. A pendingTab set after
        // the view was built is applied and cleared; otherwise the pager moves to that tab's
        // position.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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
                    viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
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
                    viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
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
                    viewPager.setCurrentItem(tab.getPosition());
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
