package com.f518.ixtafen.crossstitch40.data.entity;

/**
 * A category of subjects (table t_category). NUMBER is its key in the content files and in the
 * localised titles; POS its place in the order ("c_order"). STATE: bit 0 hides it, bits 1-2 count
 * the finish milestones reached.
 */
public class Category {
    /**
     * Bit 0. Bits 1-2 hold the milestone count and are left alone here.
     */
    public static final int HIDDEN = 0x1;

    private Long id;
    private int number;
    private int state;
    /**
     * Empty for a new category, but the full constructor can set it to null.
     */
    private String iconUri = "";
    private String iconPath;
    private int pos;
    private int version;

    public Category() {
    }

    public Category(Long id, int number, int state, String iconUri, String iconPath, int pos, int version) {
        this.id = id;
        this.number = number;
        this.state = state;
        this.iconUri = iconUri;
        this.iconPath = iconPath;
        this.pos = pos;
        this.version = version;
    }

    public boolean isHidden() {
        // Only bit 0 counts, so milestone bits never hide a category.
        return (state & HIDDEN) != 0;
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

    public String getIconUri() {
        return iconUri;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
