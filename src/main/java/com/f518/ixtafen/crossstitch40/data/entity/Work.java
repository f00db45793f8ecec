package com.f518.ixtafen.crossstitch40.data.entity;

/**
 * A saved game of one picture (table t_work): its size in cells, the cells left, the fill preview
 * PNG, and its board in t_data (dataId). STATE holds the bits below; 16, 32, 64 and 128 are the
 * package rewards taken and 256 unlocks the locked frames and wallpapers (hasFlag/addFlag).
 */
public class Work {
    public static final int COMPLETED = 0x1;
    /** Saved again after it was created. */
    public static final int CHANGED = 0x2;
    /** Must be unlocked before the gallery opens it. */
    public static final int LOCKED = 0x4;
    /**
     * DELETED sits on 0x200, just above the 256 (0x100) bit that unlocks frames and wallpapers.
     */
    public static final int DELETED = 0x200;

    private Long id;
    private long picId;
    private Long dataId;
    private int width;
    private int height;
    private int remainNum;
    private String fillBitmap;
    private long createTime;
    private long updateTime;
    private int state;
    private int number;
    private String uuid;

    public Work() {
    }

    public Work(Long id, long picId, Long dataId, int width, int height, int remainNum, String fillBitmap,
                long createTime, long updateTime, int state, int number, String uuid) {
        this.id = id;
        this.picId = picId;
        this.dataId = dataId;
        this.width = width;
        this.height = height;
        this.remainNum = remainNum;
        this.fillBitmap = fillBitmap;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.state = state;
        this.number = number;
        this.uuid = uuid;
    }

    public boolean hasFlag(int flag) {
        // Requires every bit of flag, so a mask such as 16 | 32 is true only when both rewards are
        // taken. A flag of 0 is always true.
        return (state & flag) == flag;
    }

    public void addFlag(int flag) {
        // Only sets bits. Apart from setState, only clearProgress removes one, and only COMPLETED.
        state |= flag;
    }

    public boolean isCompleted() {
        return hasFlag(COMPLETED);
    }

    public void markCompleted() {
        addFlag(COMPLETED);
    }

    public void markChanged() {
        addFlag(CHANGED);
    }

    /** Not 0 while the work must be unlocked first. */
    public int getLockState() {
        // Returns 4 or 0, not a boolean.
        return state & LOCKED;
    }

    public boolean isDeleted() {
        return hasFlag(DELETED);
    }

    /** Starts the work over, as a work with no saved board (size 0) is read. */
    public void clearProgress() {
        // Keeps dataId, fillBitmap, the times and every state bit other than COMPLETED, such as
        // LOCKED, CHANGED and the rewards taken.
        width = 0;
        height = 0;
        remainNum = 0;
        state &= ~COMPLETED;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getPicId() {
        return picId;
    }

    public void setPicId(long picId) {
        this.picId = picId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public void setRemainNum(int remainNum) {
        this.remainNum = remainNum;
    }

    public String getFillBitmap() {
        return fillBitmap;
    }

    public void setFillBitmap(String fillBitmap) {
        this.fillBitmap = fillBitmap;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
