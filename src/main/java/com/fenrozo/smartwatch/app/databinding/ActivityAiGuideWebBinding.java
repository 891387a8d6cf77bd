package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * A data binding class for the
 * {@code R.layout.activity_ai_guide_web} layout file.
 */
public abstract class ActivityAiGuideWebBinding extends ViewDataBinding {
    
    /**
     * The {@link TextView} instance for declared id {@code "btn_retry"}.
     */
    @androidx.annotation.NonNull
    public final TextView btnRetry;
    
    /**
     * The {@link LinearLayout} instance for declared id {@code "layout_error_retry"}.
     */
    @androidx.annotation.NonNull
    public final LinearLayout layoutErrorRetry;
    
    /**
     * The {@link ProgressBar} instance for declared id {@code "progress_bar"}.
     */
    @androidx.annotation.NonNull
    public final ProgressBar progressBar;
    
    /**
     * The {@link IncludeTitleBinding} instance within the layout for declared id {@code "toolbar"}.
     */
    @androidx.annotation.NonNull
    public final IncludeTitleBinding toolbar;
    
    /**
     * The {@link WebView} instance for declared id {@code "webview"}.
     */
    @androidx.annotation.NonNull
    public final WebView webview;
    

    /**
     * Get the {@link ActivityAiGuideWebBinding} instance bound to the
     * root view.<br>
     * It calls {@link #bind(View, Object)} with {@code DataBindingUtil.getDefaultComponent()}.
     *
     * @param root the root view.
     * @return the bound instance.
     */
    public static ActivityAiGuideWebBinding bind(@androidx.annotation.NonNull final View root) {
        // root must be the root view of R.layout.activity_ai_guide_web; the component is the
        // app-wide default.
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Get the inflated {@link ActivityAiGuideWebBinding} instance
     * with layout {@code R.layout.activity_ai_guide_web}.<br>
     * It calls {@link #inflate(LayoutInflater, ViewGroup, boolean, Object)}
     * with {@link DataBindingUtil#getDefaultComponent()}.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @param parent   the optional parent view.
     * @param attachToParent   whether the inflated view is attached to {@code parent}.
     * @return the inflated instance.
     */
    @androidx.annotation.NonNull
    public static ActivityAiGuideWebBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater, @androidx.annotation.Nullable final ViewGroup parent, final boolean attachToParent) {
        // With attachToParent true the view is added to parent straight away; when false, parent
        // only supplies layout params.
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
    public static ActivityAiGuideWebBinding bind(@androidx.annotation.NonNull final View root, @androidx.annotation.Nullable final Object component) {
        // The fixed layout id guarantees the returned binding is this layout's type, so the cast
        // holds.
        return (ActivityAiGuideWebBinding) ViewDataBinding.bind(component, root, R.layout.activity_ai_guide_web);
    }

    /**
     * Get the inflated {@link ActivityAiGuideWebBinding} instance
     * with layout {@code R.layout.activity_ai_guide_web}.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @param root the optional parent view.
     * @param attachToParent whether the inflated view is attached to {@code root}.
     * @param component the data binding component.
     * @return the inflated instance.
     */
    @Deprecated
    @androidx.annotation.NonNull
    public static ActivityAiGuideWebBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater, @androidx.annotation.Nullable final ViewGroup root, final boolean attachToParent, @androidx.annotation.Nullable final Object component) {
        // All inflate overloads funnel here with this fixed layout id.
        return (ActivityAiGuideWebBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_ai_guide_web, root, attachToParent, component);
    }

    /**
     * Get the inflated {@link ActivityAiGuideWebBinding} instance without a parent.<br>
     * It calls {@link #inflate(LayoutInflater, Object)}
     * with {@link DataBindingUtil#getDefaultComponent()}.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @return the inflated instance.
     */
    @androidx.annotation.NonNull
    public static ActivityAiGuideWebBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes stay unapplied until the view is
        // placed in a container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Get the inflated {@link ActivityAiGuideWebBinding} instance without a parent,
     * using the given data binding component.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @param component the data binding component.
     * @return the inflated instance.
     */
    @Deprecated
    @androidx.annotation.NonNull
    public static ActivityAiGuideWebBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater, @androidx.annotation.Nullable final Object component) {
        // Equivalent to passing a null parent and false for attachment.
        return (ActivityAiGuideWebBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_ai_guide_web, null, false, component);
    }


    /**
     * Instantiates a new ActivityAiGuideWebBinding
     */
    protected ActivityAiGuideWebBinding(final Object bindingComponent, final View root, final int localFieldCount, final TextView btnRetry, final LinearLayout layoutErrorRetry, final ProgressBar progressBar, final IncludeTitleBinding toolbar, final WebView webview) {
        // Assigned once, in the order the Impl supplies them. toolbar is a binding of the included
        // title layout, not a raw view.
        super(bindingComponent, root, localFieldCount);
        this.btnRetry = btnRetry;
        this.layoutErrorRetry = layoutErrorRetry;
        this.progressBar = progressBar;
        this.toolbar = toolbar;
        this.webview = webview;
    }

}
