/*
 * Keeps final references to the ten id-tagged views of the recognition result screen, including
 * the included title bar as an IncludeTitleBinding. It also offers static factories that inflate
 * or bind the activity_local_photo_result layout. Factories without a component fill in
 * DataBindingUtil's default component and delegate to the deprecated overloads. Those overloads
 * call ViewDataBinding's inflateInternal or bind with this layout id and cast the result.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * 识别结果展示页布局绑定类
 * 布局：activity_local_photo_result
 */
public abstract class ActivityLocalPhotoResultBinding extends ViewDataBinding {

    // 布局中有 id 的 View
    @NonNull public final Button btnRetry;
    @NonNull public final ImageView ivCroppedResult;
    /**
     * The error and loading areas are typed as LinearLayout, so each can have its visibility
     * switched as a whole group.
     */
    @NonNull public final LinearLayout layoutError;
    @NonNull public final LinearLayout layoutLoading;
    /**
     * Binding of the included title layout; its own views are reached through this object rather
     * than as fields here.
     */
    @NonNull public final IncludeTitleBinding toolbar;
    @NonNull public final TextView tvAiHeader;
    @NonNull public final TextView tvAiResult;
    @NonNull public final TextView tvErrorMsg;
    @NonNull public final TextView tvLoadingText;
    @NonNull public final TextView tvTimestamp;

    @SuppressWarnings("unchecked")
    protected ActivityLocalPhotoResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button btnRetry,
            ImageView ivCroppedResult,
            LinearLayout layoutError,
            LinearLayout layoutLoading,
            IncludeTitleBinding toolbar,
            TextView tvAiHeader,
            TextView tvAiResult,
            TextView tvErrorMsg,
            TextView tvLoadingText,
            TextView tvTimestamp
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnRetry = btnRetry;
        this.ivCroppedResult = ivCroppedResult;
        this.layoutError = layoutError;
        this.layoutLoading = layoutLoading;
        this.toolbar = toolbar;
        this.tvAiHeader = tvAiHeader;
        this.tvAiResult = tvAiResult;
        this.tvErrorMsg = tvErrorMsg;
        this.tvLoadingText = tvLoadingText;
        this.tvTimestamp = tvTimestamp;
    }

    public static ActivityLocalPhotoResultBinding bind(@NonNull android.view.View view) {
        // DataBindingUtil's default component may be null if the app never set one.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityLocalPhotoResultBinding inflate(
            @NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup root,
            boolean attachToRoot
    ) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityLocalPhotoResultBinding bind(
            @NonNull android.view.View view, @Nullable Object component
    ) {
        // Returns the binding that ViewDataBinding.bind finds for this layout id, cast to this
        // type; the view should be this layout's root.
        return (ActivityLocalPhotoResultBinding) bind(component, view, R.layout.activity_local_photo_result);
    }

    @Deprecated
    @NonNull
    public static ActivityLocalPhotoResultBinding inflate(
            @NonNull android.view.LayoutInflater inflater,
            @Nullable android.view.ViewGroup root,
            boolean attachToRoot,
            @Nullable Object component
    ) {
        // With attachToRoot false, root supplies only layout parameters, and the caller adds the
        // returned root view itself.
        return (ActivityLocalPhotoResultBinding) inflateInternal(inflater, R.layout.activity_local_photo_result, root,
                attachToRoot, component);
    }

    @NonNull
    public static ActivityLocalPhotoResultBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Inflates with no parent by way of the overload below.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityLocalPhotoResultBinding inflate(
            @NonNull android.view.LayoutInflater inflater, @Nullable Object component
    ) {
        // A null parent and a false attach flag keep the inflated tree detached until the caller
        // places it.
        return (ActivityLocalPhotoResultBinding) inflateInternal(inflater, R.layout.activity_local_photo_result, null,
                false, component);
    }

}
