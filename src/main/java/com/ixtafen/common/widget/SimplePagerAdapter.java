/*
 * A base ViewPager adapter whose pages are the View objects themselves, so subclasses only create
 * and add the pages.
 */
package com.ixtafen.common.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public abstract class SimplePagerAdapter extends PagerAdapter {


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object passed here is the View that instantiateItem returned, so it is cast and
        // detached from the pager.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
