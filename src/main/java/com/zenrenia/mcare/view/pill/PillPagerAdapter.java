/*
 * Supplies the pill editor's two pages to ViewPager2, with FragmentStateAdapter managing the
 * fragments through the given FragmentManager and Lifecycle.
 */
package com.zenrenia.mcare.view.pill;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import pilledit.PillInfoFragment;
import pilledit.PillTimeFragment;

public final class PillPagerAdapter extends FragmentStateAdapter {

    public PillPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
        super(fm, lifecycle);
    }

    @Override
    public final Fragment createFragment(int position) {
        // Position 0 is PillInfoFragment and 1 is PillTimeFragment; any other position gets an
        // empty Fragment.
        return position != 0 ? position != 1 ? new Fragment() :
                new PillTimeFragment() : new PillInfoFragment();
    }

    @Override
    public final int getItemCount() {
        return 2;
    }

}
