/*
 * Supplies a view pager with fragments and tab titles kept in two parallel lists, which
 * addFragment() fills before the adapter is shown.
 */
package com.alrania.trustmateapp.couple;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CouplePagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i in both lists belongs to the same page. addFragment() is the only writer, so the two
     * lists stay the same length.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public CouplePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    public void addFragment(Fragment fragment, String title){
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
