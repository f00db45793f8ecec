package com.f518.ixtafen.crossstitch40.listener;

/**
 * One segment of the game screen's progress bar. A Java interface so that Kotlin callers may write
 * {@code visibility} as a property and a View subclass implements it with View's own methods.
 */
public interface GameProgressInterface {
    void setLeftOffset(float offset);

    void setRightOffset(float offset);

    /** From 0 (empty) to 1 (full). */
    void setProgress(float progress);

    int getVisibility();

    void setVisibility(int visibility);
}
