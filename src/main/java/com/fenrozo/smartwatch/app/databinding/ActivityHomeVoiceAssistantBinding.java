/*
 * Declares the typed view holder for the activity_home_voice_assistant layout: thirty final
 * references, one of which, toolbar, is a nested IncludeTitleBinding rather than a plain view. The
 * command labels come in pairs, one field ending Cn and one ending En for each of twelve commands,
 * with a matching pair for the wake word. Static inflate and bind overloads resolve to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.activity_home_voice_assistant, filling in DataBindingUtil.getDefaultComponent() where
 * no component is given. Fields are set once in the constructor and never reassigned.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Cannot be created directly; instances come from the static inflate and bind methods, which
 * return the concrete subclass built for this layout.
 */
public abstract class ActivityHomeVoiceAssistantBinding extends ViewDataBinding {
  /**
   * Holds tvNoticeAiGuide in the layout; both are plain references with no behaviour attached
   * here.
   */
  @NonNull
  public final LinearLayout layoutNoticeAiGuide;

  @NonNull
  public final SwitchCompat switchVoiceWakeUp;

  /**
   * A binding of an included title layout, not a view, so its own views are reached through this
   * object. The subclass builds it with IncludeTitleBinding.bind on the view found for the toolbar
   * id and passes null when that slot is empty.
   */
  @NonNull
  public final IncludeTitleBinding toolbar;

  /**
   * The twenty-four tvCmd fields form twelve pairs, a Cn and an En label per command, listed
   * alphabetically by command rather than in the slot order the view map assigns.
   */
  @NonNull
  public final TextView tvCmdAnswerCallCn;

  @NonNull
  public final TextView tvCmdAnswerCallEn;

  @NonNull
  public final TextView tvCmdAudioRecordingCn;

  @NonNull
  public final TextView tvCmdAudioRecordingEn;

  @NonNull
  public final TextView tvCmdDecreaseVolumeCn;

  @NonNull
  public final TextView tvCmdDecreaseVolumeEn;

  @NonNull
  public final TextView tvCmdHangUpCallCn;

  @NonNull
  public final TextView tvCmdHangUpCallEn;

  @NonNull
  public final TextView tvCmdIncreaseVolumeCn;

  @NonNull
  public final TextView tvCmdIncreaseVolumeEn;

  @NonNull
  public final TextView tvCmdNextSongCn;

  @NonNull
  public final TextView tvCmdNextSongEn;

  @NonNull
  public final TextView tvCmdPlayMusicCn;

  @NonNull
  public final TextView tvCmdPlayMusicEn;

  @NonNull
  public final TextView tvCmdPrevSongCn;

  @NonNull
  public final TextView tvCmdPrevSongEn;

  @NonNull
  public final TextView tvCmdStopAudioRecordingCn;

  @NonNull
  public final TextView tvCmdStopAudioRecordingEn;

  @NonNull
  public final TextView tvCmdStopVideoRecordingCn;

  @NonNull
  public final TextView tvCmdStopVideoRecordingEn;

  @NonNull
  public final TextView tvCmdTakePhotoCn;

  @NonNull
  public final TextView tvCmdTakePhotoEn;

  @NonNull
  public final TextView tvCmdVideoRecordingCn;

  @NonNull
  public final TextView tvCmdVideoRecordingEn;

  @NonNull
  public final TextView tvNoticeAiGuide;

  @NonNull
  public final TextView tvWakeWordCn;

  @NonNull
  public final TextView tvWakeWordEn;

  /**
   * Parameters follow the alphabetical field order; with twenty-eight TextView parameters in a
   * row, swapping two still compiles, so a subclass must line up each slot with its parameter
   * name.
   */
  protected ActivityHomeVoiceAssistantBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout layoutNoticeAiGuide, SwitchCompat switchVoiceWakeUp,
      IncludeTitleBinding toolbar, TextView tvCmdAnswerCallCn, TextView tvCmdAnswerCallEn,
      TextView tvCmdAudioRecordingCn, TextView tvCmdAudioRecordingEn,
      TextView tvCmdDecreaseVolumeCn, TextView tvCmdDecreaseVolumeEn,
      TextView tvCmdHangUpCallCn, TextView tvCmdHangUpCallEn, TextView tvCmdIncreaseVolumeCn,
      TextView tvCmdIncreaseVolumeEn, TextView tvCmdNextSongCn, TextView tvCmdNextSongEn,
      TextView tvCmdPlayMusicCn, TextView tvCmdPlayMusicEn, TextView tvCmdPrevSongCn,
      TextView tvCmdPrevSongEn, TextView tvCmdStopAudioRecordingCn,
      TextView tvCmdStopAudioRecordingEn, TextView tvCmdStopVideoRecordingCn,
      TextView tvCmdStopVideoRecordingEn, TextView tvCmdTakePhotoCn, TextView tvCmdTakePhotoEn,
      TextView tvCmdVideoRecordingCn, TextView tvCmdVideoRecordingEn, TextView tvNoticeAiGuide,
      TextView tvWakeWordCn, TextView tvWakeWordEn) {
    // _localFieldCount is handed to ViewDataBinding, which sizes its table of observed fields from
    // it.
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutNoticeAiGuide = layoutNoticeAiGuide;
    this.switchVoiceWakeUp = switchVoiceWakeUp;
    this.toolbar = toolbar;
    this.tvCmdAnswerCallCn = tvCmdAnswerCallCn;
    this.tvCmdAnswerCallEn = tvCmdAnswerCallEn;
    this.tvCmdAudioRecordingCn = tvCmdAudioRecordingCn;
    this.tvCmdAudioRecordingEn = tvCmdAudioRecordingEn;
    this.tvCmdDecreaseVolumeCn = tvCmdDecreaseVolumeCn;
    this.tvCmdDecreaseVolumeEn = tvCmdDecreaseVolumeEn;
    this.tvCmdHangUpCallCn = tvCmdHangUpCallCn;
    this.tvCmdHangUpCallEn = tvCmdHangUpCallEn;
    this.tvCmdIncreaseVolumeCn = tvCmdIncreaseVolumeCn;
    this.tvCmdIncreaseVolumeEn = tvCmdIncreaseVolumeEn;
    this.tvCmdNextSongCn = tvCmdNextSongCn;
    this.tvCmdNextSongEn = tvCmdNextSongEn;
    this.tvCmdPlayMusicCn = tvCmdPlayMusicCn;
    this.tvCmdPlayMusicEn = tvCmdPlayMusicEn;
    this.tvCmdPrevSongCn = tvCmdPrevSongCn;
    this.tvCmdPrevSongEn = tvCmdPrevSongEn;
    this.tvCmdStopAudioRecordingCn = tvCmdStopAudioRecordingCn;
    this.tvCmdStopAudioRecordingEn = tvCmdStopAudioRecordingEn;
    this.tvCmdStopVideoRecordingCn = tvCmdStopVideoRecordingCn;
    this.tvCmdStopVideoRecordingEn = tvCmdStopVideoRecordingEn;
    this.tvCmdTakePhotoCn = tvCmdTakePhotoCn;
    this.tvCmdTakePhotoEn = tvCmdTakePhotoEn;
    this.tvCmdVideoRecordingCn = tvCmdVideoRecordingCn;
    this.tvCmdVideoRecordingEn = tvCmdVideoRecordingEn;
    this.tvNoticeAiGuide = tvNoticeAiGuide;
    this.tvWakeWordCn = tvWakeWordCn;
    this.tvWakeWordEn = tvWakeWordEn;
  }

  /**
   * Inflates with no parent, so the returned root is unattached and gets no layout params from a
   * parent.
   */
  @NonNull
  public static ActivityHomeVoiceAssistantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToParent true the root is added to parent during inflation; with false, parent only
   * supplies layout params.
   */
  @NonNull
  public static ActivityHomeVoiceAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable android.view.ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit component, which may be null and is passed to inflateInternal unchanged.
   */
  @Deprecated
  @NonNull
  public static ActivityHomeVoiceAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable android.view.ViewGroup parent, boolean attachToParent,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityHomeVoiceAssistantBinding>inflateInternal(inflater, R.layout.activity_home_voice_assistant, parent, attachToParent, component);
  }

  @Deprecated
  @NonNull
  public static ActivityHomeVoiceAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with parent null and attachToParent false.
    return ViewDataBinding.<ActivityHomeVoiceAssistantBinding>inflateInternal(inflater, R.layout.activity_home_voice_assistant, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout; the concrete constructor also binds the
   * included title inside it.
   */
  public static ActivityHomeVoiceAssistantBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomeVoiceAssistantBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is needed because ViewDataBinding.bind returns the base type; the layout id selects
    // the concrete class built around view.
    return (ActivityHomeVoiceAssistantBinding)bind(component, view, R.layout.activity_home_voice_assistant);
  }
}
