/*
 * A linear layout whose scale, elevation and focus outline react when view focus and window focus
 * flip. After attach, scale and elevation use a window-focus check that setWindowFocusSensitive
 * can relax, while the outline always needs both kinds of focus. Without scale animation, the
 * scale is set straight to 1.05 or 1.0. When gradient animation is on, the tinted background is
 * wrapped in a gradient drawable tied to an animator manager, and that updater makes elevation
 * wait until the focus animation ends.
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
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.openalliance.ad.ppskit.AdLogger;
import com.huawei.openalliance.ad.ppskit.GradientBackgroundDrawable;
import com.huawei.openalliance.ad.ppskit.ThemeContextWrapper;
import com.huawei.openalliance.ad.ppskit.views.list.anim.FocusAnimUtil;
import com.huawei.openalliance.ad.ppskit.views.list.anim.FocusAnimatorFactory;
import com.huawei.openalliance.ad.ppskit.views.list.anim.FocusPathDrawer;
import com.huawei.openalliance.ad.ppskit.views.list.anim.HwGradientAnimatorMgr;
import com.huawei.openalliance.ad.ppskit.views.list.anim.TextColorUpdater;
import com.huawei.openalliance.adscore.R;

public class HwFocusGradientLinearLayout extends LinearLayout {
    private static final String TAG = "HwFocusGradientLinearLa";

    /**
     * Fallback style passed as defStyleRes when neither XML nor the theme attribute supplies
     * values.
     */
    private static final int DEFAULT_STYLE_RES =
            R.style.Widget_HiAd_HiadHwFocusGradientLinearLayout;
    private int focusedPathColor;
    /**
     * Both elevations are read as dimensions and truncated to whole pixels, so 4.7 becomes 4.
     */
    private int focusedElevation;
    private int normalElevation;
    private boolean elevationEnabled;
    private boolean scaleAnimEnabled;
    private boolean itemClickAnimEnabled;
    private boolean gradientAnimEnabled;
    /**
     * When false, scale and elevation ignore window focus, but the outline still requires it.
     */
    private boolean windowFocusSensitive = true;

    private FocusPathDrawer focusPathDrawer;
    private ValueAnimator focusInAnimator;
    private ValueAnimator focusOutAnimator;
    private AnimatorSet animatorSet;
    private Path focusPath = new Path();
    private Rect focusRect = new Rect();
    private Runnable elevationRunnable;
    private boolean focused;
    private boolean windowFocused;

    private TextColorUpdater gradientUpdater;

    private HwGradientAnimatorMgr gradientAnimatorMgr = new HwGradientAnimatorMgr();

    public HwFocusGradientLinearLayout(@NonNull Context context) {
        this(context, null);
    }

    public HwFocusGradientLinearLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hiadHwFocusGradientLinearLayoutStyle);
    }

    public HwFocusGradientLinearLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // The theme wrap has to happen before super, which is why wrapContext is static.
        // Attributes are then read from the wrapped context.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
        readAttributes(super.getContext(), attrs, defStyleAttr);
    }

    private static Context wrapContext(Context context, int defStyleAttr) {
        return ThemeContextWrapper.wrap(context, defStyleAttr, R.style.Theme_Emui_HiadHwFocusGradientLinearLayout);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // Without a parent, the method returns before the cached focus states are refreshed.
        if (parent == null) {
            return;
        }

        // Lets this view's scaled-up drawing show past its own bounds inside the parent.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
        }

        focused = hasFocus();
        windowFocused = hasWindowFocus();
        // This first sync requires window focus for both scale and outline, whatever
        // windowFocusSensitive says.
        boolean focusedActive = (focused && windowFocused);
        animateScale(focusedActive);
        updateFocusPath(focusedActive);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(elevationRunnable);
        if (focusPathDrawer != null){
            focusPathDrawer.hide();
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // The outline is drawn only with view focus, window focus and a non-zero color. The path
        // is rebuilt from the outline provider on each draw.
        if (hasFocus() && focusedPathColor != 0 && hasWindowFocus()) {
            FocusAnimUtil.updateFocusPath(getContext(), getOutlineProvider(), this,
                    focusRect, focusPath);
            focusPathDrawer.draw(canvas, focusPath, focusRect, focusedPathColor);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Both checks compare against the cached state before it is updated. Scale uses the
        // configurable sensitivity, while the outline always counts window focus. Example:
        // insensitive, window unfocused, gaining focus gives a scale flip (old false, new true)
        // but no outline flip, because the strict new state is false.
        if (isStateChanged(gainFocus, windowFocused, windowFocusSensitive)) {
            animateScale(gainFocus);
        }

        if (isStateChanged(gainFocus, windowFocused, true)) {
            updateFocusPath(gainFocus);
        }

        this.focused = gainFocus;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // When insensitive, window changes never flip the scale state, so only the outline reacts.
        // When sensitive, regaining window focus while focused animates the scale in.
        if (isStateChanged(this.focused, hasWindowFocus, windowFocusSensitive)) {
            animateScale(hasWindowFocus);
        }

        if (isStateChanged(this.focused, hasWindowFocus, true)) {
            updateFocusPath(hasWindowFocus);
        }
        this.windowFocused = hasWindowFocus;
    }

    @Override
    public void setBackgroundTintList(ColorStateList color) {
        super.setBackgroundTintList(color);
        applyBackgroundTint(color);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter or D-pad center plays the click animator set after cancelling the focus animators.
        // The key is always passed on.
        if (itemClickAnimEnabled) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                cancelAnimations();
                animatorSet.start();
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * These setters take effect on the next focus change; the current scale is not touched.
     */
    public void setFocusedItemClickAnimEnabled(boolean enabled) {
        itemClickAnimEnabled = enabled;
    }

    public void setFocusedScaleAnimEnabled(boolean enabled) {
        scaleAnimEnabled = enabled;
    }

    public void setWindowFocusSensitive(boolean windowFocusSensitive) {
        this.windowFocusSensitive = windowFocusSensitive;
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.HiadHwFocusGradientLinearLayout, defStyleAttr, DEFAULT_STYLE_RES);

        // A color of 0 means the outline is never shown or drawn.
        focusedPathColor= typedArray.getColor(R.styleable.HiadHwFocusGradientLinearLayout_hwFocusedPathColor, 0);
        AdLogger.info(TAG,"mFocusedOutlineColor= %s",focusedPathColor);
        elevationEnabled = typedArray.getBoolean(R.styleable.HiadHwFocusGradientLinearLayout_hwFocusedElevationEnabled, false);
        scaleAnimEnabled = typedArray.getBoolean(R.styleable.HiadHwFocusGradientLinearLayout_hwFocusedScaleAnimEnabled, false);
        itemClickAnimEnabled = typedArray.getBoolean(R.styleable.HiadHwFocusGradientLinearLayout_hwFocusedItemClickAnimEnabled, false);
        gradientAnimEnabled = typedArray.getBoolean(R.styleable.HiadHwFocusGradientLinearLayout_hwFocusedGradientAnimEnabled, false);
        focusedElevation = (int) typedArray.getDimension(R.styleable.HiadHwFocusGradientLinearLayout_hwFocusGradientFocusedElevation, 0);
        normalElevation =  (int) typedArray.getDimension(R.styleable.HiadHwFocusGradientLinearLayout_hwFocusGradientNormalElevation, 0);

        typedArray.recycle();

        // The drawer and animators are built after the attributes, and the tint is applied once
        // the gradient flag is known.
        focusPathDrawer = new FocusPathDrawer(getContext(), this);
        focusInAnimator = FocusAnimatorFactory.createFocusInAnimator(this);
        focusOutAnimator = FocusAnimatorFactory.createFocusOutAnimator(this);
        animatorSet =FocusAnimatorFactory.createAnimatorSet(this);
        applyBackgroundTint(getBackgroundTintList());
    }

    private void applyBackgroundTint(ColorStateList tintList) {
        if (!gradientAnimEnabled) {
            return;
        }

        Drawable background = getBackground();
        // Needs an existing background and a non-null tint. The current background, whatever it
        // is, gets wrapped.
        if ((background == null) || (tintList == null)) {
            return;
        }

        GradientBackgroundDrawable drawable = new GradientBackgroundDrawable(background, tintList);
        drawable.setGradientAnimatorMgr(gradientAnimatorMgr);
        setBackground(drawable);
        ensureGradientUpdater();
    }

    private void updateFocusPath(boolean focused) {
        if (focused) {
            // Shown only with a non-zero color, and always hidden on focus loss.
            if (focusedPathColor != 0) {
                focusPathDrawer.show();
            }
        } else {
            focusPathDrawer.hide();
        }
    }

    private void applyElevation(boolean focused, long duration) {
        if (!elevationEnabled) {
            return;
        }

        removeCallbacks(elevationRunnable);
        // The unfocused target is normalElevation. With a gradient updater, pending changes are
        // removed, the view drops to 0, and the target follows after the animator's duration.
        final float elevation = focused ? focusedElevation : normalElevation;
        if (gradientUpdater == null) {
            super.setElevation(elevation);
        } else {
            // apply the elevation only after the focus animation has run
            super.setElevation(0);
            elevationRunnable = new Runnable() {
                @Override
                public void run() {
                    HwFocusGradientLinearLayout.super.setElevation(elevation);
                }
            };
            postDelayed(elevationRunnable, duration);
        }
    }

    // true when the focus state flips; window focus only counts if the check is window-focus sensitive
    private boolean isStateChanged( boolean newFocused, boolean newWindowFocused, boolean newWindowFocusSensitive){
        // Example with sensitivity off: focused true and window false already counts as active, so
        // a window change alone never flips the state.
        boolean oldActive =
                (focused && (windowFocused || !newWindowFocusSensitive));
        boolean newActive = (newFocused && (newWindowFocused || !newWindowFocusSensitive));
        boolean needAnimation = (oldActive && !newActive) || (!oldActive && newActive) ;
        return needAnimation;
    }

    private void animateScale(boolean isFocused) {
        ValueAnimator animator = isFocused ? focusInAnimator : focusOutAnimator;
        // Elevation follows the same flip whether or not scale animation is on.
        applyElevation(isFocused, animator.getDuration());
        if (scaleAnimEnabled) {
            cancelAnimations();
            animator.start();
        } else {
            // Without animation the scale jumps: 1.05 when focused and 1.0 otherwise, so a 200 px
            // wide layout shows about 210 px.
            float scale = isFocused ? 1.05f : 1.0f;
            setScaleX(scale);
            setScaleY(scale);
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

    private void ensureGradientUpdater() {
        // Created and added to the manager once. No colors are registered with it here.
        if (gradientUpdater == null) {
            gradientUpdater = new TextColorUpdater(this, null);
            gradientAnimatorMgr.add(gradientUpdater);
        }
    }
}
