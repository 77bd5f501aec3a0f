/*
 * Shows the banner in a PopupWindow anchored to the activity's root view. attach records the
 * activity and notch height, then either reshows an existing popup or sets pendingShow. onReady
 * builds the popup, copies the window's system UI value, reads insets and shows it. Once the
 * popup's container first lays out with a width, the decor view's layout changes are watched and
 * the popup is moved with update whenever the width changes. Dismissing the popup stops that
 * watching, and calculateYOffset sets all vertical placement.
 */
package com.fyber.banner;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.fyber.fairbid.ads.banner.internal.BannerView;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.internal.InsetCompat;
import com.fyber.fairbid.internal.PopupWindowCompatLayoutType;
import com.fyber.fairbid.internal.Utils;
import com.fyber.concurrency.FetchFutureBinder;

public class PopupBannerContainer implements View.OnLayoutChangeListener, PopupWindow.OnDismissListener, BannerContainer,
    BannerWrapper.OnSizeChangeListener {
    public PopupWindow popupWindow;
    public Activity activity;
    public final BannerView bannerView;
    public final InternalBannerOptions placement;
    /**
     * Set by attach when no popup exists yet; cleared by onReady once the popup is shown, and by
     * detach.
     */
    public boolean pendingShow = false;
    /**
     * Updated by onSizeChange; when true, a bottom banner is raised by the full root height.
     */
    public boolean matchParentHeight = false;
    public int bottomInset = 0;
    public int topInset = 0;
    /**
     * System UI visibility (or window flags) applied to the popup content view
     */
    public int systemUiFlags = 0;
    /**
     * Values greater or equal to 0 represent notch height, -1 means it is not enabled
     */
    public int notchHeight = 0;

    public PopupBannerContainer(BannerView bannerView, InternalBannerOptions placement) {
        this.bannerView = bannerView;
        this.placement = placement;
    }

    @Override
    public void detach(BannerView bannerView) {
        pendingShow = false;
        if (activity != null && !activity.isFinishing() && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void attach(BannerView bannerView, Activity activity) {
        this.activity = activity;
        // we get the notch height from huawei devices that have notch controller enabled
        if (FetchFutureBinder.hasNotch(bannerView.getContext())) {
            // If the reflective lookup fails, this zero-filled array is kept, so notchHeight ends
            // up 0 rather than -1.
            int[] notchSize = {0, 0};
            try {
                Class<?> notchSizeUtil = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                notchSize = (int[]) notchSizeUtil.getMethod("getNotchSize").invoke(notchSizeUtil);
            } catch (Throwable ignored) {
            }
            notchHeight = notchSize[1];
        } else {
            notchHeight = -1;
        }
        // After a hide the popup already exists, so it is shown again at once; the first show
        // waits for onReady.
        if (popupWindow != null) {
            showPopup(bannerView, InsetCompat.isLayoutInDisplayCutoutShortEdges(activity.getWindow()) ||
                FetchFutureBinder.hasNotch(activity));
        } else {
            pendingShow = true;
        }
    }

    @Override
    public void onReady(BannerView bannerView) {
        // Nothing is built unless attach asked for it and the view is not destroyed; a popup that
        // is already showing is left as it is.
        if (pendingShow && !bannerView.destroyed.get()) {
            if (popupWindow == null || !popupWindow.isShowing()) {
                popupWindow = new PopupWindow(bannerView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                bannerView.setOnSizeChangeListener(this);
                popupWindow.setAnimationStyle(0);
                // Which value is copied depends on notchHeight: 0 or more takes
                // systemUiVisibility, -1 takes the window flags.
                systemUiFlags = notchHeight >= 0 ? activity
                    .getWindow()
                    .getAttributes().systemUiVisibility :
                    activity
                        .getWindow()
                        .getAttributes().flags;
                popupWindow.getContentView().setSystemUiVisibility(systemUiFlags);
                boolean hasCutout = InsetCompat.isLayoutInDisplayCutoutShortEdges(activity.getWindow()) ||
                    FetchFutureBinder.hasNotch(activity);
                if (hasCutout) {
                    // Insets are read only when there is a cutout; otherwise they keep their last
                    // values, which start at 0.
                    bottomInset = InsetCompat.getBottomInset(getRootView());
                    topInset = InsetCompat.getTopInset(getRootView());
                }
                // The sub-panel type is used when there is a cutout or the API level is below 28;
                // otherwise the attached-dialog type is used.
                PopupWindowCompatLayoutType.setWindowLayoutType(popupWindow, hasCutout || Build.VERSION.SDK_INT < Build.VERSION_CODES.P ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL : WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
                showPopup(bannerView, hasCutout);
                pendingShow = false;
            }
        }
    }

    public final void showPopup(BannerView bannerView, boolean hasCutout) {
        int yOffset = calculateYOffset(bannerView);
        popupWindow.setTouchable(true);
        if (hasCutout) {
            popupWindow.setClippingEnabled(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The popup drops down from the root view, so a negative yOffset lifts it up into the
            // visible area.
            popupWindow.showAsDropDown(getRootView(), 0, yOffset, Gravity.CENTER);
        } else {
            popupWindow.showAsDropDown(getRootView(), 0, yOffset);
        }
        ViewGroup container = findContainer(bannerView);
        if (container != null) {
            // The container gets the android.R.id.content id and is watched until it first has a
            // width.
            container.setId(android.R.id.content);
            container.addOnLayoutChangeListener(contentLayoutListener);
        }
    }

    /**
     * Prefers the parent of the popup's content view, then the banner's root view, and returns
     * null if neither is a ViewGroup.
     */
    public final ViewGroup findContainer(BannerView bannerView) {
        if (popupWindow != null
                && popupWindow.getContentView() != null
                && popupWindow.getContentView().getParent() != null
                && popupWindow.getContentView().getParent() instanceof ViewGroup) {
            return (ViewGroup) popupWindow.getContentView().getParent();
        } else if (bannerView.getRootView() instanceof ViewGroup) {
            return (ViewGroup) bannerView.getRootView();
        }
        return null;
    }

    /**
     * Height order: the full root height when matchParentHeight is set, else the creative size or
     * ad height if positive, else 90dp on a tablet or 50dp. Example: a bottom banner in a
     * 1000x2000 root with notchHeight 80, ad height 0 on a phone, and 50dp equal to 150px gives
     * -150 - 0 + 80 = -70. A top banner gives -2000 + topInset - 80.
     */
    public final int calculateYOffset(BannerView bannerView) {
        // when the root view is taller than wide, the notch height is taken into account
        int rotationOffset = getRootHeight() > getRootWidth() ? Math.max(0, notchHeight) : 0;
        return placement.position == Gravity.BOTTOM ?
            -(matchParentHeight ? getRootHeight() :
                (placement.creativeSize == null ? bannerView.getAdHeight() : placement.creativeSize.getHeight()) > 0 ?
                    (placement.creativeSize == null ? bannerView.getAdHeight() : placement.creativeSize.getHeight()) :
                    Utils.dpToPx(activity, Utils.isTablet(activity) ? 90 : 50)) - bottomInset + rotationOffset
            : -getRootHeight() + topInset - rotationOffset;
    }

    /**
     * Runs once: it removes itself after the first layout with a non-zero width, then starts width
     * tracking and places the popup.
     */
    public final View.OnLayoutChangeListener contentLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (v.getWidth() > 0) {
                v.removeOnLayoutChangeListener(this);
                int width = v.getWidth();
                int height = v.getHeight();
                if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                    activity.getWindow()
                        .getDecorView()
                        .addOnLayoutChangeListener(PopupBannerContainer.this);
                    // The dismiss listener ties removal of the decor-view listener to the popup
                    // closing.
                    popupWindow.setOnDismissListener(PopupBannerContainer.this);
                    updatePosition(width, height);
                }
            }
        }
    };

    @Override
    public void onDismiss() {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            activity.getWindow()
                .getDecorView()
                .removeOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only width changes, such as a rotation, move the popup; changes to height alone are
        // ignored.
        if (popupWindow.isShowing() && oldRight - oldLeft != right - left) {
            if (activity != null && InsetCompat.isLayoutInDisplayCutoutShortEdges(activity.getWindow())) {
                bottomInset = InsetCompat.getBottomInset(getRootView());
                topInset = InsetCompat.getTopInset(getRootView());
            }
            updatePosition(popupWindow.getWidth(), popupWindow.getHeight());
        }
    }

    public final void updatePosition(int width, int height) {
        int yOffset = calculateYOffset(bannerView);
        // Centres horizontally, e.g. a root of 1080 and a width of 720 give xOffset 180; a zero
        // width gives 0.
        int xOffset = width > 0 ? (getRootWidth() - width) / 2 : 0;
        if (activity != null && !activity.isFinishing() && popupWindow != null) {
            if (notchHeight >= 0) {
                popupWindow.setClippingEnabled(false);
            }
            popupWindow.update(getRootView(), xOffset, yOffset, width, height);
        }
    }

    /**
     * Falls back to the screen size when the activity, window, decor view or root view is
     * unavailable.
     */
    public final int getRootWidth() {
        return activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null &&
            activity.getWindow().getDecorView().getRootView() != null ? activity.getWindow().getDecorView().getRootView().getWidth() :
            Utils.getScreenWidth(activity);
    }

    public final int getRootHeight() {
        return activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null &&
            activity.getWindow().getDecorView().getRootView() != null ? activity.getWindow().getDecorView().getRootView().getHeight() :
            Utils.getScreenHeight(activity);
    }

    /**
     * Unlike the size getters, this has no null checks, so attach must have set the activity
     * before it is called.
     */
    public final View getRootView() {
        return activity.getWindow().getDecorView().getRootView();
    }

    @Override
    public void onSizeChange(int width, int height) {
        // A height of MATCH_PARENT means the banner fills the root, which calculateYOffset takes
        // into account.
        matchParentHeight = height == ViewGroup.LayoutParams.MATCH_PARENT;
        if (popupWindow != null && popupWindow.isShowing()) {
            // Reapplies the saved flags and arms the one-shot listener again so the new size is
            // positioned.
            popupWindow.getContentView().setSystemUiVisibility(systemUiFlags);
            ViewGroup container = findContainer(bannerView);
            if (container != null) {
                container.setId(android.R.id.content);
                container.addOnLayoutChangeListener(contentLayoutListener);
            }
        }
    }
}
