/*
 * Feeds DiffUtil the merged rows from before and after a change. Call update before each diff,
 * because DiffUtil then asks for the sizes and comparisons. Two rows match when their id and ad
 * flag both agree. A matched row counts as unchanged while its view type stays the same.
 */
package com.ixtafen.nativead;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Collections;
import java.util.List;

/**
 * The difference between the merged list before and after a change, matched by row id.
 */
final class MergedListDiffer extends DiffUtil.Callback {
    private List<MergedItem> oldList = Collections.emptyList();
    private List<MergedItem> newList = Collections.emptyList();

    void update(List<MergedItem> oldList, List<MergedItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        MergedItem oldItem = oldList.get(oldItemPosition);
        MergedItem newItem = newList.get(newItemPosition);
        // Checking the flag stops a child whose stable id equals an ad row id from matching that
        // ad row.
        return oldItem.id == newItem.id && oldItem.isAd == newItem.isAd;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).viewType == newList.get(newItemPosition).viewType;
    }
}
