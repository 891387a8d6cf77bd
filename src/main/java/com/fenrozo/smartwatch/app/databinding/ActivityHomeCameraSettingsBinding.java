/*
 * Gives typed, final references to every view in the camera settings layout, so screen code can
 * reach them without id lookups. Callers get an instance only through the static inflate and bind
 * methods. All of these route into ViewDataBinding with R.layout.activity_home_camera_settings.
 * The concrete subclass then resolves each view and passes it to the protected constructor. The
 * toolbar is held as its own binding for the included title layout, so the title views are reached
 * through that object.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * The class is abstract so the field set is fixed here, while view lookup and the rebind cycle
 * live in the concrete subclass.
 */
public abstract class ActivityHomeCameraSettingsBinding extends ViewDataBinding {

    @NonNull
    public final ImageView cameraSettingArrow;

    @NonNull
    public final SwitchCompat cameraSettingSwitchAutoSave;

    @NonNull
    public final CardView cardAutoSave;

    @NonNull
    public final CardView cardPhotoStyle;

    @NonNull
    public final CardView cardVideoDuration;

    @NonNull
    public final ConstraintLayout llPhotoStyle;

    @NonNull
    public final ConstraintLayout llQuality;

    @NonNull
    public final LinearLayout llRecordingParameters;

    @NonNull
    public final ConstraintLayout llResolution;

    @NonNull
    public final ImageView photoStyleArrow;

    @NonNull
    public final ImageView qualityArrow;

    @NonNull
    public final ImageView resolutionArrow;

    /**
     * This is a binding, not a View: use toolbar's own fields for the title views, and
     * toolbar.getRoot() for the included root.
     */
    @NonNull
    public final IncludeTitleBinding toolbar;

    @NonNull
    public final TextView tvAutoSave;

    @NonNull
    public final TextView tvDescription;

    @NonNull
    public final TextView tvPhotoStyle;

    @NonNull
    public final TextView tvQuality;

    @NonNull
    public final TextView tvQualityStatus;

    @NonNull
    public final TextView tvResolution;

    @NonNull
    public final TextView tvResolutionStatus;

    @NonNull
    public final TextView tvVideoDuration;

    @NonNull
    public final TextView tvVideoDurationStatus;

    /**
     * Each field is assigned exactly once from the matching parameter, so the subclass must pass
     * views in this parameter order. _localFieldCount is the number of observable fields the
     * layout watches; the camera settings subclass passes 0.
     */
    protected ActivityHomeCameraSettingsBinding(
            Object _bindingComponent,
            View _root,
            int _localFieldCount,
            ImageView cameraSettingArrow,
            SwitchCompat cameraSettingSwitchAutoSave,
            CardView cardAutoSave,
            CardView cardPhotoStyle,
            CardView cardVideoDuration,
            ConstraintLayout llPhotoStyle,
            ConstraintLayout llQuality,
            LinearLayout llRecordingParameters,
            ConstraintLayout llResolution,
            ImageView photoStyleArrow,
            ImageView qualityArrow,
            ImageView resolutionArrow,
            IncludeTitleBinding toolbar,
            TextView tvAutoSave,
            TextView tvDescription,
            TextView tvPhotoStyle,
            TextView tvQuality,
            TextView tvQualityStatus,
            TextView tvResolution,
            TextView tvResolutionStatus,
            TextView tvVideoDuration,
            TextView tvVideoDurationStatus) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cameraSettingArrow = cameraSettingArrow;
        this.cameraSettingSwitchAutoSave = cameraSettingSwitchAutoSave;
        this.cardAutoSave = cardAutoSave;
        this.cardPhotoStyle = cardPhotoStyle;
        this.cardVideoDuration = cardVideoDuration;
        this.llPhotoStyle = llPhotoStyle;
        this.llQuality = llQuality;
        this.llRecordingParameters = llRecordingParameters;
        this.llResolution = llResolution;
        this.photoStyleArrow = photoStyleArrow;
        this.qualityArrow = qualityArrow;
        this.resolutionArrow = resolutionArrow;
        this.toolbar = toolbar;
        this.tvAutoSave = tvAutoSave;
        this.tvDescription = tvDescription;
        this.tvPhotoStyle = tvPhotoStyle;
        this.tvQuality = tvQuality;
        this.tvQualityStatus = tvQualityStatus;
        this.tvResolution = tvResolution;
        this.tvResolutionStatus = tvResolutionStatus;
        this.tvVideoDuration = tvVideoDuration;
        this.tvVideoDurationStatus = tvVideoDurationStatus;
    }

    @NonNull
    public static ActivityHomeCameraSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates through the component overload, which inflates with no parent and does not
        // attach. The caller must therefore add getRoot() to the window itself, for example with
        // setContentView.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityHomeCameraSettingsBinding inflate(@NonNull LayoutInflater inflater,
                              @Nullable ViewGroup root, boolean attachToRoot) {
        // Passing root lets the layout root take layout params from that parent. With attachToRoot
        // true, the view is also added to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityHomeCameraSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Every inflate overload ends here. Because the layout id is fixed, this binding only ever
        // wraps activity_home_camera_settings.
        return ViewDataBinding.<ActivityHomeCameraSettingsBinding>inflateInternal(inflater, R.layout.activity_home_camera_settings, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static ActivityHomeCameraSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ActivityHomeCameraSettingsBinding>inflateInternal(inflater, R.layout.activity_home_camera_settings, null, false, component);
    }

    /**
     * Wraps a view that is already inflated, using the default component; the view should be the
     * root of this layout.
     */
    public static ActivityHomeCameraSettingsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityHomeCameraSettingsBinding bind(@NonNull View view, @Nullable Object component) {
        // The inherited bind returns the base binding type, so the result is cast here to this
        // class.
        return (ActivityHomeCameraSettingsBinding)bind(component, view, R.layout.activity_home_camera_settings);
    }
}
