package com.f518.ixtafen.crossstitch40.data.entity;

/**
 * Featured themes for a window of days (table t_chosen): THEMES is a comma-joined list of subject
 * numbers shown from day START to day END. The default row spans -1 to Integer.MAX_VALUE.
 */
public class Chosen {
    private Long id;
    /**
     * START and END are both inclusive, as getBannerSubjects reads them.
     */
    private int start;
    private int end;
    /**
     * May be null. getBannerSubjects then treats it as an empty list.
     */
    private String themes;

    public Chosen() {
    }

    public Chosen(Long id, int start, int end, String themes) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.themes = themes;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getThemes() {
        return themes;
    }

    public void setThemes(String themes) {
        this.themes = themes;
    }
}
