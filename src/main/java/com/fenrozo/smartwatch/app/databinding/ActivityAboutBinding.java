package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * A data binding class for the
 * {@code R.layout.activity_about} layout file.
 */
public abstract class ActivityAboutBinding extends ViewDataBinding {
    
    /**
     * The {@link TextView} instance for declared id {@code "aboutPrivacyAgreement"}.
     */
    @androidx.annotation.NonNull
    public final TextView aboutPrivacyAgreement;
    
    /**
     * The {@link TextView} instance for declared id {@code "aboutUserAgreement"}.
     */
    @androidx.annotation.NonNull
    public final TextView aboutUserAgreement;
    
    /**
     * The {@link AppCompatButton} instance for declared id {@code "btn_share"}.
     */
    @androidx.annotation.NonNull
    public final AppCompatButton btnShare;
    
    /**
     * The {@link ImageView} instance for declared id {@code "img_qrcode"}.
     */
    @androidx.annotation.NonNull
    public final ImageView imgQrcode;
    
    /**
     * The root {@link LinearLayout} of the layout.
     */
    @androidx.annotation.NonNull
    public final LinearLayout llAbout;
    
    /**
     * The {@link TextView} instance for declared id {@code "tv_icp"}.
     */
    @androidx.annotation.NonNull
    public final TextView tvIcp;
    
    /**
     * The {@link TextView} instance for declared id {@code "tv_link_open_sourece_protcol"}.
     */
    @androidx.annotation.NonNull
    public final TextView tvLinkOpenSoureceProtcol;
    
    /**
     * The {@link TextView} instance for declared id {@code "tv_version"}.
     */
    @androidx.annotation.NonNull
    public final TextView tvVersion;
    

    /**
     * Get the {@link ActivityAboutBinding} instance bound to the
     * root view.<br>
     * It calls {@link #bind(View, Object)} with {@code DataBindingUtil.getDefaultComponent()}.
     *
     * @param root the root view.
     * @return the bound instance.
     */
    public static ActivityAboutBinding bind(@androidx.annotation.NonNull final View root) {
        // root must be the root view of R.layout.activity_about; the component is whatever default
        // was set for the whole app.
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Get the inflated {@link ActivityAboutBinding} instance
     * with layout {@code R.layout.activity_about}.<br>
     * It calls {@link #inflate(LayoutInflater, ViewGroup, boolean, Object)}
     * with {@link DataBindingUtil#getDefaultComponent()}.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @param parent   the optional parent view.
     * @param attachToParent   whether the inflated view is attached to {@code parent}.
     * @return the inflated instance.
     */
    @androidx.annotation.NonNull
    public static ActivityAboutBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater, @androidx.annotation.Nullable final ViewGroup parent, final boolean attachToParent) {
        // With attachToParent true the inflated view is added to parent at once; when false,
        // parent still supplies the layout params.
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
    public static ActivityAboutBinding bind(@androidx.annotation.NonNull final View root, @androidx.annotation.Nullable final Object component) {
        // The layout id is fixed here, so the binding returned is always the one for
        // activity_about and the cast holds.
        return (ActivityAboutBinding) ViewDataBinding.bind(component, root, R.layout.activity_about);
    }

    /**
     * Get the inflated {@link ActivityAboutBinding} instance
     * with layout {@code R.layout.activity_about}.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @param root the optional parent view.
     * @param attachToParent whether the inflated view is attached to {@code root}.
     * @param component the data binding component.
     * @return the inflated instance.
     */
    @Deprecated
    @androidx.annotation.NonNull
    public static ActivityAboutBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater, @androidx.annotation.Nullable final ViewGroup root, final boolean attachToParent, @androidx.annotation.Nullable final Object component) {
        // Every inflate overload ends here; callers choose only the parent, the attachment and the
        // component, never the layout.
        return (ActivityAboutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_about, root, attachToParent, component);
    }

    /**
     * Get the inflated {@link ActivityAboutBinding} instance without a parent.<br>
     * It calls {@link #inflate(LayoutInflater, Object)}
     * with {@link DataBindingUtil#getDefaultComponent()}.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @return the inflated instance.
     */
    @androidx.annotation.NonNull
    public static ActivityAboutBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater) {
        // Without a parent, the root's layout_ attributes are not applied until it is added to a
        // container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Get the inflated {@link ActivityAboutBinding} instance without a parent,
     * using the given data binding component.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @param component the data binding component.
     * @return the inflated instance.
     */
    @Deprecated
    @androidx.annotation.NonNull
    public static ActivityAboutBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater, @androidx.annotation.Nullable final Object component) {
        // Same as the four-argument form with a null parent and no attachment.
        return (ActivityAboutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_about, null, false, component);
    }


    /**
     * Instantiates a new ActivityAboutBinding
     */
    protected ActivityAboutBinding(final Object bindingComponent, final View root, final int localFieldCount, final TextView aboutPrivacyAgreement, final TextView aboutUserAgreement, final AppCompatButton btnShare, final ImageView imgQrcode, final LinearLayout llAbout, final TextView tvIcp, final TextView tvLinkOpenSoureceProtcol, final TextView tvVersion) {
        // Each view is assigned once. The Impl passes them in this parameter order from its
        // bindings array, so reordering parameters needs a matching change there.
        super(bindingComponent, root, localFieldCount);
        this.aboutPrivacyAgreement = aboutPrivacyAgreement;
        this.aboutUserAgreement = aboutUserAgreement;
        this.btnShare = btnShare;
        this.imgQrcode = imgQrcode;
        this.llAbout = llAbout;
        this.tvIcp = tvIcp;
        this.tvLinkOpenSoureceProtcol = tvLinkOpenSoureceProtcol;
        this.tvVersion = tvVersion;
    }

}
