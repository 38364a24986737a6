/*
 * Builds a tab strip and a pager for the four recharge kinds, links them in both directions, and
 * then moves to the page named by the "position" argument.
 */
package brabevik.recharge.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import brabevik.recharge.R;
import brabevik.recharge.adapters.TabPagerAdapter;
import brabevik.recharge.app.FragmentParent;

/**
 * The recharge tabs (mobile, DTH, postpaid, EB bill), opened at the argument "position".
 */
public class RechargeTabFragment extends FragmentParent {
    /**
     * The array's order sets the tab and page positions, so the adapter's page i has to match
     * TITLES[i]. A "position" of 0 is Mobile and 3 is EB Bill.
     */
    private static final String[] TITLES = {"Mobile", "DTH", "Postpaid", "EB Bill"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recharge_tab, container, false);
        setupToolbar(getAppCompatActivity(), getString(R.string.recharge));

        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        ViewPager viewPager = rootView.findViewById(R.id.pager);
        for (String title : TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), TITLES.length));
        // The two listeners keep the strip and pager in step: swiping moves the tab indicator, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // Without arguments the pager stays on page 0, as it also does when "position" is absent,
        // since getInt defaults to 0. ViewPager clamps an out-of-range position to the first or
        // last page.
        if (getArguments() != null) {
            viewPager.setCurrentItem(getArguments().getInt("position"));
        }
        return rootView;
    }
}
