/*
 * Holds one player's record as plain fields with paired getters and setters. No setter checks,
 * clamps or flags its value, so negative counts or null strings are stored as given. markUpdated
 * only adds the CHANGED bit and never clears it, so taking the bit off again goes through
 * setState. A count and its *_change partner are separate fields that no method here links, so a
 * caller that changes one must change the other itself.
 */
package com.f518.ixtafen.crossstitch40.data.entity;

/**
 * The player (table t_user), kept through render.UserManager: COINS the coins shown in the game,
 * SHIELDS, CLEARS (revise), BOMBS, BUCKETS (tickets), IMPORTS (bonus) and TIPS the items, each
 * *_change its running total; create_date the install day; STATE bit 0 marks a change not synced
 * yet.
 */
public class User {
    /**
     * CHANGED is bit 0 of state, and markUpdated leaves every other bit of state as it was.
     */
    public static final int CHANGED = 0x1;

    /**
     * id is a Long and may be null, unlike the int counters, which default to 0.
     */
    private Long id;
    private int state;
    private int coins;
    private int shields;
    private int buckets;
    private int imports;
    private int clears;
    private int tips;
    private int bombs;
    /**
     * Setting coins does not touch coinsChange, and the same holds for each other item, so the two
     * values can disagree unless the caller updates both.
     */
    private int coinsChange;
    private int shieldsChange;
    private int bucketsChange;
    private int importsChange;
    private int clearsChange;
    private int tipsChange;
    private int bombsChange;
    private String uuid;
    private String photoUri;
    private String photoPath;
    private String displayName;
    /**
     * Two separate sync stamps, each changed only through its own setter; nothing here compares or
     * orders them.
     */
    private long lastSyncTime;
    private long lastWorksSyncTime;
    private String inviteLink;
    private int createDate;

    /**
     * Leaves id, uuid, photoUri, photoPath, displayName and inviteLink null and every number at 0,
     * so state starts with CHANGED unset.
     */
    public User() {
    }

    /**
     * Takes 24 values in field order: id, state, then coins, shields, buckets, imports, clears,
     * tips, bombs, then their seven *_change values in the same order, then the strings, the two
     * sync times and createDate. Because so many int arguments sit side by side, swapping two of
     * them still compiles, so call sites must keep this exact order.
     */
    public User(Long id, int state, int coins, int shields, int buckets, int imports, int clears, int tips, int bombs, int coinsChange, int shieldsChange, int bucketsChange, int importsChange, int clearsChange, int tipsChange, int bombsChange, String uuid, String photoUri, String photoPath, String displayName, long lastSyncTime, long lastWorksSyncTime, String inviteLink, int createDate) {
        this.id = id;
        this.state = state;
        this.coins = coins;
        this.shields = shields;
        this.buckets = buckets;
        this.imports = imports;
        this.clears = clears;
        this.tips = tips;
        this.bombs = bombs;
        this.coinsChange = coinsChange;
        this.shieldsChange = shieldsChange;
        this.bucketsChange = bucketsChange;
        this.importsChange = importsChange;
        this.clearsChange = clearsChange;
        this.tipsChange = tipsChange;
        this.bombsChange = bombsChange;
        this.uuid = uuid;
        this.photoUri = photoUri;
        this.photoPath = photoPath;
        this.displayName = displayName;
        this.lastSyncTime = lastSyncTime;
        this.lastWorksSyncTime = lastWorksSyncTime;
        this.inviteLink = inviteLink;
        this.createDate = createDate;
    }

    /**
     * ORs in CHANGED, so calling it twice has the same effect as calling it once; for example,
     * state 6 (binary 110) becomes 7 (binary 111).
     */
    public void markUpdated() {
        state |= CHANGED;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    /**
     * Replaces every bit at once, CHANGED included, so this is how the CHANGED bit is cleared
     * after a sync.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getCoins() {
        return coins;
    }

    /**
     * Does not call markUpdated, so a change made only through setters is not flagged unless the
     * caller marks it too.
     */
    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getShields() {
        return shields;
    }

    public void setShields(int shields) {
        this.shields = shields;
    }

    public int getBuckets() {
        return buckets;
    }

    public void setBuckets(int buckets) {
        this.buckets = buckets;
    }

    public int getImports() {
        return imports;
    }

    public void setImports(int imports) {
        this.imports = imports;
    }

    public int getClears() {
        return clears;
    }

    public void setClears(int clears) {
        this.clears = clears;
    }

    public int getTips() {
        return tips;
    }

    public void setTips(int tips) {
        this.tips = tips;
    }

    public int getBombs() {
        return bombs;
    }

    public void setBombs(int bombs) {
        this.bombs = bombs;
    }

    public int getCoinsChange() {
        return coinsChange;
    }

    public void setCoinsChange(int coinsChange) {
        this.coinsChange = coinsChange;
    }

    public int getShieldsChange() {
        return shieldsChange;
    }

    public void setShieldsChange(int shieldsChange) {
        this.shieldsChange = shieldsChange;
    }

    public int getBucketsChange() {
        return bucketsChange;
    }

    public void setBucketsChange(int bucketsChange) {
        this.bucketsChange = bucketsChange;
    }

    public int getImportsChange() {
        return importsChange;
    }

    public void setImportsChange(int importsChange) {
        this.importsChange = importsChange;
    }

    public int getClearsChange() {
        return clearsChange;
    }

    public void setClearsChange(int clearsChange) {
        this.clearsChange = clearsChange;
    }

    public int getTipsChange() {
        return tipsChange;
    }

    public void setTipsChange(int tipsChange) {
        this.tipsChange = tipsChange;
    }

    public int getBombsChange() {
        return bombsChange;
    }

    public void setBombsChange(int bombsChange) {
        this.bombsChange = bombsChange;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public long getLastWorksSyncTime() {
        return lastWorksSyncTime;
    }

    public void setLastWorksSyncTime(long lastWorksSyncTime) {
        this.lastWorksSyncTime = lastWorksSyncTime;
    }

    public String getInviteLink() {
        return inviteLink;
    }

    public void setInviteLink(String inviteLink) {
        this.inviteLink = inviteLink;
    }

    public int getCreateDate() {
        return createDate;
    }

    public void setCreateDate(int createDate) {
        this.createDate = createDate;
    }
}
