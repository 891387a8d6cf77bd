/*
 * Concrete binding for the voice-assistant layout: sViewsWithIds gives each of thirty view ids a
 * slot, mapBindings fills a 31-element array with the root LinearLayout at slot 0, and the private
 * constructor casts each slot into the parent's fields. Slot 1 is handled differently from the
 * rest: it is passed to IncludeTitleBinding.bind, so toolbar becomes a nested binding. After the
 * fields are set the root tag is cleared, this binding is registered on the root, and
 * invalidateAll schedules a rebind whose executeBindings only clears the dirty flags.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrozo.smartwatch.app.R;

public class ActivityHomeVoiceAssistantBindingImpl extends ActivityHomeVoiceAssistantBinding {

    /**
     * Null, so the toolbar slot is found by id like any other view and turned into a binding in
     * the constructor.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The toolbar takes slot 1 and the wake switch slot 2, then each Cn label is followed by
        // its En label. For example R.id.tv_cmd_take_photo_cn maps to 9 and
        // R.id.tv_cmd_take_photo_en to 10, which the constructor passes as tvCmdTakePhotoCn and
        // tvCmdTakePhotoEn.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.switch_voice_wake_up, 2);
        sViewsWithIds.put(R.id.tv_wake_word_cn, 3);
        sViewsWithIds.put(R.id.tv_wake_word_en, 4);
        sViewsWithIds.put(R.id.tv_cmd_answer_call_cn, 5);
        sViewsWithIds.put(R.id.tv_cmd_answer_call_en, 6);
        sViewsWithIds.put(R.id.tv_cmd_hang_up_call_cn, 7);
        sViewsWithIds.put(R.id.tv_cmd_hang_up_call_en, 8);
        sViewsWithIds.put(R.id.tv_cmd_take_photo_cn, 9);
        sViewsWithIds.put(R.id.tv_cmd_take_photo_en, 10);
        sViewsWithIds.put(R.id.tv_cmd_video_recording_cn, 11);
        sViewsWithIds.put(R.id.tv_cmd_video_recording_en, 12);
        sViewsWithIds.put(R.id.tv_cmd_stop_video_recording_cn, 13);
        sViewsWithIds.put(R.id.tv_cmd_stop_video_recording_en, 14);
        sViewsWithIds.put(R.id.tv_cmd_play_music_cn, 15);
        sViewsWithIds.put(R.id.tv_cmd_play_music_en, 16);
        sViewsWithIds.put(R.id.tv_cmd_prev_song_cn, 17);
        sViewsWithIds.put(R.id.tv_cmd_prev_song_en, 18);
        sViewsWithIds.put(R.id.tv_cmd_next_song_cn, 19);
        sViewsWithIds.put(R.id.tv_cmd_next_song_en, 20);
        sViewsWithIds.put(R.id.tv_cmd_decrease_volume_cn, 21);
        sViewsWithIds.put(R.id.tv_cmd_decrease_volume_en, 22);
        sViewsWithIds.put(R.id.tv_cmd_increase_volume_cn, 23);
        sViewsWithIds.put(R.id.tv_cmd_increase_volume_en, 24);
        sViewsWithIds.put(R.id.tv_cmd_audio_recording_cn, 25);
        sViewsWithIds.put(R.id.tv_cmd_audio_recording_en, 26);
        sViewsWithIds.put(R.id.tv_cmd_stop_audio_recording_cn, 27);
        sViewsWithIds.put(R.id.tv_cmd_stop_audio_recording_en, 28);
        sViewsWithIds.put(R.id.layout_notice_ai_guide, 29);
        sViewsWithIds.put(R.id.tv_notice_ai_guide, 30);
    }
    /**
     * Root view taken from bindings[0]; it is kept only here, not among the parent's public
     * fields.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Starts with every bit set, but the constructor's invalidateAll call replaces it with 0x1;
     * zero means no binding work is pending.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityHomeVoiceAssistantBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 31 covers the thirty mapped ids at slots 1 to 30 plus the root at slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private ActivityHomeVoiceAssistantBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the observed-field count; the null check on slot 1 keeps
        // IncludeTitleBinding.bind from being called when no toolbar view was found.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[29]
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , bindings[1] != null ? com.fenrozo.smartwatch.app.databinding.IncludeTitleBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag before setRootTag records this binding on the root view for later
        // lookup from that view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Comes last so a rebind is scheduled only after every field, including toolbar, has been
        // assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
}
