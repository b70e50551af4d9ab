package com.lordavia.watermark.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.watermark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items. Subclasses name a layout per view type, and make
 * and bind the holders; a row tap goes to the item click listener, and subclasses hand the taps
 * of a row's buttons to itemClickListener.
 */
public abstract class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
    private final List<Object> items = new ArrayList<>();
    private FontItemEvents.OnItemClickListener onItemClickListener;
    protected ItemChildClickListener itemClickListener;

    /**
     * @return the layout of each view type, indexed by the type
     */
    public abstract int[] getLayoutIds();

    public abstract int getViewType(int position);

    public abstract ItemHolder createHolder(View itemView, int viewType);

    public abstract void bindHolder(ItemHolder holder, int position);

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type indexes getLayoutIds, so every type returned by getViewType must lie
        // within that array.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutIds()[viewType], parent, false);
        return createHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        // The footer layout is a spacer and takes no tap.
        if (getLayoutIds()[holder.getItemViewType()] != R.layout.layout_banner_footer) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time rather than taken from the bound position, so rows moved
                    // since binding still report the right item; NO_POSITION means the row is
                    // being removed.
                    int current = holder.getAdapterPosition();
                    if (onItemClickListener != null && current != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, current);
                    }
                }
            });
        }
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressWarnings("unchecked")
    public <T> T getItem(int position) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // result is assigned.
        return (T) items.get(position);
    }

    /**
     * None of the mutators notify the RecyclerView; callers must do that after changing items. A
     * null list leaves the adapter empty.
     */
    public void setItems(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public void addItem(int index, Object item) {
        items.add(index, item);
    }

    public void setItemAt(int index, Object item) {
        items.set(index, item);
    }

    public Object removeItem(int position) {
        return items.remove(position);
    }

    public void setOnItemClickListener(FontItemEvents.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(ItemChildClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * A tap on a button inside a row; the receiver finds the row from the view.
     */
    public interface ItemChildClickListener {
        void onItemChildClick(View view);
    }
}
