package com.miretix.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over the list a subclass supplies: the subclass creates and binds holders,
 * and a tap on an item view reaches onItemClick with that item.
 */
public abstract class RVBaseAdap<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    protected abstract VH onCreateHolder(ViewGroup parent, int viewType);

    /**
     * A null list counts as empty.
     */
    protected abstract List<T> getDataList();

    protected abstract void onBindHolder(VH holder, int position, T t);

    protected void onItemClick(VH holder, View itemView, int position, T t) {
    }

    /**
     * Rebinds every item from the current data list.
     */
    public void notifyDatasChang() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        final T t = getDataList().get(position);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                onItemClick(holder, v, pos, getDataList().get(pos));
            }
        });
        onBindHolder(holder, position, t);
    }

    @Override
    public int getItemCount() {
        List<T> list = getDataList();
        return list == null ? 0 : list.size();
    }
}
