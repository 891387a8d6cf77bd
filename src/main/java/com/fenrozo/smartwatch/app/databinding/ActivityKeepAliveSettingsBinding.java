/*
 * Holds direct references to the views of the keep-alive settings screen and offers static
 * factories that either inflate the activity_keep_alive_settings layout or bind one that is
 * already inflated. The three-argument inflate, the one-argument inflate and the one-argument bind
 * fill in DataBindingUtil's default component and pass on to the overloads that take an explicit
 * component. Those overloads do the work through ViewDataBinding. The subclass supplies the views,
 * and each field is set once in the constructor and then stays fixed.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * 后台保活设置页布局绑定类
 * 布局：activity_keep_alive_settings
 */
public abstract class ActivityKeepAliveSettingsBinding extends ViewDataBinding {

    // 布局中有 id 的 View
    @NonNull public final ImageView ivGuideArrow;
    @NonNull public final ConstraintLayout layoutKeepAliveGuide;
    @NonNull public final SwitchCompat switchBatteryOptimization;
    /**
     * The included title bar is exposed as its own binding object rather than a bare view, so its
     * inner views are reached through toolbar.
     */
    @NonNull public final IncludeTitleBinding toolbar;
    @NonNull public final TextView tvBatteryHint;
    @NonNull public final TextView tvBatteryTitle;
    @NonNull public final TextView tvGuideTitle;

    @SuppressWarnings("unchecked")
    protected ActivityKeepAliveSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView ivGuideArrow,
            ConstraintLayout layoutKeepAliveGuide,
            SwitchCompat switchBatteryOptimization,
            IncludeTitleBinding toolbar,
            TextView tvBatteryHint,
            TextView tvBatteryTitle,
            TextView tvGuideTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivGuideArrow = ivGuideArrow;
        this.layoutKeepAliveGuide = layoutKeepAliveGuide;
        this.switchBatteryOptimization = switchBatteryOptimization;
        this.toolbar = toolbar;
        this.tvBatteryHint = tvBatteryHint;
        this.tvBatteryTitle = tvBatteryTitle;
        this.tvGuideTitle = tvGuideTitle;
    }

    /**
     * Uses DataBindingUtil's default component, which may be null when none has been set.
     */
    public static ActivityKeepAliveSettingsBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityKeepAliveSettingsBinding inflate(
            @NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup root,
            boolean attachToRoot
    ) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityKeepAliveSettingsBinding bind(
            @NonNull android.view.View view, @Nullable Object component
    ) {
        // Casts whatever ViewDataBinding.bind returns for this layout id to this type, so the view
        // passed in is expected to be the root of activity_keep_alive_settings.
        return (ActivityKeepAliveSettingsBinding) bind(component, view, R.layout.activity_keep_alive_settings);
    }

    @Deprecated
    @NonNull
    public static ActivityKeepAliveSettingsBinding inflate(
            @NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup root,
            boolean attachToRoot,
            @Nullable Object component
    ) {
        // Inflates the layout and returns its binding; with attachToRoot false, root only supplies
        // layout parameters and the caller adds the view later.
        return (ActivityKeepAliveSettingsBinding) inflateInternal(inflater, R.layout.activity_keep_alive_settings, root,
                attachToRoot, component);
    }

    @NonNull
    public static ActivityKeepAliveSettingsBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityKeepAliveSettingsBinding inflate(
            @NonNull android.view.LayoutInflater inflater, @Nullable Object component
    ) {
        // No parent is given, so the layout is inflated detached with attachToRoot false, which
        // suits handing getRoot() to setContentView.
        return (ActivityKeepAliveSettingsBinding) inflateInternal(inflater, R.layout.activity_keep_alive_settings, null,
                false, component);
    }

}
