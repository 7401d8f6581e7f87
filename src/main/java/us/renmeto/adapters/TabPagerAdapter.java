/*
 * Adapts a list of PageInfo entries to a ViewPager, building each page's fragment by reflection
 * from its class name. As a FragmentStatePagerAdapter, it destroys pages that scroll away and
 * saves their state, then rebuilds them through getItem.
 */
package us.renmeto.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Pager of PageInfo entries. It uses the host fragment's child fragment manager, so the pages are
 * nested fragments of that fragment.
 */
public final class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final ArrayList<PageInfo> pages;

    public TabPagerAdapter(final AppCompatActivity activity, final Fragment fragment) {
        super(fragment.getChildFragmentManager());
        this.pages = new ArrayList<>();
        // The activity is kept as the context that Fragment.instantiate needs.
        this.context = activity;
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final Fragment getItem(final int position) {
        // position must lie within the list, or get throws.
        final PageInfo info = pages.get(position);
        // Creates a new fragment from the class name on every call.
        return Fragment.instantiate(this.context, info.pageClass.getName());
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        // A position past the end falls back to the first page's title.
        return (position < this.pages.size()) ? pages.get(position).title : pages.get(0).title;
    }

    /**
     * One page: the Fragment subclass to create, which needs a public no-argument constructor for
     * Fragment.instantiate, and its tab title.
     */
    static final class PageInfo {
        private Class<?> pageClass;
        private String title;
    }
}
