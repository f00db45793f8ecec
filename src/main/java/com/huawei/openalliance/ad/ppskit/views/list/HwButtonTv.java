/*
 * A button that reacts to D-pad focus by tracking view focus and window focus separately, and
 * counting itself active only while both hold. Each flip of that combined state shows or hides a
 * focus outline, moves elevation to the stored focused value or to 0 when elevation handling is
 * on, and can play a focus-in or focus-out animator. When gradient animation is on and a
 * background tint exists, the background is wrapped in a gradient drawable and a text color
 * updater joins the same animator manager. That updater also makes elevation wait until the focus
 * animation ends.
 */
package com.huawei.openalliance.ad.ppskit.views.list;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.openalliance.ad.ppskit.GradientBackgroundDrawable;
import com.huawei.openalliance.ad.ppskit.views.list.anim.FocusAnimUtil;
import com.huawei.openalliance.ad.ppskit.views.list.anim.FocusAnimatorFactory;
import com.huawei.openalliance.ad.ppskit.views.list.anim.FocusPathDrawer;
import com.huawei.openalliance.ad.ppskit.views.list.anim.HwGradientAnimatorMgr;
import com.huawei.openalliance.ad.ppskit.views.list.anim.TextColorUpdater;
import com.huawei.openalliance.adscore.R;

public class HwButtonTv extends HwButton {
    private boolean initialized = false;
    /**
     * One manager shared by the gradient background drawable and the text color updater.
     */
    private HwGradientAnimatorMgr gradientAnimatorMgr = new HwGradientAnimatorMgr();
    private boolean gradientAnimEnabled;
    private boolean scaleAnimEnabled;
    private FocusPathDrawer focusPathDrawer;
    private AnimatorSet animatorSet;
    private ValueAnimator focusInAnimator;
    private ValueAnimator focusOutAnimator;

    private Path focusPath = new Path();
    private Rect focusRect = new Rect();
    private HwButtonTv.TextColorListener textColorListener;
    private TextColorUpdater textColorUpdater;

    /**
     * The last known view focus and window focus. Each callback updates them only after its flip
     * check, so the check compares old state against new.
     */
    private boolean windowFocused;
    private boolean focused;

    /**
     * The true initializer is overwritten by readAttributes during init, where the attribute
     * default is false.
     */
    private boolean elevationEnabled = true;
    /**
     * Target elevation for the active state, stored by setElevation. It has no initializer, so a
     * value stored while the superclass constructor runs is kept.
     */
    private float focusedElevation;

    private Runnable elevationRunnable;

    private float waitingStateAlpha;

    public HwButtonTv(@NonNull Context context) {
        super(context);
        init(super.getContext(), null, R.attr.hiadHwButtonStyle);
    }

    public HwButtonTv(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(super.getContext(), attrs, R.attr.hiadHwButtonStyle);
    }

    public HwButtonTv(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(super.getContext(), attrs, defStyleAttr);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Centers by the view's hit-rect width rather than the width argument. For example, a 200 wide
     * hit rect and heightWidth 40 give 100 - 20 = 80.
     */
    @Override
    protected int getCenteredOffset(int width, int heightWidth) {
        Rect rectHitButton = new Rect();
        getHitRect(rectHitButton);
        int layoutWidth = rectHitButton.width();
        return (layoutWidth/2) - (heightWidth/2);
    }

    /**
     * Attributes must be read first: applyBackgroundTint checks gradientAnimEnabled, and the
     * elevation step below checks elevationEnabled.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        readAttributes(context, attrs, defStyleAttr);
        textColorListener = new TextColorListener();
        focusPathDrawer = new FocusPathDrawer(getContext(), this);
        animatorSet = FocusAnimatorFactory.createAnimatorSet(this);
        focusInAnimator = FocusAnimatorFactory.createFocusInAnimator(this);
        focusOutAnimator = FocusAnimatorFactory.createFocusOutAnimator(this);
        applyBackgroundTint(getBackgroundTintList());

        // With elevation handling on and no focus, the view starts flat at 0. In every other case
        // it starts at focusedElevation.
        float value = elevationEnabled && (!isFocused()) ? 0f : focusedElevation;
        super.setElevation(value);
        waitingStateAlpha = getWaitingStateAlpha();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        FocusAnimUtil.disableClipChildren(getParent());
        // Refreshes the cached states from the view, so later flip checks start from the real
        // focus, then animates to match.
        focused = hasFocus();
        windowFocused = hasWindowFocus();
        animateFocus(this.focused && this.windowFocused);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(elevationRunnable);
        if (focusPathDrawer != null) {
            focusPathDrawer.hide();
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        int focusPathColor = getFocusPathColor();
        // The outline is drawn only while both view and window have focus and its color is
        // non-zero. The path is rebuilt from the outline provider on every draw.
        if (hasFocus() && focusPathColor != 0 && hasWindowFocus()) {
            FocusAnimUtil.updateFocusPath(getContext(), getOutlineProvider(), this,
                    focusRect, focusPath);
            focusPathDrawer.draw(canvas, focusPath, focusRect, focusPathColor);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // This must run before the field update below, because isStateChanged reads this.focused
        // as the old value. Example: focused false, window true, gainFocus true gives old false
        // and new true, so the view animates in.
        if (isStateChanged(gainFocus, windowFocused)) {
            animateFocus(gainFocus);
        }

        this.focused = gainFocus;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Same order as onFocusChanged. Losing window focus while focused animates out, and
        // regaining it animates back in.
        if (isStateChanged(this.focused, hasFocus)) {
            animateFocus(hasFocus);
        }

        this.windowFocused = hasFocus;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // When scale animation is on, Enter or D-pad center plays the press animator set after
        // cancelling the focus animators. The event always goes on to the superclass.
        if (scaleAnimEnabled) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                cancelAnimations();
                animatorSet.start();
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setBackgroundTintList(ColorStateList color) {
        super.setBackgroundTintList(color);
        // Rewraps the background as a gradient drawable when gradient animation is on.
        applyBackgroundTint(color);
    }

    @Override
    public void setElevation(float elevation) {
        // When elevation handling is on, the value is only stored here, and applyElevation applies
        // it on focus.
        focusedElevation = elevation;
        if (!elevationEnabled) {
            super.setElevation(elevation);
        }
    }

    @Override
    public void setTextColor(ColorStateList color) {
        super.setTextColor(color);
        // Registers the new colors with the updater, if there is one.
        updateTextColor();
    }

    private void applyElevation(boolean focused, long duration) {
        if (!elevationEnabled) {
            return;
        }

        // Drops any pending delayed elevation, so only the latest focus state takes effect.
        removeCallbacks(elevationRunnable);
        final float elevation = focused ? focusedElevation : 0;
        // Without an updater the elevation applies at once. With one, the view drops to 0 and gets
        // its target after the animator's duration: for a 300 ms focus-in, that is 0 now and
        // focusedElevation 300 ms later.
        if (textColorUpdater == null) {
            super.setElevation(elevation);
        } else {
            // apply the elevation only after the focus animation has run
            super.setElevation(0);
            elevationRunnable = new Runnable() {
                @Override
                public void run() {
                    HwButtonTv.super.setElevation(elevation);
                }
            };
            postDelayed(elevationRunnable, duration);
        }
    }

    // true when the combined view and window focus state flips
    private boolean isStateChanged(boolean newFocused, boolean newWindowFocused) {
        boolean oldActive = this.focused && this.windowFocused;
        boolean newActive = newFocused && newWindowFocused;
        // This is the same as oldActive != newActive. For example, focused true and window true,
        // then window false, gives old true and new false, so it returns true.
        boolean needAnimation = (oldActive && !newActive) || (!oldActive && newActive);
        return needAnimation;
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // With defStyleRes set to 0, only XML and the style attribute supply values, and each flag
        // defaults to false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.HiadHwButton, defStyleAttr, 0);

        gradientAnimEnabled = typedArray.getBoolean(R.styleable.HiadHwButton_hwButtonFocusedGradientAnimEnabled, false);
        scaleAnimEnabled = typedArray.getBoolean(R.styleable.HiadHwButton_hwButtonFocusedScaleAnimEnabled, false);
        elevationEnabled = typedArray.getBoolean(R.styleable.HiadHwButton_hwButtonFocusedElevationEnabled, false);

        typedArray.recycle();
    }

    private void animateFocus(boolean isFocused) {
        if (isFocused) {
            // The outline is shown only when a non-zero color is set, but it is always hidden when
            // focus is lost.
            if (getFocusPathColor() != 0) {
                focusPathDrawer.show();
            }
        } else {
            focusPathDrawer.hide();
        }

        ValueAnimator animator = isFocused ? focusInAnimator : focusOutAnimator;
        // Elevation follows focus even when scale animation is off. The chosen animator's duration
        // serves as the delay.
        applyElevation(isFocused, animator.getDuration());
        if (scaleAnimEnabled) {
            cancelAnimations();
            animator.start();
        }
    }

    private float getWaitingStateAlpha() {
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.hiad_hwbutton_waiting_alpha, typedValue, true);
        return typedValue.getFloat();
    }

    private void applyBackgroundTint(ColorStateList tintList) {
        if (!gradientAnimEnabled) {
            return;
        }

        Drawable background = getBackground();
        // Needs both an existing background and a tint. Each call wraps whatever the current
        // background is.
        if ((background == null) || (tintList == null)) {
            return;
        }

        GradientBackgroundDrawable drawable = new GradientBackgroundDrawable(background, tintList);
        drawable.setGradientAnimatorMgr(gradientAnimatorMgr);
        setBackground(drawable);
        ensureTextColorUpdater();
    }

    private void ensureTextColorUpdater() {
        // The updater is created and added to the manager once, but the current text colors are
        // registered on every call.
        if (textColorUpdater == null) {
            textColorUpdater = new TextColorUpdater(this, null);
            gradientAnimatorMgr.add(textColorUpdater);
        }

        updateTextColor();
    }

    private void updateTextColor() {
        if (textColorUpdater != null) {
            textColorUpdater.register("text_color", getTextColors(), textColorListener);
        }
    }

    private void cancelAnimations() {
        if (focusInAnimator != null && focusInAnimator.isRunning()) {
            focusInAnimator.cancel();
        }

        if (focusOutAnimator != null && focusOutAnimator.isRunning()) {
            focusOutAnimator.cancel();
        }

        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    /**
     * Forwards color updates from the updater to the button's text. A reset does nothing.
     */
    private class TextColorListener implements TextColorUpdater.Listener {
        @Override
        public void onColorChanged(int color) {
            HwButtonTv.this.setTextColor(color);
        }

        @Override
        public void onColorStateChanged(@NonNull ColorStateList colors) {
            HwButtonTv.this.setTextColor(colors);
        }

        @Override
        public void onReset() {
        }
    }

}
