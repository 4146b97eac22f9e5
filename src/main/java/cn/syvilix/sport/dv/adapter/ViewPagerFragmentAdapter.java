/*
 * Supplies a ViewPager with fragments taken straight from the caller's list: page i is the list's
 * element i, and the page count is the list's size.
 */
package cn.syvilix.sport.dv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages the given fragments in list order.
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter
{
    /**
     * The caller's list is kept by reference and is not copied.
     */
    List<Fragment> mFragmentList;

    public ViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList)
    {
        super(fm);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Throws for a position outside the list.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount()
    {
        return mFragmentList.size();
    }
}
