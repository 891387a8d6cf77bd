/*
 * Exposes the seventeen id-tagged views of the camera preview and crop screen as final fields and
 * provides static inflate and bind factories for the activity_local_photo_capture layout. The
 * factories without a component argument add DataBindingUtil's default component and pass on to
 * the deprecated overloads. Those overloads call ViewDataBinding's inflateInternal or bind with
 * this layout's id and cast the result to this type. The subclass supplies the views in
 * constructor order, so the parameter order here must match the order in which it passes them.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.ui.widget.CropOverlayView;

/**
 * 相机预览 + 截图裁切页布局绑定类
 * 布局：activity_local_photo_capture
 */
public abstract class ActivityLocalPhotoCaptureBinding extends ViewDataBinding {

    // 布局中有 id 的 View
    @NonNull public final ImageView btnBack;
    @NonNull public final ImageView btnConfirm;
    @NonNull public final ImageView btnFlash;
    @NonNull public final ImageView btnGallery;
    /**
     * The shutter is a FrameLayout, not an ImageView like the other buttons, so code that treats
     * all btn fields alike must allow for that type.
     */
    @NonNull public final FrameLayout btnShutter;
    /**
     * Typed as the app's own CropOverlayView, so callers can use its members without casting.
     */
    @NonNull public final CropOverlayView cropOverlay;
    @NonNull public final ImageView ivCaptured;
    @NonNull public final ImageView ivSwapLang;
    @NonNull public final ConstraintLayout layoutBottomPanel;
    @NonNull public final ConstraintLayout layoutCameraControls;
    @NonNull public final ConstraintLayout layoutCropControls;
    @NonNull public final LinearLayout layoutLanguageSelector;
    @NonNull public final ConstraintLayout layoutTopBar;
    @NonNull public final TextView tvSourceLang;
    @NonNull public final TextView tvTargetLang;
    @NonNull public final TextView tvTitle;
    /**
     * CameraX PreviewView, into which a camera Preview use case can render.
     */
    @NonNull public final PreviewView viewFinder;

    @SuppressWarnings("unchecked")
    protected ActivityLocalPhotoCaptureBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView btnBack,
            ImageView btnConfirm,
            ImageView btnFlash,
            ImageView btnGallery,
            FrameLayout btnShutter,
            CropOverlayView cropOverlay,
            ImageView ivCaptured,
            ImageView ivSwapLang,
            ConstraintLayout layoutBottomPanel,
            ConstraintLayout layoutCameraControls,
            ConstraintLayout layoutCropControls,
            LinearLayout layoutLanguageSelector,
            ConstraintLayout layoutTopBar,
            TextView tvSourceLang,
            TextView tvTargetLang,
            TextView tvTitle,
            PreviewView viewFinder
    ) {
        // Each view is stored once and the fields are final, so a binding never switches to other
        // view instances.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBack = btnBack;
        this.btnConfirm = btnConfirm;
        this.btnFlash = btnFlash;
        this.btnGallery = btnGallery;
        this.btnShutter = btnShutter;
        this.cropOverlay = cropOverlay;
        this.ivCaptured = ivCaptured;
        this.ivSwapLang = ivSwapLang;
        this.layoutBottomPanel = layoutBottomPanel;
        this.layoutCameraControls = layoutCameraControls;
        this.layoutCropControls = layoutCropControls;
        this.layoutLanguageSelector = layoutLanguageSelector;
        this.layoutTopBar = layoutTopBar;
        this.tvSourceLang = tvSourceLang;
        this.tvTargetLang = tvTargetLang;
        this.tvTitle = tvTitle;
        this.viewFinder = viewFinder;
    }

    public static ActivityLocalPhotoCaptureBinding bind(@NonNull android.view.View view) {
        // Relies on DataBindingUtil's default component, which stays null unless the app set one.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityLocalPhotoCaptureBinding inflate(
            @NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup root,
            boolean attachToRoot
    ) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityLocalPhotoCaptureBinding bind(
            @NonNull android.view.View view, @Nullable Object component
    ) {
        // Casts whatever ViewDataBinding.bind returns for this layout id, so the view should be
        // the root of activity_local_photo_capture.
        return (ActivityLocalPhotoCaptureBinding) bind(component, view, R.layout.activity_local_photo_capture);
    }

    @Deprecated
    @NonNull
    public static ActivityLocalPhotoCaptureBinding inflate(
            @NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup root,
            boolean attachToRoot,
            @Nullable Object component
    ) {
        // When attachToRoot is true, the inflated tree is added to root; when it is false, root,
        // if given, only shapes the layout parameters.
        return (ActivityLocalPhotoCaptureBinding) inflateInternal(inflater, R.layout.activity_local_photo_capture, root,
                attachToRoot, component);
    }

    @NonNull
    public static ActivityLocalPhotoCaptureBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Shortcut for inflating with no parent; the result's getRoot() can be passed to
        // setContentView.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityLocalPhotoCaptureBinding inflate(
            @NonNull android.view.LayoutInflater inflater, @Nullable Object component
    ) {
        // A null parent and attachToRoot false inflate the layout detached and leave its placement
        // to the caller.
        return (ActivityLocalPhotoCaptureBinding) inflateInternal(inflater, R.layout.activity_local_photo_capture, null,
                false, component);
    }

}
