/*
 * Serves a fixed list of fragments as ViewPager pages, with each page's title at the matching
 * position.
 */
package com.garrotec.duoshua.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A null fm throws at construction.
 */
class MyPagerAdapter(
    fm: FragmentManager?,
    fragments: List<Fragment>,
    titles: List<String>
) : FragmentPagerAdapter(fm!!) {
    var mFragments: MutableList<Fragment> = mutableListOf()
    var mTitles: MutableList<String> = mutableListOf()

    init {
        mFragments.addAll(fragments)
        mTitles.addAll(titles)
    }

    override fun getCount(): Int {
        return mFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles must be at least as long as fragments, or this goes out of bounds.
        return mTitles[position]
    }

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }
}
