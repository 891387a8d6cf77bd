/*
 * Fills the language settings binding from a view tree. The static id table assigns slots 1 to 5,
 * mapBindings collects the root and those views into a six-slot array, and the private constructor
 * casts each slot into the parent's fields. With no variables, the dirty flag alone records
 * whether executeBindings has run since the last invalidateAll.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public class ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBindingImpl extends ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers decide the array index. For example, the view under
        // R.id.translation_languages_english_check lands in bindings[5] and becomes the last
        // TextView argument.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.translation_languages_chinese, 2);
        sViewsWithIds.put(R.id.translation_languages_chinese_check, 3);
        sViewsWithIds.put(R.id.translation_languages_english, 4);
        sViewsWithIds.put(R.id.translation_languages_english_check, 5);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots hold the root at 0 plus the five ids. An id that is missing from the tree
        // leaves its slot null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , bindings[1] != null ? IncludeTitleBinding.bind((View) bindings[1]) : null
            , (CardView) bindings[2]
            , (TextView) bindings[3]
            , (CardView) bindings[4]
            , (TextView) bindings[5]
            );
        // The root here is a LinearLayout. Its tag is cleared, and setRootTag links the root view
        // back to this binding for later lookups.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The field starts with all bits set, and this narrows it to bit 0. Either way,
                // hasPendingBindings reports true until executeBindings clears it.
                mDirtyFlags = 0x1L;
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
        // No variables exist, so nothing is stored, and the method returns true whatever the id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
