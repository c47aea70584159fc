/*
 * Pager adapter backed by two parallel lists. addFragment appends a fragment and its tab title
 * together, so index i in getItem and getPageTitle always refers to the same page. An index past
 * the last added page throws.
 */
package com.sellalin.playboytvchat.browse.sospoilt.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabsPagerAdapter(fragmentManager: FragmentManager): FragmentPagerAdapter(fragmentManager){
            private val fragments = ArrayList<Fragment>()
            private val titles = ArrayList<String>()

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(i: Int): Fragment {
                return fragments[i]
            }

            /**
             * Fragments must be added before the pager first reads getCount.
             */
            fun addFragment(fragment: Fragment, title: String) {
                fragments.add(fragment)
                titles.add(title)
            }

            override fun getPageTitle(i: Int): CharSequence {
                return titles[i]
            }
        }
