/*
 * Binds the user info text of the mine layout to a MineViewModel through four dirty bits: one per
 * LiveData, one for the view model itself and one for a full invalidation. setViewModel and the
 * LiveData callbacks routed through onFieldChange only set bits and request a rebind.
 * executeBindings later takes and clears the bits, re-registers whichever LiveData it re-reads,
 * and writes only the text views whose masks match. The other 23 mapped views are handed to the
 * parent with no binding logic.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.ui.viewmodels.MineViewModel;

/**
 * Binding for fragment_mine. The user name and user id rows show viewModel.userName and
 * viewModel.userId; both LiveData are observed through the lifecycle owner the fragment sets.
 */
public class FragmentMineBindingImpl extends FragmentMineBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots follow this table while the parent takes its views in another order. mineUserName
        // is slot 3 yet the last argument, and mineUserId is slot 4 yet just before it.
        sViewsWithIds.put(R.id.clMineUserInfo, 1);
        sViewsWithIds.put(R.id.ivUserAvatar, 2);
        sViewsWithIds.put(R.id.mineUserName, 3);
        sViewsWithIds.put(R.id.mineUserId, 4);
        sViewsWithIds.put(R.id.layoutPersonalInfo, 5);
        sViewsWithIds.put(R.id.minePersonalInfo, 6);
        sViewsWithIds.put(R.id.mineArrowPersonalInfo, 7);
        sViewsWithIds.put(R.id.layoutAccountSecurity, 8);
        sViewsWithIds.put(R.id.mineAccountSecurity, 9);
        sViewsWithIds.put(R.id.mineArrowAccountSecurity, 10);
        sViewsWithIds.put(R.id.layoutChangePassword, 11);
        sViewsWithIds.put(R.id.mineChangePassword, 12);
        sViewsWithIds.put(R.id.mineArrowChangePassword, 13);
        sViewsWithIds.put(R.id.layoutAiGuide, 14);
        sViewsWithIds.put(R.id.mineAiGuide, 15);
        sViewsWithIds.put(R.id.mineArrowAiGuide, 16);
        sViewsWithIds.put(R.id.layoutKeepAliveSettings, 17);
        sViewsWithIds.put(R.id.mineKeepAliveSettings, 18);
        sViewsWithIds.put(R.id.mineArrowKeepAliveSettings, 19);
        sViewsWithIds.put(R.id.layoutFeedback, 20);
        sViewsWithIds.put(R.id.mineFeedback, 21);
        sViewsWithIds.put(R.id.mineArrowFeedback, 22);
        sViewsWithIds.put(R.id.layoutAboutUs, 23);
        sViewsWithIds.put(R.id.mineAboutUs, 24);
        sViewsWithIds.put(R.id.mineArrowAboutUs, 25);
    }
    // views
    @NonNull
    private final android.view.View mboundView0;

    public FragmentMineBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 26 slots: the root at 0 plus the 25 views listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    private FragmentMineBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: the userName and userId LiveData of the view model.
        super(bindingComponent, root, 2
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[23]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.view.View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 stands for no single value, but it is part of both masks 0xd and 0xe. A
                // full invalidation therefore re-reads both LiveData and rewrites both text views.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 1 is handled. Its value is cast to MineViewModel, so an object of another type
        // throws ClassCastException, and any other id returns false with nothing changed.
        if (1 == variableId) {
            setViewModel((MineViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MineViewModel ViewModel) {
        // Bit 0x4 is in both masks, so a new view model, null included, re-registers both LiveData
        // and rewrites both texts on the next pass.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Notifies callbacks registered on this binding for property 1, then schedules a rebind
        // instead of binding at once.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index used in updateLiveDataRegistration: 0 for userName, 1 for
        // userId. Any other index returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelUserName((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeViewModelUserId((LiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelUserName(LiveData<String> ViewModelUserName, int fieldId) {
        // A LiveData change arrives with fieldId 0. Returning true lets the base class request a
        // rebind; other ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUserId(LiveData<String> ViewModelUserId, int fieldId) {
        // Works like the userName handler but sets bit 0x2, which only the userId mask 0xe
        // contains.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so a change that lands during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MineViewModel viewModel = mViewModel;
        String viewModelUserNameGetValue = null;
        String viewModelUserIdGetValue = null;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd joins userName (0x1), viewModel (0x4) and full invalidation (0x8). When only
            // userId emits, dirtyFlags is 0x2, so 0x2 & 0xd is 0 and this branch is skipped.
            // Meanwhile 0x2 & 0xe is 0x2, so only the userId text is updated.
            if ((dirtyFlags & 0xdL) != 0) {
                LiveData<String> viewModelUserName = viewModel != null ? viewModel.getUserName() : null;
                // Registering under slot 0 moves the observer to the current LiveData, or drops it
                // when the view model or its LiveData is null.
                updateLiveDataRegistration(0, viewModelUserName);
                if (viewModelUserName != null) {
                    // A LiveData without a value yet gives null, which is passed to setText as is.
                    viewModelUserNameGetValue = viewModelUserName.getValue();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                LiveData<String> viewModelUserId = viewModel != null ? viewModel.getUserId() : null;
                updateLiveDataRegistration(1, viewModelUserId);
                if (viewModelUserId != null) {
                    viewModelUserIdGetValue = viewModelUserId.getValue();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {
            // Runs on the same mask as the read above, so the text gets the value just read, or
            // null when there is no view model.
            TextViewBindingAdapter.setText(this.mineUserName, viewModelUserNameGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            TextViewBindingAdapter.setText(this.mineUserId, viewModelUserIdGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.userName
        flag 1 (0x2L): viewModel.userId
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
