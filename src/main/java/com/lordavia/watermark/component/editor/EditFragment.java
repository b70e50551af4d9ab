/*
 * Lets the user place watermark stickers on a photo, arrange them, and save the result into the
 * public Pictures folder. loadImage decodes the photo in the background; prepareEditing then fits
 * a sticker layer over the photo's on-screen rect and wires the alignment and alpha controls.
 * addLayer and updateMark build each mark's bitmap through a LayerTask and hand it to a
 * StickerView, and the WidgetManager keeps each mark and its view under the same uuid. saveImage
 * scales every sticker back onto a full-size copy of the photo, and the activity callback is told
 * about mark counts, edits, tiling, stamping and saved images.
 */
package com.lordavia.watermark.component.editor;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.slider.AlphaSlider;
import com.lordavia.watermark.GifDecoder;
import com.lordavia.watermark.R;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.component.ActionButtonFragment;
import com.lordavia.watermark.component.editor.LayerTask.Settings;
import com.lordavia.watermark.support.ViewAnimator;
import com.lordavia.watermark.support.WidgetManager;
import com.lordavia.watermark.provider.BitmapMark;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.utils.AppInitializer;
import com.lordavia.watermark.utils.AsyncTaskUtils;
import com.lordavia.watermark.utils.ImageUtils;
import com.lordavia.watermark.utils.LogUtils;
import com.lordavia.watermark.utils.StreamUtils;
import com.lordavia.watermark.utils.StringUtils;
import com.lordavia.watermark.utils.ToastUtils;
import com.lordavia.watermark.widget.StickerView;
import com.lordavia.watermark.widget.StickerView.StickerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 编辑页面类
 */

public class EditFragment extends ActionButtonFragment implements View.OnClickListener, StickerView.StickerListener {
    /**
     * Holds the toolbar, alignment and alpha views, looked up once when bindActions builds it; the
     * action buttons come from the given root view and the rest from findView.
     */
    private final class EditViews {
        View actionEdit;
        View actionCopy;
        View actionSave;
        View actionCancel;
        View actionQuestion;
        RadioGroup alignHorizontal;
        RadioGroup alignVertical;
        AlphaSlider alphaSlider;
        TextView alphaText;
        View expandButton;
        View rightMenu;

        EditViews(View itemView) {
            actionEdit = itemView.findViewById(R.id.action_edit);
            actionCopy = itemView.findViewById(R.id.action_copy);
            actionSave = itemView.findViewById(R.id.action_save);
            actionCancel = itemView.findViewById(R.id.action_cancel);
            actionQuestion = itemView.findViewById(R.id.action_question);
            alphaSlider = findView(R.id.v_alpha_slider);
            alignHorizontal = findView(R.id.radio_align_h);
            alignVertical = findView(R.id.radio_align_v);
            alphaText = findView(R.id.tv_alpha);
            expandButton = findView(R.id.btn_expand);
            rightMenu = findView(R.id.layout_right_menu);
        }
    }


    /**
     * Uuids of the copies made by addWatermarkAt during the current stamp session, which
     * removeAddedMarks takes back; it stays null until the first stamp and is reset when a new
     * stamp session starts.
     */
    private List<String> addedMarkIds = null;
    private FrameLayout stickerLayer;
    /**
     * Kept apart from the sticker manager, so saveImage adds it to the drawing list by hand.
     */
    private StickerView logoSticker; //默认添加的logo
    private ImageView photoView;
    private View workplaceView, shadowLayer;
    private StickerView selectedSticker = null;
    /**
     * Becomes true the first time the mark count rises above zero; nothing in this class sets it
     * back.
     */
    private boolean modified = false;
    /**
     * Set only while onDragEnd clears the alignment radios, so the change listener does not
     * re-align the sticker.
     */
    private boolean clearingAlignment = false;
    private WidgetManager stickerManager;
    private EditViews views;
    private View.OnClickListener toolClickListener = null;
    /**
     * Name of the output file inside Pictures/WaterMark; loadImage sets it to match the photo's
     * format, and saveWatermark generates one only when it is still empty.
     */
    private String outputFileName;
    private ProgressDialog progressDialog;


    /**
     * The uri is stored under the "data" key, which initViews reads to start loading the photo.
     */
    public static Fragment newInstance(String imageUri) {
        Fragment fragment = new EditFragment();
        Bundle args = new Bundle();
        args.putString("data", imageUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_edit;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        photoView = findView(R.id.photo);
        findViews();
        initState();
        FirebaseTracker.getInstance().trackScreen(getActivity(), "编辑界面");
        if (getArguments() != null && getArguments().containsKey("data")) {
            loadImage(getArguments().getString("data"));
        }
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.edit_photo_background;
    }

    private void findViews() {
        stickerLayer = findView(R.id.sticker_layer);
        shadowLayer = findView(R.id.shadow_layer);
        workplaceView = findView(R.id.workplace);
        workplaceView.setOnClickListener(this);
    }


    private void initState() {
        bindActions();
        updateControls();
    }

    /**
     * One listener serves all toolbar buttons and switches on the clicked view's id; the expand
     * button toggles its own selected state and animates the tools to match.
     */
    private void bindActions() {
        toolClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.action_copy) {
                    showCopyMenu(v);
                } else if (v.getId() == R.id.action_edit) {
                    editSelected();
                } else if (v.getId() == R.id.action_save) {
                    saveWatermark();
                } else if (v.getId() == R.id.action_cancel) {
                    getActivity().onBackPressed();
                } else if (v.getId() == R.id.btn_expand) {
                    v.setSelected(!v.isSelected());
                    setToolsExpanded(v.isSelected());
                } else if (v.getId() == R.id.action_question) {
                }
            }
        };
        views = new EditViews(getView());
        views.actionEdit.setOnClickListener(toolClickListener);
        views.actionCopy.setOnClickListener(toolClickListener);
        views.actionSave.setOnClickListener(toolClickListener);
        views.actionCancel.setOnClickListener(toolClickListener);
        views.actionQuestion.setOnClickListener(toolClickListener);
        views.alphaSlider.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        views.expandButton.setOnClickListener(toolClickListener);
        // The expand button starts selected, so setStickerControlsVisible shows the right menu as
        // soon as a sticker is selected.
        views.expandButton.setSelected(true);
        views.actionQuestion.setVisibility(View.GONE); // 去掉水印制作建议
        updateButtons();
    }

    /**
     * The edit button is shown only when the selected sticker's mark has type 0 or 2, and copy
     * only when any sticker is selected. Their shared parent is hidden when both are hidden, so an
     * empty bar takes no space.
     */
    private void updateButtons() {
        int editSBtnVisibility = View.GONE;
        if (selectedSticker != null) {
            Watermark mark = getStickerManager().getItem(selectedSticker.getTag().toString());
            if (mark != null) {
                editSBtnVisibility = mark.getType() == 0 || mark
                        .getType() == 2 ? View.VISIBLE : View.GONE;
            }
        }
        views.actionEdit.setVisibility(editSBtnVisibility);
        views.actionCopy.setVisibility((selectedSticker == null ? View.GONE : View.VISIBLE));
        ((View) views.actionEdit.getParent()).setVisibility(views.actionEdit
                .getVisibility() != View.GONE || views.actionCopy.getVisibility() != View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs once the photo is shown: it sizes the layers to the photo's display rect, drops every
     * sticker and mark, and resets the alignment radios before their listener is attached.
     */
    private void prepareEditing() {
        layoutStickerLayer();
        stickerLayer.removeAllViews();
        getStickerManager().clear();
        updateControls();
        views.alignHorizontal.clearCheck();
        views.alignVertical.clearCheck();
        RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup
                .OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Both groups report into one listener, which passes the current checked id of
                // each group so a change to either one re-aligns on both axes.
                if (!clearingAlignment) {
                    updateAlignment(views.alignHorizontal.getCheckedRadioButtonId(), views.alignVertical.getCheckedRadioButtonId());
                }
            }
        };
        views.alignHorizontal.setOnCheckedChangeListener(checkedChangeListener);
        views.alignVertical.setOnCheckedChangeListener(checkedChangeListener);

        views.alphaSlider.setOnValueChangedListener(new com.flask.colorpicker.slider.b() {
            @Override
            public void a() {
                // Hides the percentage label.
                views.alphaText.setVisibility(View.GONE);
            }

            @Override
            public void a(float value) {
                // The value arrives as a fraction; for example 0.5 shows as "50%".
                views.alphaText.setVisibility(View.VISIBLE);
                int alpha = Math.round(value * 100);
                views.alphaText.setText(String.format(Locale.getDefault(), "%d%%", alpha));
            }

            @Override
            public void b(float value) {
                if (selectedSticker != null) {
                    // The fraction becomes a 0–255 alpha: 0.5 gives Math.round(127.5) = 128.
                    selectedSticker.setStickerAlpha(Math.round(value * 255));
                }
                int alpha = Math.round(value * 100);
                views.alphaText.setText(String.format(Locale.getDefault(), "%d%%", alpha));
            }
        });
        //是否显示默认的Logo
        if (views.actionQuestion.getVisibility() == View.VISIBLE) {
            // The default logo is added only when the question button is visible.
            addDefaultLogo();
        }

        new ViewAnimator(shadowLayer, true, 3).animate();
    }

    /**
     * Builds one bitmap with the launcher icon on top and the app logo text below it, 5 px apart,
     * each centred horizontally. For example, a 144-px icon over a 300-px text bitmap gives a
     * 300-px-wide bitmap with the icon at left 78.
     */
    private void addDefaultLogo() {
        TextMark mark = new TextMark();
        mark.setText(getString(R.string.app_logo_mark));
        mark.setTextSize(30);
        mark.setWidth(stickerLayer.getWidth());
        mark.draw(getContext());
        Drawable logo = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null);
        Bitmap logoBitmap = ImageUtils.drawableToBitmap(logo);
        Bitmap markLogo = mark.getBitmap();
        int width = Math.max(markLogo.getWidth(), logoBitmap.getWidth());
        int height = logoBitmap.getHeight() + markLogo.getHeight() + 5;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 0, 0);
        int left = (width - logoBitmap.getWidth()) / 2;
        canvas.drawBitmap(logoBitmap, left, 0, paint);
        int textLeft = (width - markLogo.getWidth()) / 2;
        canvas.drawBitmap(markLogo, textLeft, logoBitmap.getHeight() + 5, paint);
        BitmapMark logoMark = new BitmapMark(bitmap);
        StickerView sv = createStickerView(logoMark, null);
        ViewGroup.LayoutParams lp = sv.getLayoutParams();
        float scale = sv.getOptions().getScale();
        // The logo's scaled size is subtracted from the layer size to leave a 10-px margin at the
        // bottom-right corner. The current translation is then subtracted so that translate moves
        // it there.
        float cornerLeft = lp.width - scale * sv.getWaterMark().getWidth() - 10;
        float top = lp.height - scale * sv.getWaterMark().getHeight() - 10;
        float x = cornerLeft - sv.getOptions().getTranslateX();
        float y = top - sv.getOptions().getTranslateY();
        // The logo cannot be edited and is drawn at about half alpha (125 of 255).
        sv.setAllowEdit(false);
        sv.setStickerAlpha(125);
        sv.translate(x, y);
        logoSticker = sv;
        stickerLayer.addView(sv);
    }

    /**
     * rect holds the image's left and top offsets inside photoView, then its displayed width and
     * height. For example, with rect {40, 0, 1000, 750} and zero margins, the sticker layer is
     * 1000x750 at (40, 0). The shadow layer is 20 px larger on each side, 1040x790 at (20, -20).
     */
    private ViewGroup.LayoutParams layoutStickerLayer() {
        int[] rect = ImageUtils.getImageDisplayRect(photoView);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) photoView.getLayoutParams();
        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(rect[2], rect[3]);
        slp.leftMargin = lp.leftMargin + rect[0];
        slp.topMargin = lp.topMargin + rect[1];
        stickerLayer.setLayoutParams(slp);

        FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(rect[2] + 40, rect[3] + 40);
        plp.leftMargin = lp.leftMargin + rect[0] - 20;
        plp.topMargin = lp.topMargin + rect[1] - 20;
        shadowLayer.setLayoutParams(plp);
        LogUtils.logDebug("EditFragment", "sticker container:width,height,leftMargin,topMargin:" + rect[2] + "," + rect[3] + "," + rect[0] + "," + rect[1]);
        return plp;
    }

    /**
     * With no marks the selection is dropped, so the sticker controls only appear for a selected
     * sticker while marks exist.
     */
    private void updateControls() {
        if (getStickerManager().size() > 0) {
            setStickerControlsVisible(selectedSticker != null ? View.VISIBLE : View.GONE);
        } else {
            selectedSticker = null;
            setStickerControlsVisible(View.GONE);
        }
        updateButtons();
    }

    private void setStickerControlsVisible(int visibility) {
        // The alpha slider turns INVISIBLE rather than GONE, so it keeps its space in the layout.
        views.alphaSlider.setVisibility(visibility == View.GONE ? View.INVISIBLE : View.VISIBLE);
        views.expandButton.setVisibility(visibility);
        // The right menu and the horizontal alignment only show when controls are visible and the
        // expand button is selected.
        if (visibility == View.VISIBLE && views.expandButton.isSelected()) {
            views.rightMenu.setVisibility(View.VISIBLE);
            views.alignHorizontal.setVisibility(View.VISIBLE);
        } else {
            views.rightMenu.setVisibility(View.GONE);
            views.alignHorizontal.setVisibility(View.GONE);
        }
    }


    private void setToolsExpanded(boolean expanded) {
        new ViewAnimator(views.rightMenu, expanded, 4).animate();
        new ViewAnimator(views.alignHorizontal, expanded, 1).animate();
    }

    /**
     * The manager is created lazily on first use. Its size listener marks the edit as modified and
     * reports the count to the activity. It also enables Save only while at least one mark exists.
     */
    private WidgetManager getStickerManager() {
        if (stickerManager == null) {
            stickerManager = new WidgetManager();
            stickerManager.setListener(new WidgetManager.SizeChangeListener() {
                @Override
                public void onSizeChanged(int size) {
                    if (!modified && size > 0) {
                        modified = true;
                    }
                    if (getActivityCallback() != null) {
                        getActivityCallback().onMarkCountChanged(size);
                    }
                    views.actionSave.setEnabled(size > 0);
                }
            });
        }
        return stickerManager;
    }

    /**
     * Returns whether the picture was written to the file.
     */
    private boolean saveImage(File file) {
        // The image matrix maps photo pixels to view pixels; its x and y scales are averaged, so
        // 0.5 and 0.5 give 0.5.
        float[] matrixValues = new float[9];
        photoView.getImageMatrix().getValues(matrixValues);
        float mScaleX = matrixValues[Matrix.MSCALE_X];
        float mScaleY = matrixValues[Matrix.MSCALE_Y];
        float scale = (mScaleX + mScaleY) / 2;
        Bitmap photoBitmap = ImageUtils.drawableToBitmap(photoView.getDrawable());
        LogUtils.logDebug("EditFragment", "imageView inner bitmap size:[" + photoBitmap.getWidth() + "," + photoBitmap.getHeight() + "] imageView" +
                " size:[" + photoView.getWidth() + "," + photoView.getHeight() + "] inner bitmap scale:" + scale);
        // Dividing by the display scale maps sticker pixels back to photo pixels: a display scale
        // of 0.5 gives a factor of 2, so a 540-px sticker covers 1080 px of the photo.
        float factorScale = 1f / scale;
        Bitmap bitmap = Bitmap.createBitmap(photoBitmap.getWidth(), photoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        Canvas mCanvas = new Canvas(bitmap);
        mCanvas.drawARGB(0, 0, 0, 0);
        // The photo goes onto a transparent ARGB canvas the size of the decoded bitmap, so the
        // result keeps the photo's full resolution rather than the on-screen size.
        mCanvas.drawBitmap(photoBitmap, 0, 0, paint);
        List<StickerView> toDrawStickerViews = getStickerManager().getWidgetsInOrder();
        if (logoSticker != null) {
            toDrawStickerViews.add(logoSticker);
        }
        mCanvas.save();
        // Each sticker bitmap is drawn at the origin, which layoutStickerLayer places on the
        // photo's top-left, under the scale-up. restore then drops the scale.
        mCanvas.scale(factorScale, factorScale);
        for (StickerView stickerView : toDrawStickerViews) {
            Bitmap innerBitmap = stickerView.getBitmap();
            LogUtils.logDebug("EditFragment", "stickerView size:[" + stickerView.getWidth() + "x" + stickerView
                    .getHeight() + "]" + " stickerView innerBitmap size:[" + innerBitmap.getWidth() + "x" +
                    innerBitmap.getHeight() + "]");
            mCanvas.drawBitmap(innerBitmap, 0, 0, paint);
        }
        mCanvas.restore();
        String filename = file.getPath();
        // The format follows the file's extension: "png" in any case gives PNG, and anything else
        // gives JPEG at quality 90.
        String ext = filename.substring(filename.lastIndexOf(".") + 1);
        boolean isPng = ext.equalsIgnoreCase("png");
        boolean saved = false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            saved = bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The composed bitmap is recycled whether or not the write succeeded; only the compress
        // result is returned, and an IOException leaves it false.
        bitmap.recycle();
        return saved;
    }

    private void editSelected() {
        if (selectedSticker != null) {
            String uuid = selectedSticker.getTag().toString();
            Watermark mark = getStickerManager().getItem(uuid);
            if (mark != null) {
                // Hands the stored mark, not a copy, to the activity for editing.
                getActivityCallback().editMark(mark, 0);
            }
        }
    }

    /**
     * Does nothing with no marks. Otherwise it writes the picture on a background task behind a
     * non-cancellable progress dialog and yields null on any failure.
     */
    private void saveWatermark() {
        int count = getStickerManager().size();
        if (count == 0) {
            return;
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        AsyncTaskUtils.executeAsync(new AsyncTask<Object, Integer, File>() {

            @Override
            protected File doInBackground(Object... o) {
                File file = null;
                if (isExternalStorageMounted()) {
                    // The output goes into a "WaterMark" folder under the public Pictures
                    // directory. The task gives up with null if the folder cannot be created, or
                    // if external storage is not mounted.
                    final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WaterMark");
                    if (!folder.exists()) {
                        if (!folder.mkdirs()) {
                            return file;
                        }
                    }
                    if (TextUtils.isEmpty(outputFileName)) {
                        outputFileName = StringUtils.generateFileName(false);
                    }
                    file = new File(folder, outputFileName);
                    if (!saveImage(file)) {
                        file = null;
                    }
                }
                return file;
            }

            @Override
            protected void onPostExecute(File file) {
                progressDialog.dismiss();
                // A failed save keeps the marks on the photo, so it can be tried again.
                if (file != null) {
                    // The marks' views go with the marks, whose bitmaps clear() recycles.
                    stickerLayer.removeAllViews();
                    getStickerManager().clear();
                    updateControls();
                    insertImageToGallery(file);
                    ToastUtils.showToastResource(getContext(), R.string.msg_save_to_success, Toast.LENGTH_SHORT);
                    if (getActivityCallback() != null) {
                        getActivityCallback().onImageSaved(file.getPath());
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }
        });
    }

    private void insertImageToGallery(File file) {
        Uri uri = Uri.fromFile(file);
        String path = uri.getLastPathSegment();
        String fileExt = path.substring(path.lastIndexOf(".")).toLowerCase();
        final boolean isPng = fileExt.contains("png");
        ContentValues values = new ContentValues(2);
        values.put(Images.Media.MIME_TYPE, isPng ? "image/png" : "image/jpeg");
        values.put(Images.Media.DATA, uri.getPath());
        Uri photoUri = getContext().getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(photoUri);
            getContext().sendBroadcast(scanIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, photoUri);
            getContext().sendBroadcast(intent);
        }
        getContext().sendBroadcast(new Intent("com.lordavia.photo.watermark.action.photomarked"));
    }

    /**
     * Fits the mark to the sticker layer before its bitmap is built. Type 0 takes the layer width,
     * type 2 takes both the width and the height, and type 1 is capped at 200dp on each side. For
     * example, if 200dp is 600 px, a 1080x500 layer gives type 1 a 600x500 box.
     */
    private void addLayer(final Watermark mark, final Settings settings) {
        final int maxWidth = stickerLayer.getWidth(), maxHeight = stickerLayer.getHeight();
        if (mark.getType() == 0) {
            mark.setWidth(maxWidth);
        } else if (mark.getType() == 2) {
            mark.setWidth(maxWidth);
            mark.setHeight(maxHeight);
        } else if (mark.getType() == 1) {
            int compareScale = AppInitializer.dpToPx(getContext(), 200);
            int width = Math.min(maxWidth, compareScale);
            int height = Math.min(maxHeight, compareScale);
            mark.setWidth(width);
            mark.setHeight(height);
        }
        AsyncTaskUtils.executeAsync(new LayerTask(getActivity(), mark, settings) {
            @Override
            public void applyLayer(Watermark mark) {
                // When isCancelable() holds, the new sticker starts from a copy of the source
                // sticker's options instead of a fresh fit.
                StickerOptions options = null;
                Settings settings = getSettings();
                if (isCancelable()) {
                    StickerView lastSticker = getStickerManager().getWidget(settings.getSourceUuid());
                    if (lastSticker != null) {
                        options = lastSticker.getOptions().copy();
                    }
                    // Given a position, the copied matrix is shifted so the source's centre lands
                    // on it. For example, a previous rect with left 100 and width 200 has centre
                    // 200, and x = 350 moves it by dx = 150.
                    if (options != null && settings.getX() > -1 && settings.getY() > -1) {
                        RectF previousRect = lastSticker.getMatrixRect();
                        float centerX = previousRect.left + previousRect.width() / 2;
                        float centerY = previousRect.top + previousRect.height() / 2;
                        float dx = settings.getX() - centerX;
                        float dy = settings.getY() - centerY;
                        options.getMatrix().postTranslate(dx, dy);
                    }
                }
                StickerView sticker = createStickerView(mark, options);
                stickerLayer.addView(sticker);
                // The old selection is dropped before the new sticker is registered. The new
                // sticker is selected only when the settings are enabled, so stamp copies leave
                // nothing selected.
                deselectSticker();
                Log.d("EditFragment", "add sticker view : " + mark.getUuid());
                getStickerManager().add(mark, sticker);
                if (getSettings().isEnabled()) {
                    selectSticker(sticker);
                }
            }
        });
    }

    /**
     * 为Mark 创建 StickerView,支持手势操作
     */
    private StickerView createStickerView(Watermark mark, StickerOptions oldOptions) {
        // If a mark with this uuid is already stored, "n" is appended once, so the new view's tag
        // and key differ from the stored one.
        if (getStickerManager().getItem(mark.getUuid()) != null) {
            mark.setUuid(mark.getUuid() + "n");
        }
        StickerView sticker = new StickerView(getContext());
        ViewGroup.LayoutParams lp = stickerLayer.getLayoutParams();
        sticker.setLayoutParams(new FrameLayout.LayoutParams(lp.width, lp.height));
        sticker.setTag(mark.getUuid());
        sticker.setOnStickerDeleteListener(this);
        Bitmap bitmap = mark.getBitmap();
        // Type 2 marks use a fixed 1.3 scale; other marks get calcFitScale against the layer size.
        float scale = mark.getType() == 2 ? 1.3f : calcFitScale(bitmap, lp.width, lp.height);
        float fx = mark.getX();
        float fy = mark.getY();
        StickerOptions options = oldOptions;
        if (options == null) {
            options = new StickerOptions();
            options.setScale(scale);
            // A mark with no position (0, 0) is centred. For example, a 400x200 bitmap at scale 1
            // in a 1000x800 layer gets a translation of (300, 300).
            if (fx == 0 && fy == 0) {
                fx = (lp.width - (bitmap.getWidth() * scale)) / 2;
                fy = (lp.height - (scale * bitmap.getHeight())) / 2;
            }
            options.setTranslateX(fx);
            options.setTranslateY(fy);
        }
        // Passed-in options are used as they are, so a copy keeps its source's transform and skips
        // the scale and centring above.
        sticker.setAllowEdit(mark.isEnabled());
        sticker.setBackgroundFillColor(bandColor(mark));
        sticker.setSticker(bitmap, options);
        return sticker;
    }

    /**
     * The colour of the band drawn across the photo: a full-width text mark's background colour,
     * or 0 (no band) for any other mark or while the background is off.
     */
    private static int bandColor(Watermark mark) {
        if (mark instanceof TextMark && ((TextMark) mark).getWidthMode() == 2) {
            return ((TextMark) mark).getBackgroundColor();
        }
        return 0;
    }

    /**
     * 根据图像大小适配到覆盖层比例
     *
     * @param markerBitmap ：图片
     * @param layerWidth ： 覆盖层宽度
     * @param layerHeight ： 覆盖层高度
     */
    private float calcFitScale(Bitmap markerBitmap, int layerWidth, int layerHeight) {
        // Each side is padded by 90 px before the comparison. For example, a 950x300 bitmap in a
        // 1000x800 layer becomes 1040x390, so only the width is too big and the scale is 1000/1040
        // ≈ 0.96. When both sides fit, or a padded side exactly equals the layer side, no branch
        // applies and the scale stays 1.
        int offset = 90;
        float scale = 1f;
        int width = markerBitmap.getWidth() + offset;
        int height = markerBitmap.getHeight() + offset;
        if (width > layerWidth && height < layerHeight) {
            scale = layerWidth / (width * 1f);
        }
        else if (width < layerWidth && height > layerHeight) {
            scale = layerHeight / (height * 1f);
        }
        else if (width > layerWidth && height > layerHeight) {
            scale = Math.min(layerWidth / (width * 1f), layerHeight / (height * 1f));
        }
        return scale;
    }

    /**
     * Each checked radio id is turned into an action code for alignTo, with -1 when its group has
     * no check; nothing happens with no sticker selected.
     */
    private void updateAlignment(int hCheckedId, int vCheckedId) {
        if (selectedSticker != null) {
            int hAction = -1;
            if (hCheckedId == R.id.radio_align_left) {
                hAction = 1;
            } else if (hCheckedId == R.id.radio_align_right) {
                hAction = 3;
            } else if (hCheckedId == R.id.radio_align_h_center) {
                hAction = 2;
            }
            int vAction = -1;
            if (vCheckedId == R.id.radio_align_top) {
                vAction = 4;
            } else if (vCheckedId == R.id.radio_align_bottom) {
                vAction = 6;
            } else if (vCheckedId == R.id.radio_align_v_center) {
                vAction = 2;
            }
            selectedSticker.alignTo(hAction, vAction);
        }
    }

    public void loadImage(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            // A name is generated at once and replaced after decoding by one whose extension
            // matches the output format.
            outputFileName = StringUtils.generateFileName(false);
            AsyncTaskUtils.executeAsyncWithParams(new AsyncTask<String, Integer, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... strings) {
                    Bitmap bitmap = null;
                    String file = strings[0];
                    String outputExt = file.substring(file.lastIndexOf(".") + 1);
                    // A GIF is decoded through its file path, and only its first frame is used: if
                    // the frame has alpha the output is PNG, otherwise JPG. If the GIF cannot be
                    // read, the output is JPG and the ordinary decoder below is tried instead.
                    if ("gif".equalsIgnoreCase(outputExt)) {
                        GifDecoder gifDecoder = new GifDecoder();
                        try {
                            if (gifDecoder.read(StreamUtils.readStreamBytes(new FileInputStream(new File(Uri.parse(uri).getPath())))) == 0) {
                                gifDecoder.advance();
                                Bitmap firstImage = gifDecoder.getFrame();
                                if (gifDecoder.hasAlpha() && firstImage != null) {
                                    bitmap = firstImage;
                                    outputExt = "png";
                                } else {
                                    bitmap = firstImage;
                                    outputExt = "jpg";
                                }
                            } else {
                                bitmap = null;
                                outputExt = "jpg";
                            }
                        } catch (IOException e) {
                            LogUtils.logWarning("EditFragment", "decode gif " + e.getMessage());
                            bitmap = null;
                            outputExt = "jpg";
                        }
                    }
                    // Any other file, or a GIF whose frame is null, is decoded down-sampled to
                    // roughly the screen size; a non-GIF keeps its own extension.
                    if (bitmap == null) {
                        bitmap = ImageUtils.decodeSampledBitmap(getContext(), file, AppInitializer.getScreenWidth(), AppInitializer.getScreenHeight());
                    }
                    outputFileName = StringUtils.buildFileName(false, "." + outputExt);
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // Results are applied only while the fragment is still added. A missing or
                    // empty bitmap ends the activity, because there is nothing to edit.
                    if (isAdded()) {
                        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                            photoView.setImageBitmap(bitmap);
                            prepareEditing();
                            drawBackground();
                        } else {
                            // 图像不能解码， 退出编辑
                            getActivity().finish();
                        }
                    }
                }
            }, uri);
        }
    }

    @Override
    public void onDelete(View stickerView) {
        // Views that are null or have no tag are ignored. Otherwise the view is detached, its mark
        // is dropped, and the selection is cleared if the view was the selected one.
        if (stickerView != null) {
            if (stickerView.getTag() != null) {
                String uuid = stickerView.getTag().toString();
                if (stickerView.getParent() != null) {
                    ((ViewGroup) stickerView.getParent()).removeView(stickerView);
                }
                getStickerManager().remove(uuid);
                if (selectedSticker != null && selectedSticker.getTag().equals(uuid)) {
                    deselectSticker();
                }
            }
        }
    }

    /**
     * 绘制背景
     */
    private void drawBackground() {
        // Only runs once the workplace has been laid out. It paints a bitmap of the same size with
        // the colour picker's paint and a shader sized from 24dp, at alpha 150, and sets it as the
        // workplace background.
        if (workplaceView.getWidth() > 0 && workplaceView.getHeight() > 0) {
            Paint paint = com.flask.colorpicker.a.b.a().a();
            paint.setShader(com.flask.colorpicker.a.b.a(AppInitializer.dpToPx(getContext(), 24)));
            Bitmap bitmap = Bitmap.createBitmap(workplaceView.getWidth(), workplaceView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            paint.setAlpha(150);
            canvas.drawRect(0f, 0f, bitmap.getWidth(), bitmap.getHeight(), paint);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            ViewCompat.setBackground(workplaceView, drawable);
        }
    }

    /**
     * 单个点击选中插图
     */
    @Override
    public void onSelect(View stickerView ) {
        // Focus is dropped from every sticker first; the picked one is then raised in both the
        // view tree and the manager's order before being selected.
        getStickerManager().disableFocus();
        String uuid = stickerView.getTag().toString();
        StickerView sticker = getStickerManager().getWidget(uuid);
        if (sticker != null) {
            sticker.bringToFront();
            getStickerManager().bringToFront(uuid);
            selectSticker(sticker);
        }
    }

    /**
     * 贴纸被移动后清除对齐选项
     */
    @Override
    public void onDragEnd(View stickerView) {
        if (views != null) {
            // clearCheck first reports the button it unchecks; the moved sticker is not aligned
            // again.
            clearingAlignment = true;
            views.alignHorizontal.clearCheck();
            views.alignVertical.clearCheck();
            clearingAlignment = false;
        }
    }

    /**
     * 更新Mark，重新制作bitmap渲染
     */
    public void updateMark(Watermark mark) {
        // Type 2 marks are re-fitted to the whole layer before being rebuilt, as in addLayer.
        if (mark.getType() == 2) {
            int maxWidth = stickerLayer.getWidth(), maxHeight = stickerLayer.getHeight();
            mark.setWidth(maxWidth);
            mark.setHeight(maxHeight);
        }
        // The bitmap is rebuilt only when the manager accepted the update. The existing view then
        // keeps its transform, except type 2, which passes null options and does not keep the old
        // transform.
        if (getStickerManager().updateItem(mark)) {
            // 更新水印
            AsyncTaskUtils.executeAsync(new LayerTask(getActivity(), mark, new Settings(false)) {
                @Override
                public void applyLayer(Watermark mark) {
                    StickerView lastSticker = getStickerManager().getWidget(mark.getUuid());
                    StickerOptions oldOptions = mark.getType() == 2 ? null : lastSticker.getOptions().copy();
                    lastSticker.setBackgroundFillColor(bandColor(mark));
                    lastSticker.setSticker(mark.getBitmap(), oldOptions);
                    lastSticker.invalidate();
                }
            });
        }
    }

    /**
     * Hides with GONE, so a hidden sticker stays in the manager and its mark is kept.
     */
    public void setStickerVisible(String id, boolean visible) {
        StickerView stickerView = getStickerManager().getWidget(id);
        if (stickerView != null) {
            stickerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 选中的贴纸
     */
    private void selectSticker(StickerView sticker) {
        // The slider always shows the given sticker's alpha on a 0–1 scale, even when it is
        // already selected; for example, 125 of 255 shows about 0.49.
        if (sticker != null) {
            views.alphaSlider.setValue(sticker.getStickerAlpha() / 255f);
        }
        // The selection only changes when the given sticker is different, by tag, from the current
        // one, or when either one is null. Passing null clears the selection and refreshes the
        // controls.
        if (selectedSticker == null || sticker == null || !selectedSticker.getTag().equals(sticker.getTag())) {
            if (sticker != null) {
                sticker.setSelected(true);
            }
            if (selectedSticker != null) {
                if (!selectedSticker.equals(sticker)) {
                    selectedSticker.setSelected(false);
                }
            }
            selectedSticker = sticker;
            updateControls();
        }
    }

    /**
     * 重置，取消选中
     */
    public void deselectSticker() {
        // Clears focus on every sticker and then the selection.
        getStickerManager().disableFocus();
        selectSticker(null);
    }

    public void removeMark(String uuid) {
        // The widget found for the uuid goes through onDelete, which ignores a null view, so an
        // unknown uuid does nothing.
        onDelete(getStickerManager().getWidget(uuid));
    }

    public void addMark(Watermark mark) {
        // Settings(false) makes the new sticker start from a fresh fit rather than a copied
        // transform.
        addLayer(mark, new Settings(false));
    }

    public void addUriMark(String uri) {
        UriMark uriMark = new UriMark();
        uriMark.setUri(uri);
        addMark(uriMark);
    }

    /*
    * Copy the mark to the given position
    * */
    public void addWatermarkAt(String uuid, float x, float y) {
        // Works on a copy of the stored mark, positioned at (x, y) relative to the source sticker;
        // the copy is not selected, and its uuid is recorded for removeAddedMarks.
        Watermark mark = getMark(uuid);
        if (mark != null) {
            Settings settings = new Settings(true);
            settings.setX(x);
            settings.setY(y);
            settings.setEnabled(false);
            settings.setSourceUuid(uuid);
            addLayer(mark, settings);
            if (addedMarkIds == null) {
                addedMarkIds = new ArrayList<>();
            }
            addedMarkIds.add(mark.getUuid());
        }
    }

    private void showCopyMenu(View v) {
        final Watermark mark = getSelectedMark();
        if (mark != null) {
            PopupMenu popupMenu = new PopupMenu(getContext(), v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_copy, popupMenu.getMenu());
            // Tiling and stamping are offered for every mark type except 2.
            popupMenu.getMenu().findItem(R.id.item_tile).setVisible(mark.getType() != 2);
            popupMenu.getMenu().findItem(R.id.item_stamp).setVisible(mark.getType() != 2);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String value = "单个复制";
                    // Each choice starts from a copy of the selected mark, so the original stays
                    // untouched.
                    Watermark newMark = getCurrentMark();
                    if (item.getItemId() == R.id.item_copy_single) {
                        // A single copy takes the selected sticker's options, with no position set
                        // here.
                        Settings settings = new Settings(true);
                        if (selectedSticker != null && selectedSticker.getTag() != null) {
                            settings.setSourceUuid(selectedSticker.getTag().toString());
                        }
                        addLayer(newMark, settings);
                    } else if (item.getItemId() == R.id.item_tile) {
                        // 平铺复制
                        value = "平铺复制";
                        if (getActivityCallback() != null) {
                            getActivityCallback().tileMark(newMark);
                        }
                    } else if (item.getItemId() == R.id.item_stamp) {
                        value = "图章方式复制";
                        // 图章方式复制
                        if (getActivityCallback() != null && selectedSticker != null) {
                            // A new stamp session: cancel takes back only the stamps made in it.
                            addedMarkIds = null;
                            getActivityCallback().stampMark(selectedSticker.getTag().toString(), getStickerRect());
                        }
                    }
                    // Each choice is logged as an analytics event named after the copy mode.
                    FirebaseTracker.getInstance().trackEvent("复制水印_" + value, null);
                    return true;
                }
            });
            popupMenu.show();
        }
    }

    private Watermark getCurrentMark() {
        return getMark(null);
    }

    /**
     * An empty or null uuid means the selected mark. The result is Watermark.copyOf of the stored
     * mark, or null when there is none.
     */
    private Watermark getMark(String uuid) {
        Watermark mark;
        if (TextUtils.isEmpty(uuid)) {
            mark = getSelectedMark();
        } else {
            mark = getStickerManager().getItem(uuid);
        }
        return mark == null ? null : Watermark.copyOf(mark);
    }

    private Watermark getSelectedMark() {
        return selectedSticker == null ? null : getStickerManager().getItem(selectedSticker.getTag().toString());
    }

    /**
     * The sticker layer's bounds in its parent's coordinates, built from its margins and size as
     * set by layoutStickerLayer.
     */
    public Rect getStickerRect() {
        Rect rect = new Rect();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) stickerLayer.getLayoutParams();
        rect.left = lp.leftMargin;
        rect.top = lp.topMargin;
        rect.right = lp.leftMargin + lp.width;
        rect.bottom = lp.topMargin + lp.height;
        return rect;
    }

    public List<Watermark> getMarks() {
        return getStickerManager().getItemsInOrder();
    }

    public void removeAddedMarks() {
        // Each recorded copy still present is detached and dropped from the manager, and then the
        // selection field is cleared.
        if (addedMarkIds != null && addedMarkIds.size() > 0) {
            for (String id : addedMarkIds) {
                StickerView view = getStickerManager().getWidget(id);
                if (view != null) {
                    stickerLayer.removeView(view);
                    getStickerManager().remove(id);
                }
            }
            selectedSticker = null;
        }
    }

    @Override
    public boolean allowBackPress() {
        // With unsaved marks a confirm dialog is shown and the back press is refused; confirming
        // finishes the activity. With no marks, back goes through.
        if (stickerManager.size() != 0) {
            new AlertDialog.Builder(getContext()).setMessage(R.string.confirm_to_exit_without_save).setNegativeButton
                    (android.R.string.cancel, null).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            }).show();
        }
        return stickerManager.size() == 0;
    }

    @Override
    public void onClick(View v) {
        // A tap on the empty workplace around the photo clears the selection.
        if (v.getId() == R.id.workplace) {
            deselectSticker();
        }
    }
}
