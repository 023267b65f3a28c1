package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's PagerAdapter, which no reachable registry serves: the four
 * methods the app's adapter overrides, through which ViewPager makes and drops its pages.
 */
public abstract class PagerAdapter {

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);
}
