/*
 * Provides a free-hand drawing screen whose result is added to the editor as an image mark, plus a
 * popup history of earlier drawings. initViews wires the buttons, the color/stroke list, the
 * drawing view and the history adapter, then starts loadHistory. Saving goes through
 * BitmapSaveTask into the "Signature" folder under the app's files directory, and loadHistory
 * reads that same folder, so saved drawings show up in later sessions. The popup fields
 * popupWindow and historyList are set by showHistory/showPopup and cleared on dismiss, and the
 * history click handlers depend on that state. lastPath lets Save re-add a chosen history file
 * without writing it again.
 */
package com.lordavia.watermark.component.editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.ColorAdapter;
import com.lordavia.watermark.adapter.FontItemEvents;
import com.lordavia.watermark.adapter.ItemAdapter;
import com.lordavia.watermark.adapter.PhotoGestureAdapter;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.component.ActionButtonFragment;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.watermark.utils.AppInitializer;
import com.lordavia.watermark.utils.AsyncTaskUtils;
import com.lordavia.watermark.provider.Thumbnail;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.widget.DotView;
import com.lordavia.watermark.widget.GestureDrawingView;
import com.lordavia.watermark.widget.GridSpacingDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GestureDrawingFragment extends ActionButtonFragment implements View.OnClickListener {
    private GestureDrawingView drawingView;
    private PhotoGestureAdapter historyAdapter;
    private ColorAdapter colorAdapter;
    /**
     * Columns in the history grid; it must stay above 1 because showHistory divides by spanCount -
     * 1.
     */
    private int spanCount = 3;
    private PopupWindow popupWindow = null;
    private RecyclerView colorList;
    private RecyclerView historyList;
    private String lastPath;

    private View historyButton;
    private View saveButton;
    private View redoButton;
    private View undoButton;
    private Rect initialRect;


    /**
     * The rect travels in the arguments under "_rect" and is read back in initViews to size and
     * place the drawing view.
     */
    public static Fragment newInstance(Rect initialRect) {
        Fragment fragment = new GestureDrawingFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("_rect", initialRect);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showPopup(View view) {
        int width = getPopupWidth();


        // The popup is focusable (last argument true). Together with outside-touchable, a tap
        // outside the popup dismisses it.
        popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        NinePatchDrawable background = (NinePatchDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.material_shadow_z3, getContext().getTheme());
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        // Clearing historyList here makes the child-click handler ignore clicks once the popup is
        // gone. Clearing popupWindow keeps the handlers from dismissing a stale window.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
                historyList = null;
            }
        });

        // The popup is centred over the drawing view's parent with no offset.
        View parent = (View) drawingView.getParent();
        int x, y, gravity = Gravity.CENTER;
        x = y = 0;
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    private void deleteFile(String path) {
        Uri uri = Uri.parse(path);
        File file = new File(uri.getPath());
        file.delete();
    }

    /**
     * The mark is placed at the gesture rect's left and top.
     */
    private void saveMark(String path) {
        // For example, a gesture rect with left 40 and top 120 gives a mark at (40, 120). The mark
        // is dropped if no editor is attached.
        UriMark mark = new UriMark();
        mark.setUri(path);

        RectF rect = drawingView.getGestureRect();
        mark.setX(rect.left);
        mark.setY(rect.top);

        if (getEditor() != null) {
            getEditor().addMark(mark);
        }
    }

    private void loadHistory() {
        AsyncTaskUtils.executeAsync(new AsyncTask<Object, Void, List<Thumbnail>>() {
            @Override
            protected List<Thumbnail> doInBackground(Object... params) {
                List<Thumbnail> list = new ArrayList<>();
                // Same folder name that onClick passes to BitmapSaveTask, so this list holds every
                // drawing saved there.
                File directory = new File(getContext().getFilesDir(), "Signature");

                if (directory.exists()) {
                    File[] files = directory.listFiles();

                    for (File file: files) {
                        Thumbnail thumbnail = new Thumbnail();
                        thumbnail.setUrl("file://" + file.getPath());
                        thumbnail.setTimestamp(file.length());
                        list.add(thumbnail);
                    }

                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Thumbnail> thumbnails) {
                // Runs on the main thread. The history button is shown only when at least one
                // saved drawing exists.
                historyAdapter.setItems(thumbnails);
                historyButton.setVisibility(thumbnails.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private int getPopupWidth() {
        // Screen width minus 20dp on each side. If dpToPx returns 60 for 20dp, a 1080px screen
        // gives 960px.
        return AppInitializer.getScreenWidth() - AppInitializer.dpToPx(getContext(), 20.0F) * 2;
    }

    private void showHistory() {
        // A fresh grid is inflated on each call and attached to the shared historyAdapter, so
        // items loaded earlier appear immediately.
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.layout_drawings, null);
        historyList = (RecyclerView) popupView.findViewById(R.id.list1);
        historyList.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        // With spanCount 3, integer division gives a vertical spacing of 6 / 2 = 3.
        historyList.addItemDecoration(GridSpacingDecoration.builder()
                .setHorizontalSpacing(4)
                .setVerticalSpacing(6 / (spanCount - 1))
                .build());
        historyList.setAdapter(historyAdapter);

        showPopup(popupView);
    }

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        initialRect = (Rect) getArguments().getParcelable("_rect");
        findView(R.id.action_cancel).setOnClickListener(this);

        historyButton = findView(R.id.action_history);
        historyButton.setOnClickListener(this);
        saveButton = findView(R.id.action_save);
        saveButton.setOnClickListener(this);
        redoButton = findView(R.id.btn_redo);
        undoButton = findView(R.id.btn_undo);
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);

        drawingView = (GestureDrawingView) findView(R.id.drawingView1);
        // Save and undo are enabled only while strokes exist, and redo only while redo steps
        // remain. allowBackPress reads the save button's state to tell whether there is unsaved
        // work.
        drawingView.setDrawingListener(new GestureDrawingView.OnDrawingChangeListener() {
            @Override
            public void onStrokesChanged(int strokeCount, int redoCount) {
                saveButton.setEnabled(strokeCount > 0);
                redoButton.setEnabled(redoCount > 0);
                undoButton.setEnabled(strokeCount > 0);
            }
        });

        colorList = (RecyclerView) findView(R.id.list1);
        // With no item animator, selection changes show at once without the default change
        // animation.
        colorList.setItemAnimator(null);
        colorAdapter = new ColorAdapter();
        colorList.setAdapter(colorAdapter);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorAdapter.setOnItemClickListener(new FontItemEvents.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                colorAdapter.setSelectedIndex(position);
                // Position 0 is the entry that opens the color picker. Later positions are
                // DotViews whose stroke width is applied to the pen.
                if (position > 0 && view instanceof DotView) {
                    DotView dotView = (DotView) view;
                    drawingView.setStrokeWidth(dotView.getStrokeWidth());
                } else if (position == 0) {
                    Intent intent = new Intent(getContext(), ColorPickerActivity.class);
                    intent.putExtra("_color", colorAdapter.getColor());
                    intent.putExtra("_caller", "GestureDrawingFragment");
                    // Started from the activity, so the result goes to the activity's
                    // onActivityResult rather than this fragment. The current color and the caller
                    // tag ride along as extras.
                    getActivity().startActivityForResult(intent, 6);
                }
            }
        });

        // All three buttons start disabled until the drawing listener reports strokes.
        saveButton.setEnabled(false);
        redoButton.setEnabled(false);
        undoButton.setEnabled(false);

        // Each history cell gets an equal share of the popup width, for example 960 / 3 = 320px.
        int width = getPopupWidth() / spanCount;
        historyAdapter = new PhotoGestureAdapter(getContext(), width);
        historyAdapter.setOnItemChildClickListener(new ItemAdapter.ItemChildClickListener() {
            @Override
            public void onItemChildClick(View view) {
                if (historyList != null) {
                    View parent = (View) view.getParent();
                    // The clicked child sits directly inside the item view, so its parent gives
                    // the adapter position. The entry is removed from the list before its file is
                    // deleted.
                    int position = historyList.getChildAdapterPosition(parent);
                    Thumbnail thumbnail = (Thumbnail) historyAdapter.getItem(position);
                    historyAdapter.removeItem(position);
                    historyAdapter.notifyItemRemoved(position);
                    deleteFile(thumbnail.getUrl());

                    // When the last entry is removed, the popup closes and the history button
                    // hides, matching what loadHistory does for an empty folder.
                    if (historyAdapter.getItemCount() == 0) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }

                        historyButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        historyAdapter.setOnItemClickListener(new FontItemEvents.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 将选中的历史签名载入画板
                position = historyList.getChildAdapterPosition(view);
                Thumbnail thumbnail = (Thumbnail) historyAdapter.getItem(position);
                // Remembered so that Save with an empty canvas adds this existing file instead of
                // writing a new one.
                lastPath = thumbnail.getUrl();

                Uri uri = Uri.parse(thumbnail.getUrl());
                Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());

                drawingView.setBitmap(bitmap);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // The size and margins are applied only for a rect with positive width and height. The
        // margins place the view at the rect's left and top, which assumes a FrameLayout parent.
        if (initialRect != null && initialRect.width() > 0 && initialRect.height() > 0) {
            FrameLayout.LayoutParams lpt = new FrameLayout.LayoutParams(initialRect.width(), initialRect.height());
            lpt.leftMargin = initialRect.left;
            lpt.topMargin = initialRect.top;
            drawingView.setLayoutParams(lpt);
        }

        // Entry 3 starts selected, and its stroke width is pushed to the view so the list and the
        // pen agree from the start.
        colorAdapter.setSelectedIndex(3);
        drawingView.setStrokeWidth(colorAdapter.getStrokeWidth(3));
        loadHistory();

        FirebaseTracker.getInstance().trackScreen(getActivity(), "签字设计");
    }

    /**
     * Stores the color in the adapter, applies it to the pen, then redraws position 0, the picker
     * entry that shows the current color.
     */
    public void setStrokeColor(int color) {
        colorAdapter.setColor(color);
        drawingView.setStrokeColor(color);
        colorAdapter.notifyItemChanged(0);
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_getsture_drawing;
    }

    @Override
    public boolean allowBackPress() {
        // An enabled save button means strokes exist. Back is then blocked (false) and a dialog
        // asks first, discarding only on confirm.
        if (saveButton.isEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setMessage(R.string.sure_to_exit_design)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            getActivityCallback().discardChanges();
                        }
                    });

            builder.show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_redo) {
            drawingView.redo();
        } else if (v.getId() == R.id.btn_undo) {
            drawingView.undo();
        } else if (v.getId() == R.id.action_cancel) {
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.action_save) {
            // New strokes are written to "Signature" in the background. The mark is added on the
            // main thread only if the fragment is still attached.
            if (drawingView.hasContent()) {
                AsyncTaskUtils.executeAsync(new BitmapSaveTask(getContext(), drawingView.getBitmap(), "Signature") {
                    @Override
                    protected void onPostExecute(File imageFile) {
                        if (isAdded()) {
                            saveMark("file://" + imageFile.getAbsolutePath());
                        }
                    }
                });
            } else if (!TextUtils.isEmpty(lastPath)){
                // With nothing drawn, the last history file chosen is reused as the mark without
                // being written again.
                saveMark(lastPath);
            }
        } else if (v.getId() == R.id.action_history){
            showHistory();
        }
    }
}
