/*
 * Wraps a RecyclerView adapter and places ad rows between its items. injectAds picks ad positions
 * by walking forward from the first position in gaps drawn from a seeded random source, and
 * records them in injectedItems and positionToViewTypeMap. recalculateVectors then derives
 * position-translation arrays, and ItemsMerger combines child rows and ad rows into mergedList,
 * which getItemCount, getItemId and getItemViewType read. Changes from the child adapter reach
 * ChildDataObserver, which rebuilds mergedList and sends a DiffUtil result to this adapter's own
 * observers. Binding and view-holder lifecycle calls go to the child adapter for child rows and to
 * AdViewHolder for ad rows.
 */
package com.ixtafen.nativead;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Used for injecting views into RecyclerView
 *
 * @param <VH> view holder type of the wrapped adapter
 */
public final class NativeAdWrapAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * onCreateViewHolder compares against this value to decide between inflating the ad layout and
     * delegating, so a child view type equal to it would also be inflated as an ad.
     */
    private static final int VIEW_TYPE_AD = 682497392;

    private ItemsMerger itemsMerger;
    private MergedListDiffer mergedListDiffer;

    /**
     * Starts empty, so getItemCount reports 0 until the first merge in onAttachedToRecyclerView or
     * injectAds.
     */
    private List<MergedItem> mergedList = Collections.emptyList();
    /**
     * Makes onAttachedToRecyclerView merge only on the first attach; later attaches keep the
     * current mergedList.
     */
    private boolean initializedOnRecyclerViewAttach = false;

    /**
     * These three arrays are indexed by position and read only through getTrimmedArrayValue, so a
     * position past the end reuses the last entry.
     */
    private int[] numberOfInjectedItemsUpToPosition;
    private int[] toChildItemPositionTranslationVector;
    private int[] fromChildItemPositionTranslationVector;
    private VectorCalculator vectorCalculator;

    private boolean displayInjectedViewsOnEmptyChildAdapter = false;
    private boolean displayInjectedViewsOnLowerPosition = false;
    private boolean showAds = true;
    private AdInjectionModel.AdConfig config;

    /**
     * Drawn once per adapter; each injectAds call reseeds a new Random with it, so repeated
     * injections with the same config and child count produce the same ad positions.
     */
    private long seed;

    /**
     * Keys are positions in the merged list, not child positions.
     */
    SparseArray<AdInjectionModel.AdItem> injectedItems = new SparseArray<>();
    private SparseIntArray positionToViewTypeMap = new SparseIntArray();

    /**
     * Used only when the child adapter lacks stable ids: holds one id per child item, in child
     * order, kept in step by ChildDataObserver.
     */
    private List<Long> nonStableFakeIds;
    /** The next fake id for an inserted child item; never handed out twice. */
    private long nextNonStableFakeId;
    /**
     * Null while detached; notifyAdChange does nothing in that state.
     */
    RecyclerView recyclerView;
    private boolean evenCount = false;

    /**
     * Added to config.firstPosition to get the first ad position; the Builder rejects negative
     * values.
     */
    private int startOffset;

    final RecyclerView.Adapter<VH> childAdapter;
    private int adLayoutRes;
    View.OnClickListener adClickListener;

    RecyclerView.LayoutParams adLayoutParams;

    /**
     * A deferred injectAds call, saved when the child adapter had too few items; ChildDataObserver
     * runs it once after a change or an insert.
     */
    Runnable pendingInjectRunnable;
    /**
     * Position and ad item that notifyAdChange or notifyPendingUpdate writes into injectedItems
     * before clearing this field.
     */
    Pair<Integer, AdInjectionModel.AdItem> pendingNextApp;

    /**
     * When set and it returns true for a position, the default AdViewHolder.bind is skipped.
     */
    OnBindAdViewHolderListener onBindAdViewHolderListener;
    boolean nonSquare;
    boolean isTopBanner;

    Activity activity;

    private LayoutInflater adLayoutInflater;

    private boolean keepImageView = false;

    private List<AdInjectionModel.AdItem> ads;

    private AdManager adManager;

    public interface OnBindAdViewHolderListener {
        boolean onBindAdViewHolder(@NonNull AdViewHolder viewHolder, int position);
    }

    /**
     * Sets options on an adapter that is already built, so every option must be applied before
     * build() hands the adapter out.
     */
    public static class Builder {
        private NativeAdWrapAdapter adapter;

        public Builder(Activity activity, RecyclerView.Adapter adapter, int adLayoutRes) {

            this.adapter = new NativeAdWrapAdapter(adapter, activity, adLayoutRes);
        }

        public Builder withLayoutParams(RecyclerView.LayoutParams params) {
            adapter.adLayoutParams = params;
            return this;
        }

        public NativeAdWrapAdapter build() {
            return adapter;
        }

        public Builder keepImageView() {
            adapter.keepImageView = true;
            return this;
        }

        public Builder startOffset(int startOffset) {
            if (startOffset < 0) {
                throw new IllegalArgumentException("startOffset must >= 0");
            }
            adapter.startOffset = startOffset;
            return this;
        }

        public Builder topBanner() {
            adapter.isTopBanner = true;
            return this;
        }
    }

    /**
     * Order matters: the observer and fake ids exist before the merger's callbacks can read them,
     * and the ad load, which receives this adapter, starts only after every helper is set up.
     */
    private NativeAdWrapAdapter(RecyclerView.Adapter<VH> adapter, Activity activity, int adLayoutRes) {
        childAdapter = adapter;
        this.adLayoutRes = adLayoutRes;
        this.activity = activity;

        seed = new Random().nextLong();

        // The override below throws on false, so this adapter always reports stable ids; the ids
        // it returns come from mergedList.
        setHasStableIds(true); // always true since we do id merging os all the time returning stable ids

        adapter.registerAdapterDataObserver(new ChildDataObserver());

        if (!adapter.hasStableIds()) {
            createNonStableFakeIds();
        }

        // The callbacks read the adapter's fields at call time, so the merger sees the current
        // ads, vectors and flags on each merge instead of a snapshot.
        itemsMerger = new ItemsMerger(new ItemsMerger.Source() {
            @Override
            public boolean isAd(int position) {
                return injectedItems.get(position) != null;
            }

            @Override
            public int adCount() {
                return injectedItems.size();
            }

            @Override
            public long stableId(int position) {
                // Falls back to the fake id list when the child adapter cannot supply stable ids.
                return adapter.hasStableIds() ? adapter.getItemId(position) : nonStableFakeIds.get(position);
            }

            @Override
            public int adViewType(int index) {
                // Looks up by index into the map, unlike adViewTypeAt below, which looks up by
                // position key.
                return positionToViewTypeMap.valueAt(index);
            }

            @Override
            public int childCount() {
                return adapter.getItemCount();
            }

            @Override
            public int childViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public int injectedCountUpTo(int position) {
                return getTrimmedArrayValue(numberOfInjectedItemsUpToPosition, position);
            }

            @Override
            public int adViewTypeAt(int position) {
                return positionToViewTypeMap.get(position);
            }
        }, new ItemsMerger.DisplayPolicy() {
            @Override
            public boolean displayOnEmptyChildAdapter() {
                return displayInjectedViewsOnEmptyChildAdapter;
            }

            @Override
            public boolean displayOnLowerPosition() {
                return displayInjectedViewsOnLowerPosition;
            }

            @Override
            public boolean showAds() {
                return showAds;
            }
        });

        vectorCalculator = new VectorCalculator(new VectorCalculator.Callback() {
            @Override
            public boolean isAd(int position) {
                return injectedItems.get(position) != null;
            }

            @Override
            public int size() {
                return injectedItems.size();
            }

            @Override
            public int keyAt(int index) {
                return injectedItems.keyAt(index);
            }
        });

        mergedListDiffer = new MergedListDiffer();

        adManager = AdManager.from(activity);
        adManager.load(activity, this);
    }

    /**
     * Gives each current child item the id equal to its position; for 3 items the list becomes 0,
     * 1, 2 and the next id handed out on insert is 3.
     */
    private void createNonStableFakeIds() {
        if (nonStableFakeIds != null) {
            nonStableFakeIds.clear();
        } else {
            nonStableFakeIds = new ArrayList<>(childAdapter.getItemCount());
        }

        for (int i = 0; i < childAdapter.getItemCount(); i++) {
            nonStableFakeIds.add((long) i);
        }
        nextNonStableFakeId = nonStableFakeIds.size();
    }

    /**
     * extract value from array, clamping index to avoid IndexOutOfBounds
     *
     * @param array    the array to extract
     * @param position the position, possibly beyond the array's end
     * @return the value at the position, the last value if the position is beyond the end,
     * or 0 if the array is null or the position is negative
     */
    private int getTrimmedArrayValue(int[] array, int position) {
        if (array == null || position < 0) {
            return 0;
        }
        // We have to clamp
        return (array.length > position) ? array[position] : array[array.length - 1];
    }

    // rebuilds the merged list and hands old and new lists to the differ
    private void mergeItems() {
        // The old list is kept so the differ can compare it with the freshly merged one.
        List<MergedItem> currentList = mergedList;
        mergedList = itemsMerger.merge();

        mergedListDiffer.update(currentList, mergedList);
    }

    private void mergeItemsAndDispatchNotifications() {
        mergeItems();
        // DiffUtil compares the two lists held by the differ and sends the resulting inserts,
        // removals, moves and changes to this adapter's observers.
        DiffUtil.calculateDiff(mergedListDiffer).dispatchUpdatesTo(this);
    }

    /**
     * Must run after injectedItems changes and before merging, because the merger's
     * injectedCountUpTo reads numberOfInjectedItemsUpToPosition.
     */
    private void recalculateVectors() {
        toChildItemPositionTranslationVector = vectorCalculator.toChildVector();
        fromChildItemPositionTranslationVector = vectorCalculator.fromChildVector();
        numberOfInjectedItemsUpToPosition = vectorCalculator.injectedCountVector();
    }

    public int fromChildAdapterPosition(int itemChildPosition) {
        // Adds the offset stored for the child position; if the array holds 1 at child position 4
        // the result is 5. With ads hidden the position passes through unchanged.
        return showAds ? itemChildPosition + getTrimmedArrayValue(fromChildItemPositionTranslationVector, itemChildPosition) : itemChildPosition;
    }

    public RecyclerView.Adapter getAdapter() {
        return childAdapter;
    }

    @Override
    public int getItemCount() {
        return mergedList.size();
    }

    @Override
    public long getItemId(int position) {
        return mergedList.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        return mergedList.get(position).viewType;
    }

    public long getRandomSeed() {
        return seed;
    }

    /**
     * Replaces any earlier injection. Deferred when the child adapter has firstPosition items or
     * fewer: with firstPosition 3 and 3 child items, the call is saved and retried by
     * ChildDataObserver.
     */
    void injectAds(final List<AdInjectionModel.AdItem> items, final AdInjectionModel.AdConfig config) {
        if (items.isEmpty()) {
            return;
        }
        if (childAdapter.getItemCount() <= config.firstPosition) {
            pendingInjectRunnable = new Runnable() {
                @Override
                public void run() {
                    injectAds(items, config);
                }
            };
            return;
        }
        ads = items;
        this.config = config;
        injectedItems.clear();
        positionToViewTypeMap.clear();
        // Positions are compared with the child count, while ad rows are stored under keys that
        // the merged list uses.
        int position = config.firstPosition + startOffset;
        // A fresh Random from the fixed seed, so the gap sequence restarts the same way on every
        // call.
        Random random = new Random(seed);
        int i = 0;
        int lastPosition = 0;
        while (true) {
            if (position >= childAdapter.getItemCount()) {
                // step back to the last injected position
                position = lastPosition;
                break;
            }
            AdInjectionModel.AdItem adItem = items.get(i);
            injectedItems.put(position, adItem);
            positionToViewTypeMap.put(position, VIEW_TYPE_AD);
            // The gap to the next ad comes from scaling the seeded random draw between
            // config.minInterval and config.maxInterval.
            int nextPosition = position + AdIntentFactory.scale(random.nextDouble(), 0.0, 1.0, config.minInterval, config.maxInterval);
            int nextAd = i + 1;
            // After the last ad item, either wrap to the first one when repeat is set or stop, so
            // without repeat each item is placed at most once.
            if (nextAd >= items.size()) {
                if (!config.repeat) {
                    break;
                }
                nextAd = 0;
            }
            // Remembers the position just filled, so the overflow branch can return to it.
            lastPosition = position;
            position = nextPosition;
            i = nextAd;
        }

        // When evenCount is set, an odd number of placed ads loses the last one placed; position
        // holds that ad's key on both ways out of the loop.
        if (evenCount && injectedItems.size() % 2 != 0) {
            injectedItems.remove(position);
            positionToViewTypeMap.removeAt(positionToViewTypeMap.indexOfKey(position));
        }

        recalculateVectors();
        mergeItemsAndDispatchNotifications();
    }

    /**
     * Reports whether an ad is available and, if so, starts another load that receives this
     * adapter.
     */
    public boolean insertAdIfAvailable() {
        boolean adAvailable = AdManager.isAdAvailable();
        if (adAvailable) {
            adManager.load(activity, this);
        }
        return adAvailable;
    }

    /**
     * Scans the ad keys linearly, so the cost grows with the number of placed ads; always false
     * while ads are hidden.
     */
    public boolean isAd(int position) {
        if (showAds) {
            for (int i=0; i<injectedItems.size(); ++i) {
                if (injectedItems.keyAt(i) == position) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isShowAds() {
        return showAds;
    }

    void notifyAdChange(String adId) {
        if (showAds && recyclerView != null) {
            AdLogger.log("notifyAdChange " + adId);
            // Defaults cover the whole list; a LinearLayoutManager narrows them to the visible
            // rows plus one on each side, clamped to 0 and the last index.
            int firstCheck = 0, lastCheck = getItemCount() - 1;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                firstCheck = linearLayoutManager.findFirstVisibleItemPosition() - 1;
                lastCheck = linearLayoutManager.findLastVisibleItemPosition() + 1;
                firstCheck = Math.max(0, firstCheck);
                lastCheck = Math.min(getItemCount() - 1, lastCheck);
            }
            // Every ad row showing the given ad id is refreshed, since the same ad may be placed
            // more than once when repeat is set.
            for (int i=0; i<injectedItems.size(); ++i) {
                if (injectedItems.valueAt(i).adId.equals(adId)) {
                    notifyChanged(injectedItems.keyAt(i), firstCheck, lastCheck);
                    AdLogger.log("notifyItemChanged " + adId + " " + injectedItems.keyAt(i));
                }
            }

            // A pending ad with this id is written into its slot, refreshed, and then cleared so
            // it is applied only once.
            if (pendingNextApp != null && pendingNextApp.second.adId.equals(adId)) {
                AdLogger.log("pendingNextApp set " + pendingNextApp.first);
                injectedItems.put(pendingNextApp.first, pendingNextApp.second);
                notifyChanged(pendingNextApp.first, firstCheck, lastCheck);
                pendingNextApp = null;
            }
        }
    }

    void notifyChanged(int pos, int first, int last) {
        notifyItemChanged(pos);
    }

    /**
     * Applies a waiting pending ad, if any, without checking its ad id.
     */
    void notifyPendingUpdate() {
        if (pendingNextApp != null) {
            AdLogger.log("notifyPendingUpdate " + pendingNextApp.second.title);
            injectedItems.put(pendingNextApp.first, pendingNextApp.second);
            notifyItemChanged(pendingNextApp.first);
            pendingNextApp = null;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Vectors are recalculated before merging because the merger reads them.
        if (!initializedOnRecyclerViewAttach) {
            // align vectors of ads
            recalculateVectors();
            // sets up the merged arrayList
            mergedList = itemsMerger.merge();
            initializedOnRecyclerViewAttach = true;
        }

        // The child adapter is told about the attach as well, after this adapter has stored the
        // RecyclerView.
        childAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // Child rows get the payload bind at their translated child position; ad rows ignore
        // payloads and use the full bind.
        if (!mergedList.get(position).isAd) {
            childAdapter.onBindViewHolder(holder, toChildAdapterPosition(position), payloads);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            // Created once and reused for later ad rows.
            if (adLayoutInflater == null) {
                if (keepImageView) {
                    adLayoutInflater = LayoutInflater.from(parent.getContext());
                } else {
                    // The cloned inflater installs a factory that swaps an ImageView whose id is
                    // native_ad_image for an AdImageView; returning null for every other tag
                    // leaves their creation to the normal inflation.
                    adLayoutInflater = LayoutInflater.from(parent.getContext()).cloneInContext(parent.getContext());
                    adLayoutInflater.setFactory2(new LayoutInflater.Factory2() {
                        @Override
                        public View onCreateView(String name, Context context, AttributeSet attrs) {
                            return null;
                        }

                        @Override
                        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                            if (ImageView.class.getSimpleName().equals(name)) {
                                TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.id});
                                // -1 is returned when the tag declares no id, which never matches
                                // native_ad_image.
                                int viewId = typedArray.getResourceId(0, -1);
                                typedArray.recycle();
                                if (viewId == R$id.native_ad_image) {
                                    return new AdImageView(context, attrs);
                                }
                            }
                            return null;
                        }
                    });
                }
            }
            View adView = adLayoutInflater.inflate(adLayoutRes, parent, false);
            if (adLayoutParams != null) {
                // The given parameters are wrapped in LinearLayout.LayoutParams before being set
                // on the ad view.
                adView.setLayoutParams(new LinearLayout.LayoutParams(adLayoutParams));
            }
            return (VH)new AdViewHolder(adView);
        } else {
            return childAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
        childAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(VH holder) {
        // Lifecycle callbacks for child rows go to the child adapter; ad rows fall back to the
        // default handling.
        if (!(holder instanceof AdViewHolder)) {
            return childAdapter.onFailedToRecycleView(holder);
        } else {
            return super.onFailedToRecycleView(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        if (!(holder instanceof AdViewHolder)) {
            childAdapter.onViewAttachedToWindow(holder);
        } else {
            super.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        if (!(holder instanceof AdViewHolder)) {
            childAdapter.onViewDetachedFromWindow(holder);
        } else {
            super.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(VH holder) {
        if (!(holder instanceof AdViewHolder)) {
            childAdapter.onViewRecycled(holder);
        } else {
            super.onViewRecycled(holder);
        }
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Passing true is accepted and does nothing.
        if (!hasStableIds) {
            throw new RuntimeException("RecyclerViewInjectorAdapter has always stable ids and it can't be changed");
        }
    }

    public void setShowAds(boolean showAds) {
        // Toggling only when the value changes avoids a needless merge and diff; the
        // position-translation methods return positions unchanged while ads are hidden.
        if (this.showAds != showAds) {
            this.showAds = showAds;
            mergeItemsAndDispatchNotifications();
        }
    }

    public int toChildAdapterPosition(int adapterPosition) {
        // Subtracts the number of ad rows counted for the merged position; if the array holds 2 at
        // position 7 the child position is 5.
        return showAds ? adapterPosition - getTrimmedArrayValue(toChildItemPositionTranslationVector, adapterPosition) : adapterPosition;
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!mergedList.get(position).isAd) {
            childAdapter.onBindViewHolder(holder, toChildAdapterPosition(position));
        } else {
            AdViewHolder adViewHolder = (AdViewHolder)holder;
            // A listener returning true takes over the bind; otherwise the ad item stored for this
            // position is bound by the holder itself.
            if (onBindAdViewHolderListener == null || !onBindAdViewHolderListener.onBindAdViewHolder(adViewHolder, position)) {
                adViewHolder.bind(NativeAdWrapAdapter.this, injectedItems.get(position), adManager, isTopBanner);
            }
        }
    }

    /**
     * Relays child adapter changes into this adapter: it keeps the fake id list in step, rebuilds
     * mergedList and, on a change or insert, retries ad injection.
     */
    private class ChildDataObserver extends RecyclerView.AdapterDataObserver {

        private void injectPendingAds() {
            // The field is cleared before running because the call may go back into injectAds,
            // which can save a new deferred call.
            if (pendingInjectRunnable != null) {
                Runnable pending = pendingInjectRunnable;
                pendingInjectRunnable = null;
                pending.run();
            } else if (ads != null) {
                injectAds(ads, config);
            }
        }

        @Override
        public void onChanged() {
            if (childAdapter.hasStableIds()) {
                // every time the adapter has reported data set changed
                // we have to rebuild list for merging
                mergeItemsAndDispatchNotifications();
            } else {
                // Regenerated fake ids do not match the old ones, so the change is sent as a full
                // refresh instead of a diff.
                createNonStableFakeIds();
                mergedList = itemsMerger.merge();
                notifyDataSetChanged();
            }
            injectPendingAds();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            // remerge items updating state
            mergeItems();
            // Each changed child row is mapped to its merged position one by one, since ad rows
            // may sit inside the changed range.
            for (int i = 0; i < itemCount; i++) {
                notifyItemChanged(fromChildAdapterPosition(positionStart + i), payload);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mergeItems();
            for (int i = 0; i < itemCount; i++) {
                notifyItemChanged(fromChildAdapterPosition(positionStart + i));
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // need to create a fake stable ids strategy for the inserted items
            if (!childAdapter.hasStableIds()) {
                // generate ids
                for (int i = 0; i < itemCount; i++) {
                    // Each new id is one never handed out before, so it does not collide with the
                    // ids 0..n-1 set by createNonStableFakeIds nor with earlier inserted ones.
                    nonStableFakeIds.add(positionStart, nextNonStableFakeId++);
                }
            }
            mergeItemsAndDispatchNotifications();
            injectPendingAds();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (!childAdapter.hasStableIds()) {
                // Only single-item moves are handled when the child lacks stable ids; the fake id
                // moves with its item.
                if (itemCount > 1) {
                    throw new RuntimeException("RecyclerView supports moving only one item");
                }
                Long fakeId = nonStableFakeIds.remove(fromPosition);
                nonStableFakeIds.add(toPosition, fakeId);
            }

            mergeItemsAndDispatchNotifications();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (!childAdapter.hasStableIds()) {
                // Removing at positionStart repeatedly takes out the consecutive entries that
                // follow it, one per removed item.
                for (int i = 0; i < itemCount; i++) {
                    // remove the same item from the list
                    nonStableFakeIds.remove(positionStart);
                }
            }

            mergeItemsAndDispatchNotifications();
        }
    }
}
