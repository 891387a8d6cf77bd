package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.fenrozo.smartwatch.app.R;

/**
 * A data binding class for the
 * {@code R.layout.activity_album_photo_preview} layout file.
 */
public abstract class ActivityAlbumPhotoPreviewBinding extends ViewDataBinding {
    
    /**
     * The back {@link ImageView}.
     */
    @androidx.annotation.NonNull
    public final ImageView ivBack;
    
    /**
     * The edit {@link ImageView}.
     */
    @androidx.annotation.NonNull
    public final ImageView ivEdit;
    
    /**
     * The {@link TextView} showing the denoise status.
     */
    @androidx.annotation.NonNull
    public final TextView tvDenoiseStatus;
    
    /**
     * The {@link ViewPager2} holding the previewed photos.
     */
    @androidx.annotation.NonNull
    public final ViewPager2 viewPager;
    

    /**
     * Get the {@link ActivityAlbumPhotoPreviewBinding} instance bound to the
     * root view.<br>
     * It calls {@link #bind(View, Object)} with {@code DataBindingUtil.getDefaultComponent()}.
     *
     * @param root the root view.
     * @return the bound instance.
     */
    public static ActivityAlbumPhotoPreviewBinding bind(@androidx.annotation.NonNull final View root) {
        // root must be the root view of R.layout.activity_album_photo_preview; the component is
        // the app-wide default.
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Get the inflated {@link ActivityAlbumPhotoPreviewBinding} instance
     * with layout {@code R.layout.activity_album_photo_preview}.<br>
     * It calls {@link #inflate(LayoutInflater, ViewGroup, boolean, Object)}
     * with {@link DataBindingUtil#getDefaultComponent()}.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @param parent   the optional parent view.
     * @param attachToParent   whether the inflated view is attached to {@code parent}.
     * @return the inflated instance.
     */
    @androidx.annotation.NonNull
    public static ActivityAlbumPhotoPreviewBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater, @androidx.annotation.Nullable final ViewGroup parent, final boolean attachToParent) {
        // With attachToParent true the view is added to parent at once; when false, parent is used
        // only for layout params.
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
    public static ActivityAlbumPhotoPreviewBinding bind(@androidx.annotation.NonNull final View root, @androidx.annotation.Nullable final Object component) {
        // The fixed layout id means the returned binding is always this layout's type, so the cast
        // holds.
        return (ActivityAlbumPhotoPreviewBinding) ViewDataBinding.bind(component, root, R.layout.activity_album_photo_preview);
    }

    /**
     * Get the inflated {@link ActivityAlbumPhotoPreviewBinding} instance
     * with layout {@code R.layout.activity_album_photo_preview}.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @param root the optional parent view.
     * @param attachToParent whether the inflated view is attached to {@code root}.
     * @param component the data binding component.
     * @return the inflated instance.
     */
    @Deprecated
    @androidx.annotation.NonNull
    public static ActivityAlbumPhotoPreviewBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater, @androidx.annotation.Nullable final ViewGroup root, final boolean attachToParent, @androidx.annotation.Nullable final Object component) {
        // All inflate overloads end here with this fixed layout id.
        return (ActivityAlbumPhotoPreviewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_album_photo_preview, root, attachToParent, component);
    }

    /**
     * Get the inflated {@link ActivityAlbumPhotoPreviewBinding} instance without a parent.<br>
     * It calls {@link #inflate(LayoutInflater, Object)}
     * with {@link DataBindingUtil#getDefaultComponent()}.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @return the inflated instance.
     */
    @androidx.annotation.NonNull
    public static ActivityAlbumPhotoPreviewBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes are not applied until it is added
        // to a container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Get the inflated {@link ActivityAlbumPhotoPreviewBinding} instance without a parent,
     * using the given data binding component.
     *
     * @param inflater the {@link LayoutInflater} instance.
     * @param component the data binding component.
     * @return the inflated instance.
     */
    @Deprecated
    @androidx.annotation.NonNull
    public static ActivityAlbumPhotoPreviewBinding inflate(@androidx.annotation.NonNull final LayoutInflater inflater, @androidx.annotation.Nullable final Object component) {
        // Equivalent to passing a null parent and false for attachment.
        return (ActivityAlbumPhotoPreviewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_album_photo_preview, null, false, component);
    }


    /**
     * Instantiates a new ActivityAlbumPhotoPreviewBinding
     */
    protected ActivityAlbumPhotoPreviewBinding(final Object bindingComponent, final View root, final int localFieldCount, final ImageView ivBack, final ImageView ivEdit, final TextView tvDenoiseStatus, final ViewPager2 viewPager) {
        // Each view is assigned once, in the parameter order the implementing class uses. Changing
        // ids in the layout changes this signature and that caller together.
        super(bindingComponent, root, localFieldCount);
        this.ivBack = ivBack;
        this.ivEdit = ivEdit;
        this.tvDenoiseStatus = tvDenoiseStatus;
        this.viewPager = viewPager;
    }

}
