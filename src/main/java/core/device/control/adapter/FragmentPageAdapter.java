/*
 * Serves a ViewPager from a list the caller builds: getItem returns the fragment at the page
 * index, and getCount returns the list size. FragmentPagerAdapter asks for a page's fragment only
 * when the FragmentManager does not already hold it, so each fragment is handed over once and then
 * reused.
 */
package core.device.control.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over a fixed list of fragments, one page each, in list order.
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {

    public ArrayList<Fragment> fragments;

    public FragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
