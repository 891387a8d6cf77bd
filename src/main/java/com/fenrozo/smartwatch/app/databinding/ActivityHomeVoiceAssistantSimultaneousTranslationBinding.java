/*
 * Declares the typed view holder for the simultaneous translation screen's layout, with one public
 * final field per view that has an id, plus static factories that either inflate that layout or
 * attach to a view tree already built from it. Every factory ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same layout resource. The
 * concrete subclass walks the tree and passes each view into the protected constructor. The fields
 * are therefore set once, at construction, and screens read views straight from them instead of
 * searching the tree themselves.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.view.PulseWaveView;
import com.fenrozo.smartwatch.app.view.WaveView;

/**
 * Abstract because the field values come from a subclass that maps the view tree; this class only
 * declares the fields and the entry points.
 */
public abstract class ActivityHomeVoiceAssistantSimultaneousTranslationBinding extends ViewDataBinding {

  @NonNull public final ImageView btnSimultaneousTranslationStart;

  /**
   * Held as a plain View, unlike the CardView field after it, so any card-specific call on it
   * needs a cast first.
   */
  @NonNull public final View cardSimultaneousTranslationLanguages;

  @NonNull public final CardView cardSimultaneousTranslationLanguages2;

  @NonNull public final PulseWaveView dialogPulseView;

  @NonNull public final LinearLayout llRecordingDialog;

  @NonNull public final LinearLayout llSimultaneousTranslationStart;

  @NonNull public final RelativeLayout rlSoundWave;

  @NonNull public final RecyclerView rvSimultaneousTranslation;

  @NonNull public final RecyclerView rvSourceTranslation;

  @NonNull public final RecyclerView rvTargetTranslation;

  @NonNull public final SwitchCompat switchSimultaneousTranslation;

  /**
   * The included title bar is held as its own binding object, not a raw view, so its child views
   * are reached through that binding's fields.
   */
  @NonNull public final IncludeTitleBinding toolbar;

  @NonNull public final ImageView tsSoundReception;

  @NonNull public final AppCompatTextView tsSourceLanguage;

  @NonNull public final AppCompatTextView tsTargetLanguage;

  @NonNull public final ImageView tsTransmission;

  @NonNull public final TextView tvPttHint;

  @NonNull public final TextView tvRecordingDialogHint;

  @NonNull public final TextView txtSimultaneousTranslationLanguages;

  @NonNull public final TextView txtSimultaneousTranslationTips;

  @NonNull public final WaveView waveView;

  /**
   * _localFieldCount is the number of observable objects the binding tracks; the concrete subclass
   * passes 0. The views arrive in this parameter order, which differs from the slot order the
   * subclass reads them from.
   */
  protected ActivityHomeVoiceAssistantSimultaneousTranslationBinding(Object _bindingComponent,
      View _root, int _localFieldCount, ImageView btnSimultaneousTranslationStart,
      View cardSimultaneousTranslationLanguages, CardView cardSimultaneousTranslationLanguages2,
      PulseWaveView dialogPulseView, LinearLayout llRecordingDialog,
      LinearLayout llSimultaneousTranslationStart, RelativeLayout rlSoundWave,
      RecyclerView rvSimultaneousTranslation, RecyclerView rvSourceTranslation,
      RecyclerView rvTargetTranslation, SwitchCompat switchSimultaneousTranslation,
      IncludeTitleBinding toolbar, ImageView tsSoundReception,
      AppCompatTextView tsSourceLanguage,
      AppCompatTextView tsTargetLanguage, ImageView tsTransmission,
      TextView tvPttHint, TextView tvRecordingDialogHint, TextView txtSimultaneousTranslationLanguages,
      TextView txtSimultaneousTranslationTips, WaveView waveView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSimultaneousTranslationStart = btnSimultaneousTranslationStart;
    this.cardSimultaneousTranslationLanguages = cardSimultaneousTranslationLanguages;
    this.cardSimultaneousTranslationLanguages2 = cardSimultaneousTranslationLanguages2;
    this.dialogPulseView = dialogPulseView;
    this.llRecordingDialog = llRecordingDialog;
    this.llSimultaneousTranslationStart = llSimultaneousTranslationStart;
    this.rlSoundWave = rlSoundWave;
    this.rvSimultaneousTranslation = rvSimultaneousTranslation;
    this.rvSourceTranslation = rvSourceTranslation;
    this.rvTargetTranslation = rvTargetTranslation;
    this.switchSimultaneousTranslation = switchSimultaneousTranslation;
    this.toolbar = toolbar;
    this.tsSoundReception = tsSoundReception;
    this.tsSourceLanguage = tsSourceLanguage;
    this.tsTargetLanguage = tsTargetLanguage;
    this.tsTransmission = tsTransmission;
    this.tvPttHint = tvPttHint;
    this.tvRecordingDialogHint = tvRecordingDialogHint;
    this.txtSimultaneousTranslationLanguages = txtSimultaneousTranslationLanguages;
    this.txtSimultaneousTranslationTips = txtSimultaneousTranslationTips;
    this.waveView = waveView;
  }

  /**
   * Uses the global default DataBindingComponent, which is null unless one was installed; the cast
   * assumes the view was built from this screen's layout.
   */
  @NonNull
  public static ActivityHomeVoiceAssistantSimultaneousTranslationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Marked deprecated; the component is passed straight through, and the binding is looked up or
   * created for this layout id.
   */
  @Deprecated
  public static ActivityHomeVoiceAssistantSimultaneousTranslationBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityHomeVoiceAssistantSimultaneousTranslationBinding) bind(component, view, R.layout.activity_home_voice_assistant_simultaneous_translation);
  }

  /**
   * With attachToRoot true the inflated tree is added to root; with false a non-null root only
   * supplies layout params for the top view, and a null root supplies none.
   */
  @NonNull
  public static ActivityHomeVoiceAssistantSimultaneousTranslationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityHomeVoiceAssistantSimultaneousTranslationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return (ActivityHomeVoiceAssistantSimultaneousTranslationBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_home_voice_assistant_simultaneous_translation, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the top view gets no layout params from a container until it is
   * added to one.
   */
  @NonNull
  public static ActivityHomeVoiceAssistantSimultaneousTranslationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes a null root and false to inflateInternal, giving the same result as the three-argument
   * form with no parent.
   */
  @Deprecated
  @NonNull
  public static ActivityHomeVoiceAssistantSimultaneousTranslationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return (ActivityHomeVoiceAssistantSimultaneousTranslationBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_home_voice_assistant_simultaneous_translation, null, false, component);
  }
}
