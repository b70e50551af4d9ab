/*
 * Lists the editor's watermarks as layers and lets the user remove a layer or toggle its
 * visibility. loadLayers copies the editor's marks into LayerAdapter items once, when the views
 * are built. Each row action updates the adapter first and then tells the editor by the mark's
 * uuid, so the list and the editor stay in step. Without an attached editor, the list stays empty
 * and the actions change only the adapter and the watermark object.
 */
package com.lordavia.watermark.component.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.ItemAdapter;
import com.lordavia.watermark.adapter.LayerAdapter;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.component.ActionButtonFragment;
import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.widget.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class LayersFragment extends ActionButtonFragment {
    private RecyclerView layerList;
    private LayerAdapter layerAdapter;

    private void removeLayer(int position) {
        // The item leaves the adapter first. The editor then removes the mark only if the item
        // carries a layer.
        LayerAdapter.LayerItem layerItem = (LayerAdapter.LayerItem) layerAdapter.removeItem(position);
        layerAdapter.notifyItemRemoved(position);

        if (getEditor() != null && layerItem.getLayer() != null) {
            getEditor().removeMark(layerItem.getLayer().getUuid());
        }
    }

    private void toggleLayerVisibility(int position) {
        LayerAdapter.LayerItem item = (LayerAdapter.LayerItem) layerAdapter.getItem(position);
        Watermark watermark = item.getLayer();

        if (watermark != null) {
            // Flips the flag on the shared Watermark object, redraws the row, then sends the new
            // state to the editor by uuid.
            watermark.setVisible(!watermark.isVisible());
            layerAdapter.notifyItemChanged(position);

            if (getEditor() != null) {
                getEditor().setStickerVisible(watermark.getUuid(), watermark.isVisible());
            }
        }
    }

    public static Fragment newInstance() {
        return new LayersFragment();
    }

    private void loadLayers() {
        if (getEditor() != null) {
            List<Watermark> layers = getEditor().getMarks();
            List<LayerAdapter.LayerItem> list = new ArrayList<>();
            // Items get ids 0, 1, 2… in the order the editor returns its marks.
            int id = 0;

            for (Watermark layer: layers) {
                list.add(new LayerAdapter.LayerItem(id++, layer));
            }
            layerAdapter.setItems(list);
            layerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        TextView textView = (TextView) findView(R.id.action_title);
        textView.setText(R.string.all_layers);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        layerList = (RecyclerView) findView(R.id.list1);
        layerList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        layerList.addItemDecoration(new ListDividerDecoration(ResourcesCompat.getDrawable(getResources(), R.drawable.list_divider_h_transparent, getContext().getTheme()), false));
        layerAdapter = new LayerAdapter(getContext());
        layerList.setAdapter(layerAdapter);
        layerAdapter.setOnItemChildClickListener(new ItemAdapter.ItemChildClickListener() {
            @Override
            public void onItemChildClick(View view) {
                // The remove and eye buttons sit two levels below the row's root view, so the
                // grandparent gives the adapter position.
                int position = layerList.getChildAdapterPosition((View) view.getParent().getParent());

                if (view.getId() == R.id.btn_remove) {
                    removeLayer(position);
                } else if (view.getId() == R.id.img_eye) {
                    toggleLayerVisibility(position);
                }
            }
        });

        loadLayers();
        // Marked selected on this screen. Tapping it goes back just as the back action does.
        View button = findView(R.id.btn_layers);
        button.setSelected(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        FirebaseTracker.getInstance().trackScreen(getActivity(), "图层页");
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.edit_photo_background;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_layers;
    }



}
