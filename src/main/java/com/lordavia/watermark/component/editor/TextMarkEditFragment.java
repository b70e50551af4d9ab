/*
 * Edits one text watermark in a three-page tabbed form (text style, font family, background) and
 * keeps a live preview of it. initViews takes the mark and edit mode from the arguments, or builds
 * a default mark, and wires the views. loadFonts then fills the font list on a worker thread, and
 * only when that finishes does it copy the mark into the controls and attach their listeners, so
 * binding the radio groups, switches and bars does not trigger their callbacks. After that, each
 * control change writes into the shared mark field, either directly or through collectMark, and
 * updatePreview redraws a copy of the mark on a background thread. Colors come back through
 * onColorPicked, chosen font files through addLocalFont, and saveMark persists the mark and
 * reports to the activity callback.
 */
package com.lordavia.watermark.component.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.FontAdapter;
import com.lordavia.watermark.adapter.FontItemEvents;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.component.ActionButtonFragment;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.watermark.support.FontRepository;
import com.lordavia.watermark.support.FontRepository.FontItem;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.utils.AppInitializer;
import com.lordavia.watermark.utils.AsyncTaskUtils;
import com.lordavia.watermark.utils.ImageUtils;
import com.lordavia.watermark.utils.KeyboardUtils;
import com.lordavia.watermark.utils.ToastUtils;
import com.lordavia.watermark.widget.CombineSeekBar;

import java.util.List;

public class TextMarkEditFragment extends ActionButtonFragment implements View.OnClickListener {
    private ViewPager pager;
    private EditText markTextEdit;
    private View textBackgroundView;

    private RadioGroup alignGroup;
    private RadioGroup styleGroup;
    private RadioGroup sizeGroup;
    private RadioGroup widthGroup;

    private View textColorButton;
    private View shadowColorView;
    private View textBackgroundButton;

    private TextMark mark;
    /**
     * True when the arguments carried a mark. It selects the title, skips the keyboard and decides
     * which callback saveMark fires.
     */
    private boolean isEditing = false;
    /**
     * The "_type" argument, 0 when none was given. saveMark persists whenever it is non-zero and
     * closes the editor when it is 3.
     */
    private int editMode = 0;
    private Switch backgroundSwitch;
    private Switch shadowSwitch;
    private ImageView previewImage;
    private FontAdapter fontAdapter = null;

    private CombineSeekBar paddingBar;
    private CombineSeekBar shadowBlurBar;

    /**
     * Arguments are set only for a non-null mark, so a null mark also drops the type and the
     * fragment opens in create mode with editMode 0.
     */
    public static Fragment newInstance(TextMark mark, int type) {
        Fragment fragment = new TextMarkEditFragment();
        if (mark != null) {
            Bundle args = new Bundle();
            args.putParcelable("data", mark);
            args.putInt("_type", type);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Maps stored numbers back onto the controls. Sizes up to 50 select small, up to 75 middle and
     * anything larger bigger, matching the 50/75/100 collectMark writes; for example, a size of 60
     * selects middle. Alignment 0/1/2 and width mode 1/2 use the same codes collectMark writes,
     * and any other value leaves its group as it was. It finishes with updatePreview(false) so the
     * preview shows the stored mark without re-reading the controls.
     */
    private void bindMark(TextMark mark) {
        if (mark != null) {
            markTextEdit.setText(mark.getText());
            if (mark.getTextSize() <= 50) {
                sizeGroup.check(R.id.radio_size_small);
            } else if (mark.getTextSize() > 50 && mark.getTextSize() <= 75) {
                sizeGroup.check(R.id.radio_size_middle);
            } else {
                sizeGroup.check(R.id.radio_size_bigger);
            }
            switch (mark.getAlignment()) {
                case 0:
                    alignGroup.check(R.id.radio_align_left);
                    break;
                case 1:
                    alignGroup.check(R.id.radio_align_right);
                    break;
                case 2:
                    alignGroup.check(R.id.radio_align_center);
                    break;
            }
            // The font style is a Typeface style, as collectMark writes it.
            switch (mark.getFontStyle()) {
                case Typeface.NORMAL:
                    styleGroup.check(R.id.radio_text_style_normal);
                    break;
                case Typeface.BOLD:
                    styleGroup.check(R.id.radio_text_style_bold);
                    break;
                case Typeface.ITALIC:
                    styleGroup.check(R.id.radio_text_style_italic);
                    break;
                case Typeface.BOLD_ITALIC:
                    styleGroup.check(R.id.radio_text_style_bold_italic);
                    break;
            }
            textColorButton.setBackgroundColor(mark.getTextColor());
            fontAdapter.setSelectedFont(mark.getFontPath());
            textBackgroundButton.setBackgroundColor(mark.getBackgroundColor());
            paddingBar.setValue(mark.getBackgroundPadding());
            switch (mark.getWidthMode()) {
                case 1:
                    widthGroup.check(R.id.radio_width_auto);
                    break;
                case 2:
                    widthGroup.check(R.id.radio_width_full);
                    break;
            }
            backgroundSwitch.setChecked(this.mark.hasBackground());
            paddingBar.setValue(mark.getBackgroundPadding());
            shadowSwitch.setChecked(mark.isShadowEnabled());
            shadowColorView.setBackgroundColor(mark.getShadowColor());
            shadowBlurBar.setValue(mark.getShadowRadius());
            updatePreview(false);
        }
    }

    /**
     * With scheduleRefresh true, the state of the radio groups, font list and background switch is
     * first copied into mark through collectMark. Callers that pass false have already written the
     * field they changed. It then chooses the preview backdrop, sets the strip's visibility and
     * starts the asynchronous redraw. It returns early when the fragment is detached, because
     * getResources needs an attached fragment.
     */
    private void updatePreview(boolean scheduleRefresh) {
        if (!isAdded()) return;
        if (scheduleRefresh) {
            collectMark();
        }
        textBackgroundView.setVisibility(View.GONE);
        int resId;
        // pick a preview background that contrasts with the mark's dominant color
        if (com.flask.colorpicker.d.b(mark.hasBackground() ? mark.getBackgroundColor() : mark.getTextColor()) >= 0.8) {
            resId = R.color.preview_mark_background_dark;
        } else {
            resId = R.color.preview_mark_background_light;
        }
        previewImage.setBackgroundColor(ResourcesCompat.getColor(getResources(), resId, null));
        // The strip is shown only for full width (mode 2) with a background. INVISIBLE hides it
        // but keeps its place in the layout.
        if (mark.getWidthMode() == 2 && mark.hasBackground()) {
            textBackgroundView.setVisibility(View.VISIBLE);
        } else {
            textBackgroundView.setVisibility(View.INVISIBLE);
        }

        // The strip stays transparent until the runnable posted in refreshPreviewImage measures
        // the new image and paints the real color at the right position.
        textBackgroundView.setBackgroundColor(Color.TRANSPARENT);
        refreshPreviewImage();
    }

    /**
     * onClick pairs this intent with request code 6, 7 or 8, and onColorPicked uses that same code
     * to decide which property the returned color sets.
     */
    private Intent createColorIntent(int defColor) {
        Intent intent = new Intent(getContext(), ColorPickerActivity.class);
        intent.putExtra("_caller", "TextMarkEditFragment");
        intent.putExtra("_color", defColor);
        return intent;
    }

    private void initTextViews() {
        markTextEdit = (EditText) findView(R.id.tv_mark);
        // Every edit reaches the preview only through the debounced previewRunnable, which writes
        // the text straight into mark.
        markTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                scheduleTextUpdate();
            }
        });

        alignGroup = (RadioGroup) findView(R.id.radio_align);
        styleGroup = (RadioGroup) findView(R.id.radio_text_style);
        sizeGroup = (RadioGroup) findView(R.id.radio_text_size);

        previewImage = (ImageView) findView(R.id.image_preview);
        textBackgroundView = findView(R.id.view_text_background);

        textColorButton = findView(R.id.img_text_color);
        textColorButton.setOnClickListener(this);
        shadowColorView = findView(R.id.img_shadow_color);
        shadowColorView.setOnClickListener(this);

        shadowSwitch = (Switch) findView(R.id.switch_shadow);
        shadowBlurBar = (CombineSeekBar) findView(R.id.seek_shadow_blur);
        // The shadow blur bar runs from 5 to 20, and its end labels show the same numbers.
        shadowBlurBar.setMin(5);
        shadowBlurBar.setMax(20);
        shadowBlurBar.setMinText(Integer.toString(5));
        shadowBlurBar.setMaxText(Integer.toString(20));
    }

    private void initBackgroundViews() {
        textBackgroundButton = findView(R.id.img_text_background);
        textBackgroundButton.setOnClickListener(this);
        widthGroup = (RadioGroup) findView(R.id.radio_text_width);

        paddingBar = (CombineSeekBar) findView(R.id.seek_text_padding);
        paddingBar.setMin(0);
        // The padding bar's upper limit and its max label both use the value returned for 20 from
        // dpToPx.
        int maxPadding = AppInitializer.dpToPx(getContext(), 20);
        paddingBar.setMax(maxPadding);
        paddingBar.setMinText(Integer.toString(0));
        paddingBar.setMaxText(Integer.toString(maxPadding));
        backgroundSwitch = (Switch) findView(R.id.switch_background);
    }

    /**
     * Collects the repository's fonts and then the built-in ones on a worker thread. On the UI
     * thread it installs the list and puts a null placeholder at position 0. Only after that does
     * it bind the mark, which selects its font in the now-filled adapter, and attach the
     * listeners.
     */
    private void loadFonts() {
        AsyncTaskUtils.executeAsync(new AsyncTask<Object, Object, List<FontItem>>() {
            @Override
            protected List<FontItem> doInBackground(Object... objects) {
                // getFonts' list is extended in place, so local fonts always come before the
                // built-in ones.
                List<FontItem> fontItems = getRepository().getFonts();
                fontItems.addAll(FontRepository.getBuiltInFonts());
                return fontItems;
            }

            @Override
            protected void onPostExecute(List<FontItem> back) {
                fontAdapter.setItems(back);
                // placeholder entry at the top that opens the local font picker
                fontAdapter.addItem(0, null);
                fontAdapter.notifyDataSetChanged();

                bindMark(mark);
                bindListeners();
            }
        });
    }

    /**
     * One listener serves all four radio groups, and any change re-collects the whole form through
     * onStyleChanged. The bars and switches instead write a single field and call
     * updatePreview(false).
     */
    private void bindListeners() {
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                onStyleChanged();
            }
        };
        alignGroup.setOnCheckedChangeListener(listener);
        styleGroup.setOnCheckedChangeListener(listener);
        sizeGroup.setOnCheckedChangeListener(listener);
        widthGroup.setOnCheckedChangeListener(listener);

        paddingBar.setOnValueChangeListener(new SeekValueListener(paddingBar));
        shadowBlurBar.setOnValueChangeListener(new SeekValueListener(shadowBlurBar));
        backgroundSwitch.setOnCheckedChangeListener(new SwitchCheckListener(backgroundSwitch));
        shadowSwitch.setOnCheckedChangeListener(new SwitchCheckListener(shadowSwitch));
    }

    /**
     * This handler is bound to the looper of the thread that constructs the fragment, and
     * previewRunnable runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable previewRunnable = new Runnable() {
        @Override
        public void run() {
            // An empty text is replaced by the app name for the preview only; collectMark ignores
            // an empty text.
            if (mark == null) return;
            String text = markTextEdit.getText().toString();
            String showText;
            if (TextUtils.isEmpty(text)) {
                showText = getString(R.string.app_name);
            } else {
                showText = text;
            }

            mark.setText(showText);
            updatePreview(false);
        }
    };

    // debounce preview updates while the user is typing
    private void scheduleTextUpdate() {
        handler.removeCallbacks(previewRunnable);
        // Each keystroke cancels the pending run and restarts the 1000 ms delay, so the preview
        // redraws once, after typing has paused for one second.
        handler.postDelayed(previewRunnable, 1000);
    }

    private void initFontList() {
        fontAdapter = new FontAdapter(getContext());
        RecyclerView fontList = (RecyclerView) findView(R.id.text_style_fonts);
        fontList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        fontList.setAdapter(fontAdapter);
        fontAdapter.setOnItemClickListener(new FontItemEvents.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null item at position 0 is the placeholder. It opens a chooser for local TTF
                // files with request code 10, and addLocalFont takes the chosen uri.
                if (position == 0 && fontAdapter.getItem(position) == null) {
                    Intent intent = new Intent();
                    intent.setType("application/x-font-ttf");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.local_fonts)), 10);
                } else {
                    // Any other position becomes the selection, and onStyleChanged re-collects the
                    // form so collectMark reads the new getSelectedFont.
                    fontAdapter.setSelectedPosition(position);
                    onStyleChanged();
                }
            }
        });
    }

    private void onStyleChanged() {
        updatePreview(true);
    }

    private void refreshPreviewImage() {
        // Builds on a background thread from a copy, as the UI thread may change the mark
        // meanwhile.
        final TextMark preview = new TextMark(mark);
        AsyncTaskUtils.executeAsync(new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... objects) {
                preview.draw(getContext());
                return preview.getBitmap();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                previewImage.setImageBitmap(bitmap);
                // The image view takes the new bitmap's size at the next layout; the strip is
                // measured against it after that.
                previewImage.post(new Runnable() {
                    @Override
                    public void run() {
                        // This check reads the live mark rather than the drawn copy, so settings
                        // changed while drawing decide whether the strip appears.
                        if (mark.getWidthMode() == 2 && mark.hasBackground()) {
                            // full-width background: stretch a strip behind the displayed image area
                            int[] rect = ImageUtils.getImageDisplayRect(previewImage);
                            textBackgroundView.setBackgroundColor(mark.getBackgroundColor());
                            // The strip spans the full container width, starts at rect[1] from the
                            // top and is rect[3] tall.
                            FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rect[3]);
                            backParams.leftMargin = 0;
                            backParams.topMargin = rect[1];
                            textBackgroundView.setLayoutParams(backParams);
                            textBackgroundView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null and changes nothing when the edit text is empty. Otherwise it writes into
     * this.mark and returns that object. An unchecked size group gives 50, an unknown alignment
     * gives 0, and any width other than full gives 1. Colors, padding and shadow are not read
     * here, because their listeners and onColorPicked write them to mark directly.
     */
    private TextMark collectMark() {
        String text = markTextEdit.getText().toString();
        TextMark mark = null;
        if (!TextUtils.isEmpty(text)) {
            mark = this.mark;
            mark.setText(text);
            int size;
            switch (sizeGroup.getCheckedRadioButtonId()) {
                case R.id.radio_size_middle:
                    size = 75;
                    break;
                case R.id.radio_size_bigger:
                    size = 100;
                    break;
                default:
                    size = 50;
            }
            mark.setTextSize(size);
            int alignId = alignGroup.getCheckedRadioButtonId();
            int align = alignId == R.id.radio_align_right ? 1
                    : alignId == R.id.radio_align_left ? 0
                    : alignId == R.id.radio_align_center ? 2
                    : 0;
            mark.setAlignment(align);
            int styleId = styleGroup.getCheckedRadioButtonId();
            int style;
            if (styleId == R.id.radio_text_style_italic) {
                style = Typeface.ITALIC;
            } else if (styleId == R.id.radio_text_style_bold) {
                style = Typeface.BOLD;
            } else if (styleId == R.id.radio_text_style_bold_italic) {
                style = Typeface.BOLD_ITALIC;
            } else {
                style = Typeface.NORMAL;
            }
            mark.setFontStyle(style);
            mark.setFontPath(fontAdapter.getSelectedFont());
            int widthId = widthGroup.getCheckedRadioButtonId();
            int width = widthId == R.id.radio_width_full ? 2 : 1;
            mark.setWidthMode(width);
            mark.setHasBackground(backgroundSwitch.isChecked());
        }
        return mark;
    }

    /**
     * Does nothing when the text is empty. The mark is saved to the repository when it is
     * interactive, new, or opened with a non-zero editMode. Otherwise it is a plain edit, and the
     * callback only receives a copy that keeps the uuid, with nothing persisted.
     */
    private void saveMark() {
        final TextMark mark = collectMark();
        if (mark == null) return;
        if (mark.isInteractive() || !isEditing || editMode != 0) {
            AsyncTaskUtils.executeAsync(new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    getRepository().saveTextMark(TextMarkEditFragment.this.mark);
                    return null;
                }

                @Override
                protected void onPostExecute(Object obj) {
                    // The task can finish after the screen is gone, hence the isAdded guard.
                    // allowBackPress is called for its side effect of hiding the keyboard. A new
                    // mark gets a toast and onMarkAdded; editMode 3 closes the editor and
                    // broadcasts; any other edit gets onMarkUpdated.
                    if (isAdded()) {
                        allowBackPress();
                        if (getActivityCallback() != null) {
                            if (!isEditing) {
                                ToastUtils.showToastResource(getContext(), R.string.msg_save_to_success, Toast.LENGTH_SHORT);
                                getActivityCallback().onMarkAdded(new TextMark(TextMarkEditFragment.this.mark));
                            } else if (editMode == 3) {
                                getActivityCallback().closeEditor();
                                getContext().sendBroadcast(new Intent("com.lordavia.photo.watermark.action.markcreated"));
                            } else {
                                // The uuid is set explicitly on the copy so the update refers to
                                // the same stored mark.
                                TextMark update = new TextMark(TextMarkEditFragment.this.mark);
                                update.setUuid(TextMarkEditFragment.this.mark.getUuid());
                                getActivityCallback().onMarkUpdated(update);
                            }
                        }
                    }
                }
            });
        } else if (getActivityCallback() != null) {
            TextMark saved = new TextMark(this.mark);
            saved.setUuid(this.mark.getUuid());
            getActivityCallback().onMarkUpdated(saved);
        }
    }

    /**
     * requestType 6 sets the text color, 7 the background and 8 the shadow, and any other code
     * only refreshes the preview. Both the mark and the button's swatch are set, then
     * updatePreview(false) redraws without re-reading the form.
     */
    public void onColorPicked(int mColor, int requestType) {
        if (requestType == 6) {
            mark.setTextColor(mColor);
            textColorButton.setBackgroundColor(mColor);
        } else if (requestType == 7) {
            mark.setBackgroundColor(mColor);
            textBackgroundButton.setBackgroundColor(mColor);
        } else if (requestType == 8) {
            mark.setShadowColor(mColor);
            shadowColorView.setBackgroundColor(mColor);
        }
        updatePreview(false);
    }

    /**
     * The font name is the last path segment without its final extension. For example,
     * "Roboto.ttf" gives "Roboto", "a.b.ttf" gives "a.b", and a segment without a dot is kept
     * whole. The font is stored in the repository and inserted at position 1, just below the
     * placeholder, so the newest local font appears first.
     */
    public void addLocalFont(Uri uri) {
        String lastSegment = uri.getLastPathSegment();
        int dotIndex = lastSegment.lastIndexOf(".");
        String fileName = dotIndex >= 0 ? lastSegment.substring(0, dotIndex) : lastSegment;
        getRepository().insertFont(fileName, uri.toString());
        FontItem item = new FontItem(fileName, uri.toString());
        item.isLocal = true;
        fontAdapter.addItem(1, item);
        fontAdapter.notifyItemInserted(1);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_mark_text_edit;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().containsKey("data")) {
            mark = getArguments().getParcelable("data");
            editMode = getArguments().getInt("_type");
        }
        isEditing = mark != null;
        int titleResId = isEditing ? R.string.edit_text_mark : R.string.create_text_mark;
        ((TextView) findView(R.id.action_title)).setText(titleResId);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Create mode starts from a deletable mark 300 dp wide whose text is the app name.
        if (mark == null) {
            mark = new TextMark();
            mark.setDeletable(true);
            mark.setWidth(AppInitializer.dpToPx(getContext(), 300));
            mark.setText(getString(R.string.app_name));
        }

        pager = (ViewPager) findView(R.id.pager);
        // With three pages and a limit of 2, every page stays instantiated and none is ever
        // destroyed.
        pager.setOffscreenPageLimit(2);
        MarkPagerAdapter adapter = new MarkPagerAdapter();
        pager.setAdapter(adapter);

        TabLayout tabs = (TabLayout) findView(R.id.sliding_tabs);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setupWithViewPager(pager);

        findView(R.id.action_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMark();
            }
        });

        initTextViews();
        initFontList();
        initBackgroundViews();
        // The keyboard opens only when creating a new mark.
        if (!isEditing) {
            KeyboardUtils.showKeyboard(getContext(), markTextEdit);
        }
        loadFonts();
        FirebaseTracker.getInstance().trackScreen(getActivity(), "\u6587\u5b57\u6c34\u5370\u7f16\u8f91");
    }

    @Override
    public boolean allowBackPress() {
        KeyboardUtils.hideKeyboard(getContext(), markTextEdit);
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_text_color) {
            Intent intent = createColorIntent(mark.getTextColor());
            getActivity().startActivityForResult(intent, 6);
        } else if (view.getId() == R.id.img_shadow_color) {
            Intent intent = createColorIntent(mark.getShadowColor());
            getActivity().startActivityForResult(intent, 8);
        } else if (view.getId() == R.id.img_text_background) {
            int bkColor = mark.getBackgroundColor();
            Intent intent = createColorIntent(bkColor == Color.TRANSPARENT ? Color.WHITE : bkColor);
            intent.putExtra("args_use_alpha", true);
            getActivity().startActivityForResult(intent, 7);
        }
    }

    @Override
    public void onDestroy() {
        // A text change still waiting for its preview is dropped with the screen.
        handler.removeCallbacks(previewRunnable);
        // Releases the bitmap held by mark; the async save task still references mark.
        if (mark != null)
            mark.recycle();
        super.onDestroy();
    }

    /**
     * One class serves both switches and tells them apart by view id. The background switch also
     * repaints the background swatch.
     */
    private final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

        private View view;

        SwitchCheckListener(View view) {
            this.view = view;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (mark != null) {
                if (view.getId() == R.id.switch_background) {
                    mark.setHasBackground(checked);
                    textBackgroundButton.setBackgroundColor(mark.getBackgroundColor());
                } else if (view.getId() == R.id.switch_shadow) {
                    mark.setShadowEnabled(checked);
                }
                updatePreview(false);
            }
        }
    }

    /**
     * Rounds the bar's float value to an int with Math.round, so 7.5 becomes 8. formatValue
     * applies the same rounding to the label.
     */
    private final class SeekValueListener implements CombineSeekBar.OnValueChangeListener {

        private View view;

        SeekValueListener(View view) {
            this.view = view;
        }

        @Override
        public void onValueChanged(float value) {
            int val = Math.round(value);
            if (mark != null) {
                if (view.getId() == R.id.seek_text_padding) {
                    mark.setBackgroundPadding(val);
                } else if (view.getId() == R.id.seek_shadow_blur) {
                    mark.setShadowRadius(val);
                }
                updatePreview(false);
            }
        }

        @Override
        public String formatValue(float value) {
            return String.valueOf(Math.round(value));
        }
    }

    /**
     * Has three fixed pages whose views already exist in the layout. Position 1 is the font list,
     * position 2 the background page, and every other position falls back to the text style page.
     */
    private final class MarkPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = getString(R.string.text_style);
                    break;
                case 1:
                    title = getString(R.string.font_family);
                    break;
                case 2:
                    title = getString(R.string.background);
                    break;
                default:
                    title = "";
                    break;
            }
            return title;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        // pages are static children of the layout, looked up by id
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int baseId = R.id.text_style_base;
            switch (position) {
                case 1:
                    baseId = R.id.text_style_fonts;
                    break;
                case 2:
                    baseId = R.id.text_style_background;
                    break;
            }
            return container.findViewById(baseId);
        }
    }
}
