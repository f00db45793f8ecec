package com.f518.ixtafen.crossstitch40.data.entity;

/**
 * A picture book of the catalogue (table t_subject). NUMBER is its key in the content files and
 * in the localised titles; STATE holds the bits below; PROGRESS has one bit per finished (or
 * removed) picture, by the picture's index.
 */
public class Subject {
    /** Shown from the install on (set with VIEWED when showAfter is 0). */
    public static final int RELEASED = 0x1;
    /** From the content files. */
    public static final int CONTENT = 0x2;
    /** Bought with coins or given. */
    public static final int UNLOCKED = 0x4;
    /** Its pictures cost its price; without this bit, or at price 0, it is open. */
    public static final int PRICED = 0x8;
    /** Its banner start day was set the first time it was shown. */
    public static final int INITIALIZED = 0x10;
    /**
     * The bits from here to SPECIAL_FREE_USED are read only through has(); only VIEWED and the
     * free-offer pairs have setters or resets here.
     */
    public static final int THEME = 0x20;
    public static final int THEME_UNLOCKED = 0x40;
    /** The reward for finishing it was paid. */
    public static final int REWARDED = 0x80;
    public static final int FOLLOW = 0x100;
    public static final int FOLLOW_UNLOCKED = 0x200;
    /** Taken down by the content server. */
    public static final int ILLEGAL = 0x400;
    public static final int VIEWED = 0x800;
    public static final int DAILY_FREE = 0x1000;
    public static final int DAILY_FREE_USED = 0x2000;
    public static final int SPECIAL_FREE = 0x4000;
    public static final int SPECIAL_FREE_USED = 0x8000;

    private Long id;
    private int number;
    private int state;
    private int price;
    private long categoryId;
    private int btnColor;
    private int showAfter;
    private int count;
    private String coverUri = "";
    private String bannerUri = "";
    private String coverPath;
    private String bannerPath;
    private String topPath;
    private String recentFill;
    private long unlockTime;
    private long progress;
    private String uuid;

    public Subject() {
    }

    public Subject(Long id, int number, int state, int price, long categoryId, int btnColor, int showAfter, int count,
                   String coverUri, String bannerUri, String coverPath, String bannerPath, String topPath,
                   String recentFill, long unlockTime, long progress, String uuid) {
        this.id = id;
        this.number = number;
        this.state = state;
        this.price = price;
        this.categoryId = categoryId;
        this.btnColor = btnColor;
        this.showAfter = showAfter;
        this.count = count;
        this.coverUri = coverUri;
        this.bannerUri = bannerUri;
        this.coverPath = coverPath;
        this.bannerPath = bannerPath;
        this.topPath = topPath;
        this.recentFill = recentFill;
        this.unlockTime = unlockTime;
        this.progress = progress;
        this.uuid = uuid;
    }

    private boolean has(int bits) {
        // True when any one of the given bits is set, not all of them; isOwned depends on this.
        return (state & bits) != 0;
    }

    public boolean isTheme() {
        return has(THEME);
    }

    public boolean isFollow() {
        return has(FOLLOW);
    }

    /** Open without paying: bought or given, free today, or not for sale. */
    public boolean isUnlocked() {
        // PRICED at price 0 or below still counts as unlocked, and so does any free offer not used
        // yet.
        return isOwned() || !has(PRICED) || price <= 0 || isFree();
    }

    /** Bought with coins or given: the subjects the Owned list holds. */
    public boolean isOwned() {
        // Any one of the three unlocked bits makes the subject owned.
        return has(UNLOCKED | THEME_UNLOCKED | FOLLOW_UNLOCKED);
    }

    public boolean isBought() {
        return isOwned();
    }

    public boolean isPurchased() {
        return isOwned();
    }

    public boolean isPaid() {
        return isOwned();
    }

    /** For sale and not owned. */
    public boolean isLocked() {
        // Not the inverse of isUnlocked: this ignores the free offers. A priced, unowned subject
        // with an unused daily offer reports both isUnlocked() and isLocked() as true.
        return has(PRICED) && price > 0 && !isOwned();
    }

    public void unlock() {
        state |= UNLOCKED;
    }

    /** The daily or the special free offer holds and is not used yet. */
    public boolean isFree() {
        // && binds tighter than ||, so each offer is paired only with its own used bit.
        return isDailyFree() && !isDailyFreeUsed() || isSpecialFree() && !isSpecialFreeUsed();
    }

    public boolean isDailyFree() {
        return has(DAILY_FREE);
    }

    public boolean isDailyFreeUsed() {
        return has(DAILY_FREE_USED);
    }

    public void resetDailyFree() {
        // Clears the offer and its used mark together, so isFree stays false until DAILY_FREE is
        // set again.
        state &= ~(DAILY_FREE | DAILY_FREE_USED);
    }

    public boolean isSpecialFree() {
        return has(SPECIAL_FREE);
    }

    public boolean isSpecialFreeUsed() {
        return has(SPECIAL_FREE_USED);
    }

    public void resetSpecialFree() {
        state &= ~(SPECIAL_FREE | SPECIAL_FREE_USED);
    }

    public boolean isViewed() {
        return has(VIEWED);
    }

    public void markViewed() {
        state |= VIEWED;
    }

    public boolean isInitialized() {
        return has(INITIALIZED);
    }

    public void initialize() {
        state |= INITIALIZED;
    }

    public boolean isRewarded() {
        return has(REWARDED);
    }

    public void markRewarded() {
        state |= REWARDED;
    }

    public boolean isIllegal() {
        return has(ILLEGAL);
    }

    /** Marks a subject of the content files (the base bits every imported subject has). */
    public void updateStatus() {
        // Only adds bits and never clears an owned or theme bit that is already set.
        state |= CONTENT | PRICED;
    }

    /** A subject with an unlock time stays unlocked whatever the content files say. */
    public void normalizeFlags() {
        // Only sets; an unlock time of 0 leaves UNLOCKED as it is rather than clearing it.
        if (unlockTime != 0) state |= UNLOCKED;
    }

    private long pictureMask() {
        // Count 3 gives 0b111, which is 7. The 64 guard is needed because Java uses only the low
        // six bits of a long shift, so 1L << 64 is 1 and the mask would come out as 0.
        return count >= 64 ? -1L : (1L << count) - 1;
    }

    /** Every picture finished (or removed). */
    public boolean isCompleted() {
        // A subject with count 0 is never complete, even though an empty mask would otherwise
        // match.
        return count > 0 && (progress & pictureMask()) == pictureMask();
    }

    /** The share of pictures finished, 0 to 1. */
    public float getProgressRate() {
        // Bits at or above count are ignored. For example, count 4 with progress 0b1011 gives 3 /
        // 4, which is 0.75.
        return count <= 0 ? 0f : Long.bitCount(progress & pictureMask()) / (float) count;
    }

    /** Records the done fraction of the picture at index; only a whole picture counts. */
    public void updateProgress(int index, float fraction) {
        // Index must be 0 to 63, because a shift of 64 lands on bit 0. Any fraction below 1 clears
        // the bit, including the bit markRemoved set.
        if (fraction >= 1f) progress |= 1L << index;
        else progress &= ~(1L << index);
    }

    /** A removed picture does not hold the subject back from being complete. */
    public void markRemoved(int index) {
        // Sets the same bit a finished picture sets, so the two cannot be told apart afterwards.
        progress |= 1L << index;
    }

    public void unmarkRemoved(int index) {
        // Also clears the bit if the picture was in fact finished.
        progress &= ~(1L << index);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public int getBtnColor() {
        return btnColor;
    }

    public void setBtnColor(int btnColor) {
        this.btnColor = btnColor;
    }

    public int getShowAfter() {
        return showAfter;
    }

    /** The day since install it shows from, which the "New" tag compares. */
    public int getSortOffset() {
        // The same value as getShowAfter.
        return showAfter;
    }

    public void setShowAfter(int showAfter) {
        this.showAfter = showAfter;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public String getBannerUri() {
        return bannerUri;
    }

    public void setBannerUri(String bannerUri) {
        this.bannerUri = bannerUri;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getBannerPath() {
        return bannerPath;
    }

    public void setBannerPath(String bannerPath) {
        this.bannerPath = bannerPath;
    }

    public String getTopPath() {
        return topPath;
    }

    public void setTopPath(String topPath) {
        this.topPath = topPath;
    }

    public String getRecentFill() {
        return recentFill;
    }

    public void setRecentFill(String recentFill) {
        this.recentFill = recentFill;
    }

    public long getUnlockTime() {
        return unlockTime;
    }

    public void setUnlockTime(long unlockTime) {
        this.unlockTime = unlockTime;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
