package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * A data binding class for the
 * {@code R.layout.activity_ai_live_video} layout file.
 */
public abstract class ActivityAiLiveVideoBinding extends ViewDataBinding {
    
    /**
     * The {@link FrameLayout} instance for declared id {@code "btnBack"}.
     */
    @androidx.annotation.NonNull
    public final FrameLayout btnBack;
    
    /**
     * The {@link FrameLayout} instance for declared id {@code "btnShutterContainer"}.
     */
    @androidx.annotation.NonNull
    public final FrameLayout btnShutterContainer;
    
    /**
     * The {@link ImageView} instance for declared id {@code "ivLivePreview"}.
     */
    @androidx.annotation.NonNull
    public final ImageView ivLivePreview;
    
    /**
     * The {@link LinearLayout} instance for declared id {@code "layoutConnecting"}.
     */
    @androidx.annotation.NonNull
    public final LinearLayout layoutConnecting;
    
    /**
     * The {@link LinearLayout} instance for declared id {@code "layoutModeSwitch"}.
     */
    @androidx.annotation.NonNull
    public final LinearLayout layoutModeSwitch;
    
    /**
     * The {@link RelativeLayout} instance for declared id {@code "topBar"}.
     */
    @androidx.annotation.NonNull
    public final RelativeLayout topBar;
    
    /**
     * The {@link TextView} instance for declared id {@code "tvConnectingHint"}.
     */
    @androidx.annotation.NonNull
    public final TextView tvConnectingHint;
    
    /**
     * The {@link TextView} instance for declared id {@code "tvLiveStatsOverlay"}.
     */
    @androidx.annotation.NonNull
    public final TextView tvLiveStatsOverlay;
    
    /**
     * The {@link TextView} instance for declared id {@code "tvModePhoto"}.
     */
    @androidx.annotation.NonNull
    public final TextView tvModePhoto;
    
    /**
     * The {@link TextView} instance for declared id {@code "tvModeVideo"}.
     */
    @androidx.annotation.NonNull
    public final TextView tvModeVideo;
    
    /**
     * The {@link TextView} instance for declared id {@code "tvRecordTimer"}.
     */
    @androidx.annotation.NonNull
    public final TextView tvRecordTimer;
    
    /**
     * The {@link android.view.View} instance for declared id {@code "vCameraFlashMask"}.
     */
    @androidx.annotation.NonNull
    public final android.view.View vCameraFlashMask;
    
    /**
     * The {@link android.view.View} instance for declared id {@code "vPhotoDot"}.
     */
    @androidx.annotation.NonNull
    public final android.view.View vPhotoDot;
    
    /**
     * The {@link android.view.View} instance for declared id {@code "vRecordIdleDot"}.
     */
    @androidx.annotation.NonNull
    public final android.view.View vRecordIdleDot;
    
    /**
     * The {@link android.view.View} instance for declared id {@code "vRecordStopSquare"}.
     */
    @androidx.annotation.NonNull
    public final android.view.View vRecordStopSquare;
    

    /**
     * Get the {@link ActivityAiLiveVideoBinding} instance bound to the
     * root view.<br>
     * It calls {@link #bind(View, Object)} with {@code DataBindingUtil.getDefaultComponent()}.
     *
     * @param root the root view.
     * @return the bound instance.
     */
    public static ActivityAiLiveVideoBinding bind(@androidx.annotation.NonNull final View root) {
        // root must be the root view of R.layout.activity_ai_live_video; the default component is
        // the one set for the whole app.
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Get the inflated {@link ActivityAiLiveVideoBinding} instance
     * with layout {@code R.layout.activity_ai_live_video}.<br>
     * It calls {@link #inflate(LayoutInflater, ViewGroup, boolean, Object)}
     * with {@link DataBindingUtil#getDefaultComponent()}.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @param parent   the optional parent view.
     * @param attachToParent   whether the inflated view is attached to {@code parent}.
     * @return the inflated instance.
     */
    @androidx.annotation.NonNull
    public static ActivityAiLiveVideoBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater, @androidx.annotation.Nullable final ViewGroup parent, final boolean attachToParent) {
        // With attachToParent true the inflated view is added to parent immediately; when false,
        // parent still gives it layout params.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Bind with the given data binding component.
     *
     * @param root the root view.
     * @param component the data binding component.
     * @return the bound instance.
     */
    @Deprecated
    public static ActivityAiLiveVideoBinding bind(@androidx.annotation.NonNull final View root, @androidx.annotation.Nullable final Object component) {
        // Because the layout id is fixed, the binding returned is this layout's type and the cast
        // holds.
        return (ActivityAiLiveVideoBinding) ViewDataBinding.bind(component, root, R.layout.activity_ai_live_video);
    }

    /**
     * Get the inflated {@link ActivityAiLiveVideoBinding} instance
     * with layout {@code R.layout.activity_ai_live_video}.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @param root the optional parent view.
     * @param attachToParent whether the inflated view is attached to {@code root}.
     * @param component the data binding component.
     * @return the inflated instance.
     */
    @Deprecated
    @androidx.annotation.NonNull
    public static ActivityAiLiveVideoBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater, @androidx.annotation.Nullable final ViewGroup root, final boolean attachToParent, @androidx.annotation.Nullable final Object component) {
        // Every inflate overload ends here; the layout cannot be changed by the caller.
        return (ActivityAiLiveVideoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_ai_live_video, root, attachToParent, component);
    }

    /**
     * Get the inflated {@link ActivityAiLiveVideoBinding} instance without a parent.<br>
     * It calls {@link #inflate(LayoutInflater, Object)}
     * with {@link DataBindingUtil#getDefaultComponent()}.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @return the inflated instance.
     */
    @androidx.annotation.NonNull
    public static ActivityAiLiveVideoBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater) {
        // Without a parent, the root's layout_ attributes are not applied until it is attached
        // somewhere.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Get the inflated {@link ActivityAiLiveVideoBinding} instance without a parent,
     * using the given data binding component.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @param component the data binding component.
     * @return the inflated instance.
     */
    @Deprecated
    @androidx.annotation.NonNull
    public static ActivityAiLiveVideoBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater, @androidx.annotation.Nullable final Object component) {
        // Same as the four-argument form with a null parent and no attachment.
        return (ActivityAiLiveVideoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_ai_live_video, null, false, component);
    }


    /**
     * Instantiates a new ActivityAiLiveVideoBinding
     */
    protected ActivityAiLiveVideoBinding(final Object bindingComponent, final View root, final int localFieldCount, final FrameLayout btnBack, final FrameLayout btnShutterContainer, final ImageView ivLivePreview, final LinearLayout layoutConnecting, final LinearLayout layoutModeSwitch, final RelativeLayout topBar, final TextView tvConnectingHint, final TextView tvLiveStatsOverlay, final TextView tvModePhoto, final TextView tvModeVideo, final TextView tvRecordTimer, final android.view.View vCameraFlashMask, final android.view.View vPhotoDot, final android.view.View vRecordIdleDot, final android.view.View vRecordStopSquare) {
        // Fifteen views, each assigned once. The Impl passes them in this parameter order, which
        // is alphabetical by id rather than the layout's index order. Renaming or adding an id
        // changes this signature and the Impl's argument list together.
        super(bindingComponent, root, localFieldCount);
        this.btnBack = btnBack;
        this.btnShutterContainer = btnShutterContainer;
        this.ivLivePreview = ivLivePreview;
        this.layoutConnecting = layoutConnecting;
        this.layoutModeSwitch = layoutModeSwitch;
        this.topBar = topBar;
        this.tvConnectingHint = tvConnectingHint;
        this.tvLiveStatsOverlay = tvLiveStatsOverlay;
        this.tvModePhoto = tvModePhoto;
        this.tvModeVideo = tvModeVideo;
        this.tvRecordTimer = tvRecordTimer;
        this.vCameraFlashMask = vCameraFlashMask;
        this.vPhotoDot = vPhotoDot;
        this.vRecordIdleDot = vRecordIdleDot;
        this.vRecordStopSquare = vRecordStopSquare;
    }

}
