/*
 * Shows ready-made text marks grouped into tabs, with a button that asks the activity to create a
 * new mark. initViews attaches a pager whose adapter starts with no titles. loadFontGroups then
 * reads the groups on a worker thread into fontGroups, keyed by name, and puts a "recent" group
 * first when the repository has recent names. It hands the names to the adapter on the UI thread,
 * and the adapter prepends "quote", so each page is a MarkListFragment built for one name.
 * getFontNames returns a group's entries by that same name.
 */
package com.lordavia.watermark.component.editor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.watermark.R;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.component.ActionButtonFragment;
import com.lordavia.watermark.provider.EmojiGroup;
import com.lordavia.watermark.utils.AppInitializer;
import com.lordavia.watermark.utils.AsyncTaskUtils;
import com.lordavia.watermark.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TextMarkSelectFragment extends ActionButtonFragment {
    private ViewPager pager;
    private TabLayout tabLayout;
    private FontPagerAdapter adapter;

    /**
     * Filled in doInBackground on a worker thread and read through getFontNames.
     */
    private Map<String, EmojiGroup> fontGroups = new ConcurrentHashMap<>();

    public static final Fragment newInstance() {
        TextMarkSelectFragment fragment = new TextMarkSelectFragment();
        return fragment;
    }

    /**
     * When loadGroups returns null, no titles are set and the pager stays empty. Otherwise the tab
     * order is recent (if any), then the loaded groups in their own order.
     */
    private void loadFontGroups() {
        AsyncTaskUtils.executeAsync(new AsyncTask<Object, Object, List<String>>() {
            @Override
            protected List<String> doInBackground(Object... objects) {
                List<EmojiGroup> groups = EmojiGroup.loadGroups(AppInitializer.getAppContext());
                if (groups != null) {
                    List<String> tags = new ArrayList<>();
                    for (EmojiGroup group : groups) {
                        tags.add(group.getName());
                        fontGroups.put(group.getName(), group);
                    }
                    List<String> recents = getRepository().getRecentTextNames();
                    if (recents != null && recents.size() > 0) {
                        EmojiGroup recent = new EmojiGroup();
                        recent.setName("recent");
                        recent.setEmojis(recents);
                        // Index 0 puts "recent" directly after the "quote" page that setTitles
                        // prepends.
                        tags.add(0, recent.getName());
                        fontGroups.put(recent.getName(), recent);
                    }
                    return tags;
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<String> back) {
                // The tabs need the screen, which the user may have left meanwhile.
                if (back != null && isAdded()) {
                    adapter.setTitles(back);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The group names are the same strings used as page titles.
     */
    public List<String> getFontNames(String group) {
        return fontGroups.get(group).getEmojis();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_mark_text;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findView(R.id.action_title)).setText(R.string.text);

        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        findView(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivityCallback() != null) {
                    getActivityCallback().onCreateMark(0);
                }
            }
        });

        pager = (ViewPager) findView(R.id.pager);
        adapter = new FontPagerAdapter(getChildFragmentManager());
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);

        tabLayout = (TabLayout) findView(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(pager);

        loadFontGroups();

        FirebaseTracker.getInstance().trackScreen(getActivity(), "\u6587\u5b57\u6c34\u5370\u9009\u62e9");
    }

    /**
     * fragments tracks the live page fragments by position. instantiateItem adds them and
     * destroyItem drops them, so the map only holds pages the pager currently keeps.
     */
    private class FontPagerAdapter extends FragmentStatePagerAdapter {
        List<String> titles = new ArrayList<>();

        public FontPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // the first page always holds the quotes
        public void setTitles(List<String> titles) {
            this.titles.add("quote");
            this.titles.addAll(titles);
        }

        SparseArray<MarkListFragment> fragments = new SparseArray<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return MarkListFragment.newInstance(titles.get(position));
        }

        /**
         * Position 0 shows the text label, "recent" shows the recent label, and any other title is
         * used as the name of a string resource.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.text);
            } else if (titles.get(position).equals("recent")) {
                return getString(R.string.s_recent);
            } else {
                return ResourceUtils.getStringResourceByName(getContext(), titles.get(position));
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return an existing fragment for this position, and it is recorded
            // either way.
            MarkListFragment fragment = (MarkListFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }
    }
}
