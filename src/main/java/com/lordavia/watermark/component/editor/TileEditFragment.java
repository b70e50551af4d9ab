/*
 * Lets the user set size, spacing and rotation for a tiled mark built from a text or image source
 * mark, with a live preview. newInstance parcels the source and an optional existing tile mark.
 * initViews restores them, sets up three seek bars, draws the mark once and fills the bars from
 * it, then attaches listeners. Each bar change copies all three values into the shared tileMark
 * and renders a new preview in the background. Saving hands a copy of tileMark to the activity
 * callback, as an added mark or, for an edited one, as an update carrying the original UUID;
 * onDestroy recycles the working mark.
 */
package com.lordavia.watermark.component.editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.watermark.R;
import com.lordavia.watermark.component.ActionButtonFragment;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.utils.AppInitializer;
import com.lordavia.watermark.utils.AsyncTaskUtils;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.TileMark;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.widget.CombineSeekBar;

import java.util.Locale;

public class TileEditFragment extends ActionButtonFragment {
    private TileMark tileMark;
    /**
     * True only when no tile mark arrived in the arguments. On save it decides between onMarkAdded
     * and onMarkUpdated.
     */
    private boolean isNewMark = false;
    private ImageView previewView;
    private CombineSeekBar sizeBar;
    private CombineSeekBar marginBar;
    private CombineSeekBar rotateBar;

    /**
     * Every bar's listener refreshes the preview on any change; each subclass only supplies
     * formatValue for that bar's label.
     */
    abstract class SeekRefreshListener implements CombineSeekBar.OnValueChangeListener {
        @Override
        public void onValueChanged(float value) {
            refreshPreview();
        }
    }

    /**
     * Only a UriMark or a TextMark base is stored. Any other Watermark type, or null, leaves the
     * base argument absent, so initViews reads it back as null. A null tileMark means a new mark
     * will be created.
     */
    public static Fragment newInstance(TileMark tileMark, Watermark baseMark) {
        Fragment fragment = new TileEditFragment();
        Bundle bundle = new Bundle();
        if (baseMark instanceof UriMark) {
            bundle.putParcelable("args_base_mark", (UriMark) baseMark);
        } else if (baseMark instanceof TextMark) {
            bundle.putParcelable("args_base_mark", (TextMark) baseMark);
        }
        bundle.putParcelable("args_tile_mark", tileMark);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts a new tile mark from baseMark, with no existing tile mark to edit.
     */
    public static Fragment newInstance(Watermark baseMark) {
        return newInstance(null, baseMark);
    }

    /**
     * Writes the bar values into tileMark before starting the LayerTask on it, so the preview
     * reflects the current settings. applyLayer then puts the resulting watermark's bitmap into
     * the preview.
     */
    private void refreshPreview() {
        applyValues();
        AsyncTaskUtils.executeAsync(new LayerTask(getActivity(), tileMark, null) {
            @Override
            public void applyLayer(Watermark watermark) {
                previewView.setImageBitmap(watermark.getBitmap());
            }
        });
    }

    private void applyValues() {
        // Padding is truncated to whole pixels, while scale and rotation keep their float values;
        // a margin bar at 12.7 stores 12.
        tileMark.setTilePadding((int) marginBar.getValue());
        tileMark.setTileScale(sizeBar.getValue());
        tileMark.setTileRotation(rotateBar.getValue());
    }

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        TextView title = (TextView) findView(R.id.action_title);
        title.setText(R.string.tile_editor);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // 从文本/图片标记过来的
        Watermark baseMark = getArguments().getParcelable("args_base_mark");
        // 重新编辑的平铺标记
        tileMark = getArguments().getParcelable("args_tile_mark");

        // No tile mark in the arguments means a fresh one is being designed.
        if (tileMark == null) {
            tileMark = new TileMark();
            isNewMark = true;
        }
        // The source is not parcelled with a tile mark, so an edited one gets it here too.
        tileMark.setSource(baseMark);
        sizeBar = (CombineSeekBar) findView(R.id.seek_tile_size);
        marginBar = (CombineSeekBar) findView(R.id.seek_tile_margin);
        rotateBar = (CombineSeekBar) findView(R.id.seek_tile_rotate);
        // 间隔0~16dp
        int tileMax = AppInitializer.dpToPx(getContext(), 16f);
        marginBar.setMin(0);
        marginBar.setMax(tileMax);
        marginBar.setMinText("0");
        marginBar.setMaxText(Integer.toString(tileMax));
        // 大小 0.3~1.5f
        float sizeMin = 0.3f;
        float sizeMax = 1.5f;
        sizeBar.setMin(sizeMin);
        sizeBar.setMax(sizeMax);
        // %s prints the float's default string form, so the labels read 0.3 and 1.5.
        sizeBar.setMinText(String.format(Locale.getDefault(), "%s", sizeMin));
        sizeBar.setMaxText(String.format(Locale.getDefault(), "%s", sizeMax));
        // 角度 0-360
        float rotMin = 0f;
        float rotMax = 360f;
        rotateBar.setMin(rotMin);
        rotateBar.setMax(rotMax);
        // With %s and a trailing ', the labels read 0.0' and 360.0'.
        rotateBar.setMinText(String.format(Locale.getDefault(), "%s'", rotMin));
        rotateBar.setMaxText(String.format(Locale.getDefault(), "%s'", rotMax));

        previewView = (ImageView) findView(R.id.image_preview);

        // Sized from the preview's layout height, then drawn before the bar values are set and
        // the first preview is made; a new mark has no size to draw at before that.
        tileMark.setPreviewHeight(previewView.getLayoutParams().height);
        tileMark.draw(AppInitializer.getAppContext());

        // The bars are filled from the drawn mark, so an edited mark reopens at its saved
        // settings.
        rotateBar.setValue(tileMark.getTileRotation());
        sizeBar.setValue(tileMark.getTileScale());
        marginBar.setValue(tileMark.getTilePadding());

        // The first preview is made before any listener is attached, so the setValue calls above
        // do not each trigger a render.
        refreshPreview();
        // Size shows two decimals, for example 0.75. Margin and rotation are truncated to whole
        // numbers, and rotation gets a trailing '.
        sizeBar.setOnValueChangeListener(new SeekRefreshListener() {
            @Override
            public String formatValue(float value) {
                return String.format(Locale.getDefault(), "%.2f", value);
            }
        });
        marginBar.setOnValueChangeListener(new SeekRefreshListener() {
            @Override
            public String formatValue(float value) {
                return String.format(Locale.getDefault(), "%d", (int) value);
            }
        });
        rotateBar.setOnValueChangeListener(new SeekRefreshListener() {
            @Override
            public String formatValue(float value) {
                return String.format(Locale.getDefault(), "%d'", (int) value);
            }
        });

        addActionButton(R.drawable.ic_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivityCallback() != null) {
                    // A copy is sent rather than tileMark itself, which onDestroy recycles. For an
                    // edit, the original UUID is copied across explicitly before onMarkUpdated.
                    TileMark markToSave = new TileMark(tileMark);
                    if (isNewMark) {
                        getActivityCallback().onMarkAdded(markToSave);
                    } else {
                        markToSave.setUuid(tileMark.getUuid());
                        getActivityCallback().onMarkUpdated(markToSave);
                    }
                }
            }
        });

        FirebaseTracker.getInstance().trackScreen(getActivity(), "平铺背景设计");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_tile_edit;
    }

    @Override
    public void onDestroy() {
        // tileMark is null if initViews never ran, so recycle is skipped in that case.
        if (tileMark != null) {
            tileMark.recycle();
        }
        super.onDestroy();
    }
}
