/*
 * Gives typed, final references to the views of the translation dialog layout. These include the
 * chat list, the two record controls with their labels, a recording overlay and an edit bar. As
 * with the other bindings here, screen code gets an instance only through the static inflate and
 * bind methods. These route into ViewDataBinding with R.layout.activity_home_dialog_translation.
 * The concrete subclass passes each resolved view to the protected constructor, and the toolbar is
 * a nested binding for the included title layout.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.view.WaveView;

public abstract class ActivityHomeDialogTranslationBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout btnEditDelete;

    @NonNull
    public final LinearLayout btnEditExit;

    @NonNull
    public final LinearLayout btnEditSelectAll;

    @NonNull
    public final LinearLayout btnRecordLeft;

    @NonNull
    public final LinearLayout btnRecordRight;

    @NonNull
    public final ImageView btnStopRecording;

    @NonNull
    public final ImageView btnSwapLanguage;

    @NonNull
    public final CardView cardLanguageSelector;

    @NonNull
    public final ImageView ivEditSelectAllIcon;

    @NonNull
    public final FrameLayout layoutBottomContainer;

    @NonNull
    public final LinearLayout layoutBottomControl;

    @NonNull
    public final LinearLayout layoutEditBottomControl;

    @NonNull
    public final RelativeLayout layoutRecordingOverlay;

    /**
     * Typed as the app's own WaveView, so its methods can be called without a cast.
     */
    @NonNull
    public final WaveView overlayWaveView;

    @NonNull
    public final RecyclerView rvChatList;

    /**
     * This is a binding, not a View: reach the title views through its fields and the included
     * root through getRoot().
     */
    @NonNull
    public final IncludeTitleBinding toolbar;

    @NonNull
    public final TextView tvBtnLeftText;

    @NonNull
    public final TextView tvBtnRightText;

    @NonNull
    public final TextView tvEditSelectAllText;

    /**
     * Both language labels are AppCompatTextView while the other labels are plain TextView. Each
     * field type follows the view class used in the layout, so changing that class means changing
     * this type too.
     */
    @NonNull
    public final AppCompatTextView tvLeftLanguage;

    @NonNull
    public final TextView tvRecordingHint;

    @NonNull
    public final AppCompatTextView tvRightLanguage;

    /**
     * The subclass must pass the views in exactly this order; each goes into its final field once.
     */
    protected ActivityHomeDialogTranslationBinding(Object _bindingComponent, View _root,
            int _localFieldCount, LinearLayout btnEditDelete, LinearLayout btnEditExit,
            LinearLayout btnEditSelectAll, LinearLayout btnRecordLeft, LinearLayout btnRecordRight,
            ImageView btnStopRecording, ImageView btnSwapLanguage, CardView cardLanguageSelector,
            ImageView ivEditSelectAllIcon, FrameLayout layoutBottomContainer,
            LinearLayout layoutBottomControl, LinearLayout layoutEditBottomControl,
            RelativeLayout layoutRecordingOverlay, WaveView overlayWaveView, RecyclerView rvChatList,
            IncludeTitleBinding toolbar, TextView tvBtnLeftText, TextView tvBtnRightText,
            TextView tvEditSelectAllText, AppCompatTextView tvLeftLanguage,
            TextView tvRecordingHint, AppCompatTextView tvRightLanguage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnEditDelete = btnEditDelete;
        this.btnEditExit = btnEditExit;
        this.btnEditSelectAll = btnEditSelectAll;
        this.btnRecordLeft = btnRecordLeft;
        this.btnRecordRight = btnRecordRight;
        this.btnStopRecording = btnStopRecording;
        this.btnSwapLanguage = btnSwapLanguage;
        this.cardLanguageSelector = cardLanguageSelector;
        this.ivEditSelectAllIcon = ivEditSelectAllIcon;
        this.layoutBottomContainer = layoutBottomContainer;
        this.layoutBottomControl = layoutBottomControl;
        this.layoutEditBottomControl = layoutEditBottomControl;
        this.layoutRecordingOverlay = layoutRecordingOverlay;
        this.overlayWaveView = overlayWaveView;
        this.rvChatList = rvChatList;
        this.toolbar = toolbar;
        this.tvBtnLeftText = tvBtnLeftText;
        this.tvBtnRightText = tvBtnRightText;
        this.tvEditSelectAllText = tvEditSelectAllText;
        this.tvLeftLanguage = tvLeftLanguage;
        this.tvRecordingHint = tvRecordingHint;
        this.tvRightLanguage = tvRightLanguage;
    }

    @NonNull
    public static ActivityHomeDialogTranslationBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the component overload with no parent, so the caller must add getRoot() to the
        // window, for example with setContentView.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityHomeDialogTranslationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // With root given, the layout root gets layout params for that parent. With attachToRoot
        // true, it is also added there.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityHomeDialogTranslationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // All inflate paths end here. The layout id is fixed, so this binding only wraps
        // activity_home_dialog_translation.
        return ViewDataBinding.<ActivityHomeDialogTranslationBinding>inflateInternal(inflater, R.layout.activity_home_dialog_translation, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static ActivityHomeDialogTranslationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ActivityHomeDialogTranslationBinding>inflateInternal(inflater, R.layout.activity_home_dialog_translation, null, false, component);
    }

    public static ActivityHomeDialogTranslationBinding bind(@NonNull View view) {
        // Wraps an already inflated view with the default component; the view should be this
        // layout's root.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityHomeDialogTranslationBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The inherited bind returns the base type, so the cast narrows it to this binding.
        return (ActivityHomeDialogTranslationBinding)bind(component, view, R.layout.activity_home_dialog_translation);
    }
}
