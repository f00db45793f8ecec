/*
 * Image view that reports impressions and clicks of the ad item it shows to a callback. Attaching
 * to a window reports a show, but only if more than a second has passed since the last one it
 * reported. notifyClick reports a click once and then stays silent until the view is detached,
 * which re-arms it. Both reports do nothing while no callback is set.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AdImageView extends AppCompatImageView {

    private AdInjectionModel.AdItem promptApp;
    private Callback callback;
    private long lastShowTime;
    /**
     * Cleared after the first reported click and set again in onDetachedFromWindow, so a view
     * reports at most one click per attachment.
     */
    private boolean notifyClick = true;

    public AdImageView(Context context) {
        super(context);
    }

    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPromptApp(AdInjectionModel.AdItem promptApp) {
        this.promptApp = promptApp;
    }

    public void notifyClick() {
        if (this.notifyClick && callback != null) {
            this.notifyClick = false;
            callback.onAdClicked(promptApp);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The show time only advances when a show is reported. Example: last show at 4500 ms and
        // attach at 5000 ms gives 500, which is not over 1000, so nothing is reported; attaching
        // at 5600 ms gives 1100, so it is.
        if (callback != null && SystemClock.elapsedRealtime() - lastShowTime > SHOW_INTERVAL_THRESHOLD) {
            lastShowTime = SystemClock.elapsedRealtime();
            callback.onAdShown(promptApp);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.notifyClick = true;
    }

    private static final long SHOW_INTERVAL_THRESHOLD = 1000;

    interface Callback {
        void onAdShown(AdInjectionModel.AdItem promptApp);
        void onAdClicked(AdInjectionModel.AdItem promptApp);
    }

}
