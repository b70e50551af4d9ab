/*
 * Lets the user pick a colour from a fixed grid of swatches, with an optional alpha slider, and
 * returns it to the caller. The color field holds the current value. After onCreate, swatch taps
 * and slider moves go through setColor, which repaints the preview and the slider. Save puts that
 * field and the caller's own _caller extra into an OK result, so the caller can route the colour.
 * The back button closes without setting a result here.
 */
package com.lordavia.watermark.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.flask.colorpicker.slider.AlphaSlider;
import com.lordavia.watermark.R;
import com.lordavia.watermark.utils.AppInitializer;

/**
 * 颜色选择界面：点选一个颜色（可带透明度），确定后把颜色和调用者返回
 */
public class ColorPickerActivity extends AppCompatActivity {
    /**
     * Swatches in grid order; a tapped position indexes straight into this array. Every entry has
     * a full alpha byte, so alpha comes only from the slider.
     */
    private static final int[] COLORS = {
            Color.WHITE, Color.LTGRAY, Color.GRAY, Color.BLACK,
            0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF3949AB,
            0xFF1E88E5, 0xFF00ACC1, 0xFF43A047, 0xFF7CB342,
            0xFFFDD835, 0xFFFB8C00, 0xFF6D4C41, 0xFF546E7A};

    private int color;
    private boolean useAlpha;
    private View preview;
    private AlphaSlider alphaSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);
        useAlpha = getIntent().getBooleanExtra("args_use_alpha", false);
        color = getIntent().getIntExtra("_color", Color.WHITE);
        if (!useAlpha) {
            // Without alpha the incoming colour is forced opaque, so 0x80E53935 becomes 0xFFE53935
            // and a transparent value from the caller cannot get through.
            color |= 0xFF000000;
        }
        preview = findViewById(R.id.color_preview);
        alphaSlider = (AlphaSlider) findViewById(R.id.v_alpha_slider);
        // The slider and its label hide together when alpha is off. The slider is still fed
        // colours and a value below.
        alphaSlider.setVisibility(useAlpha ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_alpha).setVisibility(useAlpha ? View.VISIBLE : View.GONE);
        // Both value callbacks rebuild the colour from the current RGB and the slider's fraction,
        // so dragging changes only the alpha; a() does nothing.
        alphaSlider.setOnValueChangedListener(new com.flask.colorpicker.slider.b() {
            @Override
            public void a() {
            }

            @Override
            public void a(float value) {
                setColor(withAlpha(color, value));
            }

            @Override
            public void b(float value) {
                setColor(withAlpha(color, value));
            }
        });

        GridView grid = (GridView) findViewById(R.id.grid_view);
        grid.setAdapter(new SwatchAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A picked swatch keeps the transparency chosen so far.
                setColor(useAlpha ? withAlpha(COLORS[position], alphaSlider.getValue()) : COLORS[position]);
            }
        });
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.action_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // The result reuses the start intent's keys, so the caller reads back _color and
                // its own _caller.
                result.putExtra("_color", color);
                result.putExtra("_caller", getIntent().getStringExtra("_caller"));
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        // The preview shows the starting colour first, then the slider is placed at its alpha: 255
        // gives 1.0 and 128 gives about 0.5.
        setColor(color);
        alphaSlider.setValue(Color.alpha(color) / 255f);
    }

    /**
     * Replaces the top byte with the fraction scaled to 0–255 and keeps the RGB. For example, 0.5
     * rounds to 128, so 0xFF3949AB becomes 0x803949AB. It expects a fraction from 0 to 1.
     */
    private static int withAlpha(int color, float alpha) {
        return (Math.round(alpha * 255) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * After onCreate this is the only place the colour changes, which keeps the preview, the
     * slider and the saved value in step.
     */
    private void setColor(int color) {
        this.color = color;
        preview.setBackgroundColor(color);
        alphaSlider.setColor(color);
    }

    private final class SwatchAdapter extends BaseAdapter {
        /**
         * Each swatch is 56dp tall, converted to pixels once per adapter.
         */
        private final int size = AppInitializer.dpToPx(ColorPickerActivity.this, 56);

        @Override
        public int getCount() {
            return COLORS.length;
        }

        @Override
        public Object getItem(int position) {
            return COLORS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused; only its size and colour are set again.
            View swatch = convertView != null ? convertView : new View(ColorPickerActivity.this);
            swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            swatch.setBackgroundColor(COLORS[position]);
            return swatch;
        }
    }
}
