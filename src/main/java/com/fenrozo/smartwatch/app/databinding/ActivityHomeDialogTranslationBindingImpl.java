/*
 * Binds the translation dialog layout's views to typed fields, with no variables or data
 * expressions to evaluate. The public constructor has the library's mapBindings walk the inflated
 * tree once and fill a 23-slot array. Slot 0 is the root RelativeLayout and slots 1 to 22 are the
 * views whose ids are listed in sViewsWithIds. The private constructor casts each slot and hands
 * it to the superclass. Afterwards the only state is mDirtyFlags, guarded by this object's lock:
 * invalidateAll sets it and executeBindings clears it.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrozo.smartwatch.app.R;

public class ActivityHomeDialogTranslationBindingImpl extends ActivityHomeDialogTranslationBinding  {

    /**
     * Null, so mapBindings maps no included layouts through this table and only resolves the ids
     * listed in sViewsWithIds.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. For example, R.id.btn_edit_delete
        // lands in slot 18, which the private constructor casts to LinearLayout and passes as the
        // first view argument. A slot number changed here must be changed in the matching cast
        // too.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.card_language_selector, 2);
        sViewsWithIds.put(R.id.tv_left_language, 3);
        sViewsWithIds.put(R.id.btn_swap_language, 4);
        sViewsWithIds.put(R.id.tv_right_language, 5);
        sViewsWithIds.put(R.id.rv_chat_list, 6);
        sViewsWithIds.put(R.id.layout_bottom_container, 7);
        sViewsWithIds.put(R.id.layout_bottom_control, 8);
        sViewsWithIds.put(R.id.btn_record_left, 9);
        sViewsWithIds.put(R.id.tv_btn_left_text, 10);
        sViewsWithIds.put(R.id.btn_record_right, 11);
        sViewsWithIds.put(R.id.tv_btn_right_text, 12);
        sViewsWithIds.put(R.id.layout_edit_bottom_control, 13);
        sViewsWithIds.put(R.id.btn_edit_exit, 14);
        sViewsWithIds.put(R.id.btn_edit_select_all, 15);
        sViewsWithIds.put(R.id.iv_edit_select_all_icon, 16);
        sViewsWithIds.put(R.id.tv_edit_select_all_text, 17);
        sViewsWithIds.put(R.id.btn_edit_delete, 18);
        sViewsWithIds.put(R.id.layout_recording_overlay, 19);
        sViewsWithIds.put(R.id.overlay_wave_view, 20);
        sViewsWithIds.put(R.id.tv_recording_hint, 21);
        sViewsWithIds.put(R.id.btn_stop_recording, 22);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityHomeDialogTranslationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 is the array size: slot 0 for the root plus the 22 ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private ActivityHomeDialogTranslationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's parameter order, not slot order. The 0 says no
        // observable fields are tracked. Slot 1 holds the root of an included title layout, so it
        // is wrapped by IncludeTitleBinding.bind, or passed as null when mapping left that slot
        // empty.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[4]
            , (androidx.cardview.widget.CardView) bindings[2]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[19]
            , (com.fenrozo.smartwatch.app.view.WaveView) bindings[20]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (bindings[1]!=null) ? com.fenrozo.smartwatch.app.databinding.IncludeTitleBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (android.widget.TextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            );
        // Slot 0 is the root view. Its tag was only needed to find it during mapping, so it is
        // cleared here.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so a later lookup from that view returns this
        // instance.
        setRootTag(root);
        // Starts with a pending bind, so the first frame runs executeBindings once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag this binding uses. Any nonzero value keeps
                // hasPendingBindings true until executeBindings writes 0.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Right after construction the flags are 1, so this returns true until the first
            // executeBindings has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and stores nothing, because this class keeps no variable
        // fields.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no expressions to apply, running the bindings only clears the pending flag under
        // the same lock used by the other methods.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
