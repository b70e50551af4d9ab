/*
 * Tracks sticker widgets keyed by each watermark's uuid, pairing the Watermark with a weakly held
 * StickerView and a stacking order number. add and bringToFront give an entry one more than the
 * current highest order, and the two ordered getters sort by it: views from back to front, items
 * from front to back. remove and clear recycle the watermarks, and add, remove and clear report
 * the new count to the optional size listener.
 */
package com.lordavia.watermark.support;

import android.text.TextUtils;

import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.widget.StickerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WidgetManager {
    private SizeChangeListener listener;
    /**
     * A second add with the same uuid replaces the earlier entry.
     */
    private Map<String, WidgetEntry> widgets;

    public WidgetManager() {
        widgets = new HashMap<String, WidgetEntry>();
    }

    private void notifyListener() {
        // Receives the count after the change, for example 0 after clear.
        if (listener != null)
            listener.onSizeChanged(widgets.size());
    }

    public void disableFocus() {
        Set<String> keys = widgets.keySet();
        for (String key : keys) {
            // Views whose weak reference was cleared are passed over.
            StickerView stickerView = widgets.get(key).widgetRef.get();
            if (stickerView != null) {
                stickerView.setFocusable(false);
            }
        }
    }

    public void setListener(SizeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 添加
     */
    public void add(Watermark watermark, StickerView widget) {
        // A new widget is added on top of the others, so its order is above every existing one.
        int order = 0;
        for (WidgetEntry entry : widgets.values()) {
            // Example: orders 0, 1 and 3 give 4; an empty map gives 0.
            order = Math.max(entry.order + 1, order);
        }
        widgets.put(watermark.getUuid(), new WidgetEntry(order, widget, watermark));
        notifyListener();
    }


    public void remove(String uuid) {
        if (widgets.containsKey(uuid)) {
            if (widgets.get(uuid) != null) {
                Watermark watermark = widgets.get(uuid).item;
                if (watermark != null) {
                    // The watermark is recycled before its entry is dropped; the listener is told
                    // only when the uuid was present.
                    watermark.recycle();
                }
            }
            widgets.remove(uuid);
            notifyListener();
        }
    }

    public boolean updateItem(Watermark watermark) {
        boolean updated = false;
        if (widgets.containsKey(watermark.getUuid())) {
            WidgetEntry entry = widgets.get(watermark.getUuid());
            // Replaces the stored watermark without recycling the old one and keeps order and
            // view; returns false for an unknown uuid.
            entry.item = watermark;
            updated = true;
        }
        return updated;
    }

    public StickerView getWidget(String uuid) {
        if (!TextUtils.isEmpty(uuid) && widgets.containsKey(uuid)) {
            // Can still be null for a known uuid once its view has been garbage collected.
            return widgets.get(uuid).widgetRef.get();
        }
        return null;
    }

    public void clear() {
        for (String uuid : widgets.keySet()) {
            if (widgets.get(uuid) != null) {
                Watermark watermark = widgets.get(uuid).item;
                if (watermark != null) {
                    watermark.recycle();
                }
            }
        }
        widgets.clear();
        notifyListener();
    }

    public int size() {
        return widgets.size();
    }

    public Watermark getItem(String uuid) {
        return widgets.containsKey(uuid) ? widgets.get(uuid).item : null;
    }

    public List<StickerView> getWidgetsInOrder() {
        List<WidgetEntry> entries = new ArrayList<WidgetEntry>(widgets.values());
        Collections.sort(entries, new Comparator<WidgetEntry>() {
            @Override
            public int compare(WidgetEntry entry1, WidgetEntry entry2) {
                // Ascending: the lowest order, stacked earliest, comes first and the topmost last;
                // collected views are dropped.
                return entry1.order - entry2.order;
            }
        });
        List<StickerView> stickerViews = new ArrayList<StickerView>();
        for (WidgetEntry entry : entries) {
            StickerView stickerView = entry.widgetRef.get();
            if (stickerView != null) stickerViews.add(stickerView);
        }
        return stickerViews;
    }

    public void bringToFront(String uuid) {
        int maxOrder = 0;
        for (WidgetEntry entry : widgets.values()) {
            // Example: with orders 0, 1 and 2, bringing the entry with 0 forward gives it 3; an
            // unknown uuid changes nothing.
            maxOrder = Math.max(entry.order, maxOrder);
        }
        WidgetEntry entry = widgets.get(uuid);
        if (entry != null) entry.order = maxOrder + 1;
    }

    public List<Watermark> getItemsInOrder() {
        List<WidgetEntry> entries = new ArrayList<WidgetEntry>(widgets.values());
        Collections.sort(entries, new Comparator<WidgetEntry>() {
            @Override
            public int compare(WidgetEntry entry1, WidgetEntry entry2) {
                // Reverse of getWidgetsInOrder, topmost first; entries with a null item are left
                // out.
                return entry2.order - entry1.order;
            }
        });
        List<Watermark> items = new ArrayList<Watermark>();
        for (WidgetEntry entry : entries) {
            if (entry.item != null)
                items.add(entry.item);
        }
        return items;
    }

    public static interface SizeChangeListener {
        void onSizeChanged(int size);
    }

    private final class WidgetEntry {
        int order;
        Watermark item;
        /**
         * Held weakly so this manager does not by itself keep a StickerView in memory.
         */
        WeakReference<StickerView> widgetRef;

        WidgetEntry(int order, StickerView widget, Watermark item) {
            this.order = order;
            this.item = item;
            this.widgetRef = new WeakReference<>(widget);
        }
    }

}
