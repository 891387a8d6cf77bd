/*
 * Builds the simultaneous translation binding from an existing view tree. A static table maps each
 * view id to a slot, and mapBindings fills a 22-slot array from the tree. The private constructor
 * then casts each slot into the matching parent field. The layout declares no variables or
 * observables, so the dirty flag is the only state: invalidateAll sets it, requestRebind schedules
 * executeBindings, and executeBindings clears it without touching any view.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.view.PulseWaveView;
import com.fenrozo.smartwatch.app.view.WaveView;

public class ActivityHomeVoiceAssistantSimultaneousTranslationBindingImpl extends ActivityHomeVoiceAssistantSimultaneousTranslationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The title bar is not listed as an included layout; it is found by id like the other
        // views and wrapped separately in the constructor.
        sIncludes = null;
        // Slots run from 1 to 21, and slot 0 is kept for the root. For example, R.id.waveView maps
        // to 8, so mapBindings puts that view in bindings[8] and the constructor casts it to
        // WaveView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.card_simultaneous_translation_languages2, 2);
        sViewsWithIds.put(R.id.ts_source_language, 3);
        sViewsWithIds.put(R.id.ts_transmission, 4);
        sViewsWithIds.put(R.id.ts_target_language, 5);
        sViewsWithIds.put(R.id.rvSourceTranslation, 6);
        sViewsWithIds.put(R.id.txtSimultaneousTranslationTips, 7);
        sViewsWithIds.put(R.id.waveView, 8);
        sViewsWithIds.put(R.id.rvTargetTranslation, 9);
        sViewsWithIds.put(R.id.ll_simultaneous_translation_start, 10);
        sViewsWithIds.put(R.id.btnSimultaneousTranslationStart, 11);
        sViewsWithIds.put(R.id.rl_sound_wave, 12);
        sViewsWithIds.put(R.id.tv_ptt_hint, 13);
        sViewsWithIds.put(R.id.ts_sound_reception, 14);
        sViewsWithIds.put(R.id.ll_recording_dialog, 15);
        sViewsWithIds.put(R.id.dialogPulseView, 16);
        sViewsWithIds.put(R.id.tv_recording_dialog_hint, 17);
        sViewsWithIds.put(R.id.rvSimultaneousTranslation, 18);
        sViewsWithIds.put(R.id.switch_simultaneous_translation, 19);
        sViewsWithIds.put(R.id.txtSimultaneousTranslationLanguages, 20);
        sViewsWithIds.put(R.id.card_simultaneous_translation_languages, 21);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public ActivityHomeVoiceAssistantSimultaneousTranslationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 22 is the root slot plus the 21 ids in the table. mapBindings is static and
        // runs before super, so its result can feed the final fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivityHomeVoiceAssistantSimultaneousTranslationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's field order, so the indexes jump around. If a view under
        // one of these ids has another type, its cast throws ClassCastException. The title binding
        // is null when slot 1 found no view.
        super(bindingComponent, root, 0
            , (ImageView) bindings[11]
            , (View) bindings[21]
            , (CardView) bindings[2]
            , (PulseWaveView) bindings[16]
            , (LinearLayout) bindings[15]
            , (LinearLayout) bindings[10]
            , (RelativeLayout) bindings[12]
            , (RecyclerView) bindings[18]
            , (RecyclerView) bindings[6]
            , (RecyclerView) bindings[9]
            , (SwitchCompat) bindings[19]
            , bindings[1] != null ? IncludeTitleBinding.bind((View) bindings[1]) : null
            , (ImageView) bindings[14]
            , (AppCompatTextView) bindings[3]
            , (AppCompatTextView) bindings[5]
            , (ImageView) bindings[4]
            , (TextView) bindings[13]
            , (TextView) bindings[17]
            , (TextView) bindings[20]
            , (TextView) bindings[7]
            , (WaveView) bindings[8]
            );
        // Slot 0 is the root RelativeLayout, and its tag is cleared once mapping is done.
        // setRootTag then stores this binding on the root, so a later lookup from that view
        // returns this instance.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a first pass, even though that pass writes nothing
        // to the views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The field's initializer sets every bit. This narrows it to bit 0, the only flag
                // in use since there are no variables, and the lock matches the one in
                // executeBindings.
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
