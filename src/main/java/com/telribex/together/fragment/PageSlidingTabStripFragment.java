/*
 * Hosts a six-page ViewPager with a sliding tab strip, builds each page's fragment through the
 * inner adapter, and shows the activity's filter or order menu item to suit the visible page. The
 * static pagerPosition is shared state: newInstance stores the starting page, onViewCreated opens
 * the pager there, and each page selection overwrites it. A page change invalidates the options
 * menu, so the framework calls onCreateOptionsMenu again and it reads the new current item; the
 * change also sends a screen view to the app's analytics tracker.
 */
package com.telribex.together.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telribex.common.AppController;
import com.telribex.together.R;

public class PageSlidingTabStripFragment extends SherlockFragment {

    final public static String TAG = PageSlidingTabStripFragment.class.getSimpleName();
    private boolean isFilter = false;
    /**
     * Static, so all instances share it, and a later newInstance call also changes where an
     * existing instance opens the next time its view is created.
     */
    public static int pagerPosition = 0;

    private ViewPager mViewPager;

    private MyPagerAdapter mViewPagerAdapter;

    /**
     * The index is kept in the static field rather than in fragment arguments, so it is read when
     * the view is created.
     */
    public static PageSlidingTabStripFragment newInstance(int pager) {
        pagerPosition = pager;

        return new PageSlidingTabStripFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps mViewPagerAdapter across configuration changes, which is
        // why onViewCreated reuses it when it is not null.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        if (mViewPagerAdapter == null)
            mViewPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mViewPager.setAdapter(mViewPagerAdapter);
        // With six pages, a limit of five keeps every page's fragment alive whichever page is
        // showing, so switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setCurrentItem(pagerPosition);

        float density = getResources().getDisplayMetrics().density;
        // Scales 14 by screen density into pixels, and the cast drops the fraction: density 2.0
        // gives 28, density 1.33 gives 18.62, which becomes 18.
        tabs.setTextSize((int) (14 * density));
        tabs.setViewPager(mViewPager);
        // The listener is given to the tab strip rather than to the pager, because setViewPager
        // makes the strip the pager's listener and it passes page events on to this one.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                // 페이지가 바뀔때마다 Activity의 옵션매뉴를 다시 그린다.
                getActivity().supportInvalidateOptionsMenu();

                // Google Analytics Register,
                AppController application = (AppController) getActivity().getApplication();
                // setScreenName has to run before send so the app view hit carries that tab's
                // name, and positions outside 0 to 5 send nothing.
                Tracker t = application.getTracker(AppController.TrackerName.APP_TRACKER);
                // Each position sends its own tab's name, in the order of TITLES.
                switch (position) {
                    case 2:
                        t.setScreenName("요일별");
                        t.send(new HitBuilders.AppViewBuilder().build());
                        break;
                    case 3:
                        t.setScreenName("장르별");
                        t.send(new HitBuilders.AppViewBuilder().build());
                        break;
                    case 4:
                        t.setScreenName("완결");
                        t.send(new HitBuilders.AppViewBuilder().build());
                        break;
                    case 0:
                        t.setScreenName("내공간");
                        t.send(new HitBuilders.AppViewBuilder().build());
                        break;
                    case 1:
                        t.setScreenName("추천");
                        t.send(new HitBuilders.AppViewBuilder().build());
                        break;
                    case 5:
                        t.setScreenName("링크");
                        t.send(new HitBuilders.AppViewBuilder().build());
                        break;

                    default:
                        break;
                }
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This runs again after each supportInvalidateOptionsMenu from onPageSelected. Before the
        // first onViewCreated, mViewPager is null and the items keep their visibility.
        super.onCreateOptionsMenu(menu, inflater);
        // 현재 페이지에 따라 필터/정렬 메뉴를 표시한다.
        if (mViewPager != null) {
            int index = mViewPager.getCurrentItem();
            // Pages 1 to 3 show the filter item, page 0 shows the order item, and pages 4 and 5
            // hide both. Both items must already be in the menu, because this fragment inflates no
            // menu.
            if (index == 1 || index == 2 || index == 3) {
                menu.findItem(R.id.menu_filter).setVisible(true);
                menu.findItem(R.id.menu_order).setVisible(false);
            } else if (index == 0) {
                menu.findItem(R.id.menu_order).setVisible(true);
                menu.findItem(R.id.menu_filter).setVisible(false);
            } else {
                menu.findItem(R.id.menu_filter).setVisible(false);
                menu.findItem(R.id.menu_order).setVisible(false);
            }
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the child fragment manager has no fragment for
     * a position, and reuses the fragments it already holds.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * The array length sets the page count. Its order must match the positions used in getItem
         * and in the analytics switch.
         */
        private final String[] TITLES = {"내공간", "추천", "요일", "장르", "완결", "링크"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public SherlockFragment getItem(int position) {
            SherlockFragment sFragment;
            // Positions do not follow the class numbers: 0 and 1 use Tab4 and Tab5, 2 to 4 use
            // Tab1 to Tab3, and 5 uses Tab6.
            switch( position ) {
                case 0:
                    sFragment = Tab4Fragment.newInstance( position );
                    break;
                case 1:
                    sFragment = Tab5Fragment.newInstance( position );
                    break;
                case 2:
                    sFragment = Tab1Fragment.newInstance( position );
                    break;
                case 3:
                    sFragment = Tab2Fragment.newInstance( position );
                    break;
                case 4:
                    sFragment = Tab3Fragment.newInstance( position );
                    break;
                case 5:
                    sFragment = Tab6Fragment.newInstance( position );
                    break;
                default:
                    sFragment = Tab1Fragment.newInstance( position );
                    break;
            }

            return sFragment;
        }
    }
}
