package com.f518.ixtafen.crossstitch40.data.entity;

/**
 * One pattern of a subject, or an imported photo (table t_picture). NUMBER is the subject's
 * number times 1000 plus the page; POS is the page index from 0; ROWS and COLUMNS are its height
 * and width in cells; pixels_uri names the pattern PNG (an asset or a download), src_uri its
 * preview; pixels_bitmap is the local copy of the pattern. STATE holds the bits below.
 */
public class Picture {
    /** Its pattern is downloaded from the content server. */
    public static final int DOWNLOADED = 0x1;
    /** Its pattern ships as an asset. */
    public static final int BUILT_IN = 0x2;
    /** Open without buying its subject (a trial page, or the subject bought). */
    public static final int UNLOCKED = 0x4;
    /** Taken out of its subject by the content files. */
    public static final int REMOVED = 0x8;
    /** Made from the player's photo. */
    public static final int IMPORTED = 0x10;

    private Long id;
    private int state;
    private String pixelsBitmap;
    private String srcBitmap;
    /**
     * Only the no-argument constructor starts both URIs empty rather than null; the full
     * constructor stores whatever it is given, null included.
     */
    private String pixelsUri = "";
    private String srcUri = "";
    private long subjectId;
    private int rows;
    private int columns;
    private String recentFill;
    private int recentProgress;
    private Long recentWorkId;
    private int pos;
    private int number;
    private long shareWidgetFlag;

    public Picture() {
    }

    public Picture(Long id, int state, String pixelsBitmap, String srcBitmap, String pixelsUri, String srcUri,
                   long subjectId, int rows, int columns, String recentFill, int recentProgress, Long recentWorkId,
                   int pos, int number, long shareWidgetFlag) {
        this.id = id;
        this.state = state;
        this.pixelsBitmap = pixelsBitmap;
        this.srcBitmap = srcBitmap;
        this.pixelsUri = pixelsUri;
        this.srcUri = srcUri;
        this.subjectId = subjectId;
        this.rows = rows;
        this.columns = columns;
        this.recentFill = recentFill;
        this.recentProgress = recentProgress;
        this.recentWorkId = recentWorkId;
        this.pos = pos;
        this.number = number;
        this.shareWidgetFlag = shareWidgetFlag;
    }

    /**
     * Reads only the BUILT_IN bit; DOWNLOADED is a separate bit, and nothing here keeps the two
     * apart.
     */
    public boolean isBuiltIn() {
        return (state & BUILT_IN) != 0;
    }

    public boolean isUnlocked() {
        return (state & UNLOCKED) != 0;
    }

    /** Open without buying its subject. */
    public boolean isFree() {
        // The same test as isUnlocked: it reads only this picture's UNLOCKED bit, not whether its
        // subject is owned.
        return isUnlocked();
    }

    public void unlock() {
        // Only sets the bit; no method here clears UNLOCKED except setState, which replaces every
        // bit.
        state |= UNLOCKED;
    }

    public boolean isRemoved() {
        return (state & REMOVED) != 0;
    }

    public void setRemoved(boolean removed) {
        // Touches only REMOVED; every other bit of state is kept.
        state = removed ? state | REMOVED : state & ~REMOVED;
    }

    public boolean isImported() {
        return (state & IMPORTED) != 0;
    }

    /** The reward for sharing it was paid. */
    public boolean isShareRewarded() {
        // Any non-zero value counts, so a stored 2 or -1 reads as paid as well as the 1 that
        // markShareRewarded writes.
        return shareWidgetFlag != 0;
    }

    public void markShareRewarded() {
        shareWidgetFlag = 1;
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

    public void setState(int state) {
        // Replaces all bits at once, so a caller must carry over UNLOCKED, REMOVED and the rest
        // itself.
        this.state = state;
    }

    public String getPixelsBitmap() {
        return pixelsBitmap;
    }

    public void setPixelsBitmap(String pixelsBitmap) {
        this.pixelsBitmap = pixelsBitmap;
    }

    public String getSrcBitmap() {
        return srcBitmap;
    }

    public void setSrcBitmap(String srcBitmap) {
        this.srcBitmap = srcBitmap;
    }

    public String getPixelsUri() {
        return pixelsUri;
    }

    public void setPixelsUri(String pixelsUri) {
        this.pixelsUri = pixelsUri;
    }

    public String getSrcUri() {
        return srcUri;
    }

    public void setSrcUri(String srcUri) {
        this.srcUri = srcUri;
    }

    public long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public String getRecentFill() {
        return recentFill;
    }

    public void setRecentFill(String recentFill) {
        this.recentFill = recentFill;
    }

    public int getRecentProgress() {
        return recentProgress;
    }

    public void setRecentProgress(int recentProgress) {
        this.recentProgress = recentProgress;
    }

    public Long getRecentWorkId() {
        return recentWorkId;
    }

    public void setRecentWorkId(Long recentWorkId) {
        this.recentWorkId = recentWorkId;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Not checked here against subjectId and pos; for example, subject number 12 with page 3 gives
     * 12003.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    public long getShareWidgetFlag() {
        return shareWidgetFlag;
    }

    public void setShareWidgetFlag(long shareWidgetFlag) {
        this.shareWidgetFlag = shareWidgetFlag;
    }
}
