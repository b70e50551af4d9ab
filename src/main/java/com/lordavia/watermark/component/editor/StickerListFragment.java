/*
 * Shows one group of stickers in a four-column grid built from the list in the arguments, and
 * turns a tap on an item into a new mark. The item's path becomes the URI of a UriMark, which is
 * saved to the recent list and then added to the editor. Taps are ignored when there is no editor
 * or when the item's visible flag is set.
 */
package com.lordavia.watermark.component.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.FontItemEvents;
import com.lordavia.watermark.adapter.StickerAdapter;
import com.lordavia.watermark.component.ActionButtonFragment;
import com.lordavia.watermark.provider.StickerResource;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.utils.AppInitializer;
import com.lordavia.watermark.widget.GridSpacingDecoration;

import java.util.ArrayList;

public class StickerListFragment extends ActionButtonFragment {
    private RecyclerView recyclerView;
    private StickerAdapter stickerAdapter;

    public StickerListFragment() {
    }

    /**
     * The list is read back under the data key in initViews; if it is absent, the grid stays
     * empty.
     */
    public static final Fragment newInstance(ArrayList<StickerResource> list, int version) {
        Fragment f = new StickerListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("data", list);
        args.putInt("sticker_version", version);
        f.setArguments(args);
        return f;
    }

    /**
     * Assumes the caller has checked getEditor(). The mark is saved to the recent list before it
     * goes to the editor.
     */
    private void applySticker(int position) {
        StickerResource item = stickerAdapter.getItem(position);
        String uri = item.getPath();
        UriMark mark = new UriMark();
        mark.setUri(uri);
        // 增加到最近使用列表
        getRepository().saveRecentMark(mark);
        getEditor().addMark(mark);
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        recyclerView = (RecyclerView) findView(R.id.list1);
        // Each cell gets a quarter of the screen width to match the four grid columns; for
        // example, a 1080 px screen gives 270 px items.
        int itemWidth = AppInitializer.getScreenWidth() / 4;

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        stickerAdapter = new StickerAdapter(getContext(), itemWidth, false);
        recyclerView.setAdapter(stickerAdapter);
        recyclerView.addItemDecoration(GridSpacingDecoration.builder()
                .setHorizontalSpacing(9)
                .setVerticalSpacing(3)
                .build());

        stickerAdapter.setOnItemClickListener(new FontItemEvents.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 查看是否被隐藏了
                if (getEditor() != null && !stickerAdapter.<StickerResource>getItem(position).isVisible()){
                    applySticker(position);
                }
            }
        });

        // A missing list leaves the adapter empty; notifyDataSetChanged redraws the grid after
        // setItems replaces its items.
        ArrayList<StickerResource> loaded = getArguments().getParcelableArrayList("data");

        if (loaded != null ) {
            stickerAdapter.setItems(loaded);
            stickerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_list;
    }
}
