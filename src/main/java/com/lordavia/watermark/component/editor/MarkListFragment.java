/*
 * Shows a list of text marks for one data type and hands the chosen mark to the activity callback.
 * The type string given to newInstance is read in initViews, which picks a one-column list for
 * "quote" and a three-column staggered grid for anything else. Quote data comes from the
 * repository through reloadMarks. Every other type gets plain, non-deletable marks built from font
 * names that the parent TextMarkSelectFragment supplies. Taps pass a copy of the mark on, the edit
 * icon opens the editor and the remove icon asks before deleting. A receiver registered in
 * initViews and unregistered in onDestroy reloads the quote list when a mark is created.
 */
package com.lordavia.watermark.component.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.FontItemEvents;
import com.lordavia.watermark.adapter.ItemAdapter;
import com.lordavia.watermark.adapter.TextMarkAdapter;
import com.lordavia.watermark.component.ActionButtonFragment;
import com.lordavia.watermark.utils.AppInitializer;
import com.lordavia.watermark.utils.AsyncTaskUtils;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.support.QuoteParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MarkListFragment extends ActionButtonFragment {
    private RecyclerView list;
    private TextMarkAdapter adapter;
    /**
     * Both flags are set in initViews from the "data" argument. "quote" changes the layout, the
     * loading path and tap handling; "recent" changes only tap handling.
     */
    private boolean quoteMode = false;
    private boolean recentMode = false;
    private String dataType = null;

    /**
     * Registered for the mark-created action in initViews. Only the quote list reloads here,
     * because font-name lists come from the parent rather than the repository.
     */
    private final BroadcastReceiver markCreatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (quoteMode) {
                reloadMarks();
            }
        }
    };

    /**
     * The string is stored under "data" and read back in initViews. For example, "quote" gives the
     * repository-backed quote list, and "recent" gives a parent-supplied list whose taps are not
     * saved again.
     */
    public static final Fragment newInstance(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        MarkListFragment fragment = new MarkListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Wraps each name from the parent in a non-deletable TextMark whose text is the name, then
     * replaces all adapter items. If the parent is not a TextMarkSelectFragment, the adapter keeps
     * whatever items it already had.
     */
    private void loadFromParent(String type) {
        if (getParentFragment() instanceof TextMarkSelectFragment) {
            TextMarkSelectFragment parent = (TextMarkSelectFragment) getParentFragment();
            List<String> fontNames = parent.getFontNames(type);
            List<TextMark> marks = new ArrayList<>();
            for (String name : fontNames) {
                TextMark mark = new TextMark();
                mark.setText(name);
                mark.setDeletable(false);
                marks.add(mark);
            }
            adapter.setItems(marks);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Skips work when the fragment is detached, since the broadcast can arrive after the view is
     * gone.
     */
    private void reloadMarks() {
        if (!isAdded()) {
            return;
        }
        // The list is read in doInBackground, and onPostExecute then hands it to the adapter on
        // the main thread.
        AsyncTaskUtils.executeAsync(new AsyncTask<Object, Void, List<TextMark>>() {
            // Runs off the main thread. Bundled quotes are imported into the repository once; the
            // preference flag is set only after insertTextMarks, so a failed read leaves the flag
            // false and the import is tried again on the next reload.
            @Override
            protected List<TextMark> doInBackground(Object... values) {
                List<TextMark> allFonts = getRepository().getVisibleTextMarks();
                if (!PreferenceManager.getDefaultSharedPreferences(AppInitializer.getAppContext())
                        .getBoolean("_key_quote_loaded", false)) {

                    List<String> quotes = null;
                    // Any failure while opening or parsing the asset is printed and swallowed.
                    // That leaves quotes null, so nothing is inserted and the loaded flag stays
                    // unset.
                    try {
                        quotes = readQuotes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (quotes != null) {
                        List<TextMark> newFonts = new ArrayList<>();
                        // Each quote becomes an interactive, non-deletable mark with no
                        // background, no shadow and zero padding.
                        for (String quote : quotes) {
                            TextMark font = new TextMark();
                            font.setText(quote);
                            font.setDeletable(false);
                            font.setInteractive(true);
                            font.setHasBackground(false);
                            font.setShadowEnabled(false);
                            font.setShadowRadius(0);
                            font.setShadowColor(Color.TRANSPARENT);
                            font.setBackgroundColor(Color.WHITE);
                            font.setBackgroundPadding(0);
                            newFonts.add(font);
                        }

                        getRepository().insertTextMarks(newFonts);
                        PreferenceManager.getDefaultSharedPreferences(AppInitializer.getAppContext())
                                .edit()
                                .putBoolean("_key_quote_loaded", true)
                                .apply();

                        // Appended here because allFonts was fetched before insertTextMarks, so
                        // without this the fresh quotes would not appear until the next reload.
                        allFonts.addAll(newFonts);
                    }
                }
                return allFonts;
            }

            @Override
            protected void onPostExecute(List<TextMark> textMarks) {
                // A null result leaves the current items in place.
                if (textMarks != null) {
                    adapter.setItems(textMarks);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens quotes.xml from the app assets and lets QuoteParser turn it into strings.
     * Try-with-resources closes the stream whether parsing returns or throws, and both checked
     * exceptions reach the caller.
     */
    private List<String> readQuotes() throws IOException, XmlPullParserException {
        try (InputStream in = AppInitializer.getAppContext().getResources().getAssets().open("quotes.xml")) {
            QuoteParser parser = new QuoteParser();
            return parser.parse(in);
        }
    }

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        // getArguments() must be non-null here, which holds when the fragment is created through
        // newInstance.
        dataType = getArguments().getString("data");
        quoteMode = "quote".equals(dataType);
        recentMode = "recent".equals(dataType);
        list = (RecyclerView) findView(R.id.list1);
        RecyclerView.LayoutManager layoutManager;
        boolean originalSize;
        if (quoteMode) {
            originalSize = false;
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        } else {
            originalSize = true;
            layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        }
        list.setLayoutManager(layoutManager);
        adapter = new TextMarkAdapter(getContext(), originalSize);
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new FontItemEvents.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The index is looked up from the tapped view's adapter position rather than taken
                // from the position argument.
                int index = list.getChildAdapterPosition(itemView);
                if (getActivityCallback() != null) {
                    TextMark selectMark = adapter.getItem(index);
                    // Passes on a new TextMark built from the selected one instead of the
                    // adapter's own item.
                    TextMark newMark = new TextMark(selectMark);
                    // Only marks from font lists are stored, hidden, and recorded as recent; quote
                    // and recent items already come from stored data.
                    if (!quoteMode && !recentMode) {
                        newMark.setVisible(false);
                        getRepository().saveTextMark(newMark);
                        getRepository().saveRecentMark(newMark);
                    }
                    getActivityCallback().onMarkAdded(newMark);
                }
            }
        });
        adapter.setOnItemChildClickListener(new ItemAdapter.ItemChildClickListener() {
            @Override
            public void onItemChildClick(View childView) {
                // Expects the edit and remove icons to sit two levels below the item's root view;
                // that grandparent's adapter position picks the mark.
                View itemView = (View) childView.getParent().getParent();
                int position = list.getChildAdapterPosition(itemView);
                if (childView.getId() == R.id.img_edit) {
                    if (getActivityCallback() != null) {
                        TextMark mark = adapter.getItem(position);
                        getActivityCallback().editMark(mark, 3);
                    }
                } else if (childView.getId() == R.id.img_remove) {
                    // Cancel dismisses the dialog with no change. On confirm, the mark is deleted
                    // from the repository, then removed from the adapter at the position found
                    // when the icon was tapped, and notifyItemRemoved updates just that row.
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.confirm_to_delete_text_mark)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TextMark mark = adapter.getItem(position);
                                    getRepository().deleteMark(mark);
                                    adapter.removeItem(position);
                                    adapter.notifyItemRemoved(position);
                                }
                            })
                            .show();
                }
            }
        });
        // Quote data loads asynchronously, while font-name lists are filled at once from the
        // parent. The receiver registered next is what lets later mark creations refresh a quote
        // list.
        if (quoteMode) {
            reloadMarks();
        } else {
            loadFromParent(dataType);
        }
        // 注册广播
        getContext().registerReceiver(markCreatedReceiver, new IntentFilter("com.lordavia.photo.watermark.action.markcreated"));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_list;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initViews. Android throws IllegalArgumentException when
        // unregistering a receiver that was never registered.
        getContext().unregisterReceiver(markCreatedReceiver);
        super.onDestroy();
    }
}
