/*
 * Builds the sticker picker. Groups are read on a background task, and a recent group is put first
 * when the repository returns any recent stickers. On the main thread, each group becomes a pager
 * page and a tab. Groups are kept in stickerGroups keyed by description, and each page looks its
 * group up by its tab name, which is that description, so the map is filled before the adapter is
 * notified. Tabs get custom views with a thumbnail loaded from the group's name and a label looked
 * up by name.
 */
package com.lordavia.watermark.component.editor;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.core.rate.RateHelper;
import com.lordavia.watermark.R;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.component.ActionButtonFragment;
import com.lordavia.watermark.provider.Resource;
import com.lordavia.watermark.provider.StickerGroup;
import com.lordavia.watermark.provider.StickerResource;
import com.lordavia.watermark.utils.AppInitializer;
import com.lordavia.watermark.utils.AsyncTaskUtils;
import com.lordavia.watermark.utils.ResourceUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 贴纸水印选择界面，按分组分页显示
 */
public class StickerMarkFragment extends ActionButtonFragment {

    private ViewPager pager;
    private TabLayout tabLayout;
    private StickerPagerAdapter pagerAdapter;
    /**
     * Insertion-ordered map from group description to group. A repeated description replaces the
     * earlier group, so both tabs then show the later group's stickers.
     */
    private Map<String, StickerGroup> stickerGroups = new LinkedHashMap<>();
    private boolean premium = false;

    private void addTabs(List<Resource> categories) {
        // Thumbnails are square at a sixth of the screen width, for example 180 px on a 1080 px
        // wide screen.
        int thumbSize = AppInitializer.getScreenWidth() / 6;
        int i = 0;
        for (Resource category : categories) {
            // 使用view的tab
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.item_tab, null, false);
            // setBackground exists from API 16 (JELLY_BEAN); older versions fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                customView.setBackground(null);
            } else customView.setBackgroundDrawable(null);

            String name = category.getName();
            ImageView thumbView = (ImageView) customView.findViewById(R.id.thumbnail);
            // 内部填充
            ((LinearLayout.LayoutParams)thumbView.getLayoutParams()).setMargins(10, 10, 10, 10);
            Picasso.with(getContext())
                    .load(category.getUrl())
                    .resize(thumbSize, thumbSize)
                    .centerInside()
                    .into(thumbView);
            ((TextView) customView.findViewById(R.id.name)).setText(ResourceUtils.getStringResourceByName(getContext(), "s_" + name));
            // Tabs are matched to categories by index. A tab that does not exist yet, because the
            // TabLayout has not been populated from the adapter, is skipped and keeps its default
            // look.
            TabLayout.Tab tabAt = tabLayout.getTabAt(i++);
            if (tabAt != null)
                tabAt.setCustomView(customView);
        }
    }

    public StickerMarkFragment() {
    }

    public static Fragment newInstance() {
        return new StickerMarkFragment();
    }

    private void loadStickers() {
        // Groups are loaded off the main thread, and the result is applied in onPostExecute, which
        // runs on the main thread.
        AsyncTaskUtils.executeAsync(new AsyncTask<Object, Void, List<StickerGroup>>() {
            @Override
            protected List<StickerGroup> doInBackground(Object... objects) {
                return loadStickerGroups();
            }

            @Override
            protected void onPostExecute(List<StickerGroup> groups) {
                applyStickers(groups);
            }
        });
    }

    /**
     * 在后台读取贴纸信息
     */
    protected List<StickerGroup> loadStickerGroups() {
        List<StickerGroup> groups = StickerGroup.loadGroups(getContext());
        // The copy lets the recent group be inserted without changing the list loadGroups
        // returned. The sticker objects themselves are shared, so their visible flag is cleared on
        // those same objects.
        List<StickerGroup> data = new ArrayList<>(groups);
        // 判断显示，全部重设为不显示
        for (StickerGroup group : data) {
            for (StickerResource resource : group.getStickers()) {
                resource.setVisible(false);
            }
        }

        // 添加最近列表
        List<StickerResource> recent = getRepository().getRecentStickers();
        if (recent != null && recent.size() > 0) {
            StickerGroup group = new StickerGroup();
            group.setDescription("recent".toLowerCase());
            group.setSelected(false);
            group.setStickers(recent);
            // The first recent sticker's path serves as the group name, which applyStickers turns
            // into the tab thumbnail URL.
            group.setName(recent.get(0).getPath());
            data.add(0, group);
        }

        return data;
    }

    /**
     * 切换到主线程中显示贴纸
     */
    protected void applyStickers(List<StickerGroup> data) {
        List<Resource> tabs = new ArrayList<>();
        for (StickerGroup group : data) {
            // The description becomes both the map key and the tab name, and the group name
            // becomes the thumbnail URL.
            stickerGroups.put(group.getDescription(), group);
            Resource cat = new Resource();
            cat.setName(group.getDescription());
            cat.setUrl(group.getName());
            tabs.add(cat);
        }
        pagerAdapter.addTabs(tabs);
        // Notifying first lets the TabLayout, which is linked to the pager, create its tabs before
        // addTabs attaches custom views to them by index.
        pagerAdapter.notifyDataSetChanged();
        addTabs(tabs);
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        premium = RateHelper.hasRated(getContext());
        ((TextView)findView(R.id.action_title)).setText(R.string.choose_sticker);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        pager = (ViewPager) findView(R.id.pager);
        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
        // Keeps one page on each side of the current page alive.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findView(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(pager);
        loadStickers();
        // 跟踪页面
        FirebaseTracker.getInstance().trackScreen(getActivity(), "贴纸水印选择");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_mark_sticker;
    }

    private class StickerPagerAdapter extends FragmentStatePagerAdapter {
        List<Resource> tabs = new ArrayList<>();
        /**
         * Live page fragments by position, added in instantiateItem and dropped in destroyItem.
         */
        SparseArray<StickerListFragment> fragments = new SparseArray<>();

        public StickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public String titleAt(int position) {
            return tabs.get(position).getName();
        }

        public void addTabs(List<Resource> categories) {
            tabs.addAll(categories);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Looks the group up by tab name. Each call builds a new page fragment with a copy of
            // the group's stickers and passes the row count as the version argument.
            StickerGroup group = stickerGroups.get(titleAt(i));
            return StickerListFragment.newInstance(new ArrayList<StickerResource>(group.getStickers()), group.getRowCount());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            StickerListFragment fragment = (StickerListFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }
    }
}
