/*
 * Hosts the photo editor. EditFragment stays in the main container, toolbar taps open a tool panel
 * through replaceFragment, and follow-up panels are pushed in container_sub. Panels report back
 * through the callback methods here, which pass marks on to EditFragment and then pop or clear
 * panels. Results from the colour picker and the font picker arrive in onActivityResult and go to
 * the panel found by tag. For that reason each panel's tag must stay the string it was added
 * under. The layers tool is enabled only while the editor reports at least one mark.
 */
package com.lordavia.watermark.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lordavia.watermark.R;
import com.lordavia.watermark.component.editor.EditFragment;
import com.lordavia.watermark.component.editor.GestureDrawingFragment;
import com.lordavia.watermark.component.editor.LayersFragment;
import com.lordavia.watermark.component.editor.SignatureFragment;
import com.lordavia.watermark.component.editor.StampFragment;
import com.lordavia.watermark.component.editor.StickerMarkFragment;
import com.lordavia.watermark.component.editor.TextMarkEditFragment;
import com.lordavia.watermark.component.editor.TextMarkSelectFragment;
import com.lordavia.watermark.component.editor.TileEditFragment;
import com.lordavia.watermark.component.fragment.DateMarkFragment;
import com.lordavia.watermark.component.fragment.PreviewFragment;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.TileMark;
import com.lordavia.watermark.provider.Watermark;

/**
 * 编辑界面：EditFragment 显示照片和水印，工具栏在其上打开各个编辑面板
 */
public class EditActivity extends PhotoBaseActivity implements View.OnClickListener {
    private View layersButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores EditFragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // The intent's data extra goes to EditFragment unchanged.
            addFragmentWithOptions(R.id.container, EditFragment.newInstance(getIntent().getStringExtra("data")), "EditFragment", false, false);
        }
        int[] tools = {R.id.tool_text, R.id.tool_sticker, R.id.tool_date, R.id.tool_signature, R.id.tool_drawing, R.id.tool_layers};
        for (int id : tools) {
            findViewById(id).setOnClickListener(this);
        }
        layersButton = findViewById(R.id.tool_layers);
        // Starts disabled until onMarkCountChanged reports a mark.
        layersButton.setEnabled(false);
    }

    private EditFragment getEditor() {
        return (EditFragment) findFragment("EditFragment");
    }

    /**
     * Opens a panel over the one on top, so back returns there.
     */
    private void pushPanel(Fragment fragment, String tag) {
        addFragmentWithOptions(R.id.container_sub, fragment, tag, true, true);
    }

    @Override
    public void onClick(View v) {
        // Each tool opens its panel under a fixed tag, and these tags are what findFragment looks
        // up later. Renaming one breaks colour routing for that panel.
        int id = v.getId();
        if (id == R.id.tool_text) {
            replaceFragment(TextMarkSelectFragment.newInstance(), "TextMarkSelectFragment");
        } else if (id == R.id.tool_sticker) {
            replaceFragment(StickerMarkFragment.newInstance(), "StickerMarkFragment");
        } else if (id == R.id.tool_date) {
            replaceFragment(DateMarkFragment.newInstance(), "DateTimeMarkFragment");
        } else if (id == R.id.tool_signature) {
            replaceFragment(SignatureFragment.newInstance(), "SignaturePadFragment");
        } else if (id == R.id.tool_drawing) {
            // The drawing panel takes the editor's sticker rectangle at the moment it opens, so
            // EditFragment must already be attached.
            replaceFragment(GestureDrawingFragment.newInstance(getEditor().getStickerRect()), "GestureDrawingFragment");
        } else if (id == R.id.tool_layers) {
            replaceFragment(LayersFragment.newInstance(), "LayersFragment");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Request 10 carries a local font in getData(). It is applied only if the text panel is
        // still open.
        if (requestCode == 10) {
            Fragment panel = findFragment("TextMarkEditFragment");
            if (panel instanceof TextMarkEditFragment && data.getData() != null) {
                ((TextMarkEditFragment) panel).addLocalFont(data.getData());
            }
        } else if (requestCode >= 6 && requestCode <= 8) {
            // The caller names the panel that asked; it is also that panel's tag.
            String caller = data.getStringExtra("_caller");
            // Falls back to 0 if the colour extra is missing.
            int color = data.getIntExtra("_color", 0);
            // A missing or unknown caller, or a panel that has already closed, drops the colour.
            Fragment panel = caller == null ? null : findFragment(caller);
            // Only the text panel also receives the request code. The signature and drawing panels
            // take the colour alone.
            if (panel instanceof TextMarkEditFragment) {
                ((TextMarkEditFragment) panel).onColorPicked(color, requestCode);
            } else if (panel instanceof SignatureFragment) {
                ((SignatureFragment) panel).setPenColor(color);
            } else if (panel instanceof GestureDrawingFragment) {
                ((GestureDrawingFragment) panel).setStrokeColor(color);
            }
        }
    }

    @Override
    public void onMarkAdded(Watermark mark) {
        getEditor().addMark(mark);
        // Adding a mark clears the whole back stack, while an update below pops only the top
        // panel.
        clearBackStack();
    }

    @Override
    public void onMarkUpdated(Watermark mark) {
        getEditor().updateMark(mark);
        popFragment(true);
    }

    /**
     * The panel edits a copy under the same uuid, so the mark on the photo keeps its bitmap until
     * the update comes back.
     */
    @Override
    public void editMark(Watermark mark, int type) {
        // Marks of any other type open no panel.
        if (mark instanceof TextMark) {
            TextMark copy = new TextMark((TextMark) mark);
            copy.setUuid(mark.getUuid());
            pushPanel(TextMarkEditFragment.newInstance(copy, type), "TextMarkEditFragment");
        } else if (mark instanceof TileMark) {
            TileMark copy = new TileMark((TileMark) mark);
            copy.setUuid(mark.getUuid());
            // A tile copy also passes its getSource(); tileMark below passes only the mark.
            pushPanel(TileEditFragment.newInstance(copy, copy.getSource()), "TileEditFragment");
        }
    }

    @Override
    public void tileMark(Watermark mark) {
        // Unlike editMark, the mark goes in as given, with no copy.
        pushPanel(TileEditFragment.newInstance(mark), "TileEditFragment");
    }

    @Override
    public void stampMark(String tag, Rect bounds) {
        // Uses replaceFragment like the toolbar tools, not pushPanel.
        replaceFragment(StampFragment.newInstance(tag, bounds), "StampFragment");
    }

    @Override
    public void onCreateMark(int type) {
        // A null mark plus the type opens the text panel to create a new mark.
        pushPanel(TextMarkEditFragment.newInstance(null, type), "TextMarkEditFragment");
    }

    @Override
    public void closeEditor() {
        // Closing and discarding both pop only the top panel. The edited copy is dropped, and the
        // mark on the photo stays as it was.
        popFragment(true);
    }

    @Override
    public void discardChanges() {
        popFragment(true);
    }

    @Override
    public void onImageSaved(String path) {
        // The saved image's preview opens in its own page container and is added to the back
        // stack.
        addFragmentWithOptions(R.id.container_page, PreviewFragment.newInstance(path), "PreviewFragment", true, true);
    }

    @Override
    public void onMarkCountChanged(int count) {
        // Turns the layers tool off again when the count drops to 0, for example after the last
        // mark is removed.
        layersButton.setEnabled(count > 0);
    }

    // No screen of the editor picks or previews photos.
    @Override
    public void pickPhoto(int requestType) {
    }

    @Override
    public void returnPhoto(String url) {
    }

    @Override
    public void showPreview(String url) {
    }
}
