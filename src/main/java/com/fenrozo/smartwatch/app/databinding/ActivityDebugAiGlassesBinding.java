/*
 * Gives typed, public, final references to the views of the activity_debug_ai_glasses layout, so
 * activity code can reach each button, input field, switch, radio choice, container and result
 * text without looking views up by id. Each reference is handed in once through the protected
 * constructor and never reassigned. Instances come from the static inflate and bind factories, and
 * all of them pass the same layout id to ViewDataBinding. The overloads without a component
 * argument fill in DataBindingUtil.getDefaultComponent(). After obtaining a binding, callers get
 * the root view from the inherited getRoot() and read the fields directly.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrozo.smartwatch.app.R;

/**
 * The class is abstract, so it is never built with new. The objects returned by inflate and bind
 * are instances of a concrete subclass typed as this class. Code using the binding should depend
 * only on the fields declared here and the members of ViewDataBinding.
 */
public abstract class ActivityDebugAiGlassesBinding extends ViewDataBinding {

  @NonNull
  public final Button btnClearAudioRecords;

  @NonNull
  public final Button btnClearData;

  @NonNull
  public final Button btnClearLog;

  @NonNull
  public final Button btnCopyHomeFeatures;

  @NonNull
  public final Button btnCopyLog;

  @NonNull
  public final Button btnDebugSkinDark;

  @NonNull
  public final Button btnDebugSkinLight;

  @NonNull
  public final Button btnDeleteWanWifi;

  @NonNull
  public final Button btnExportLog;

  @NonNull
  public final Button btnFactoryReset;

  @NonNull
  public final Button btnFtpDisable;

  @NonNull
  public final Button btnFtpEnable;

  @NonNull
  public final Button btnGetAllDeviceSettings;

  @NonNull
  public final Button btnLoadProductInfoCache;

  @NonNull
  public final Button btnMediaCaptureAiVision;

  @NonNull
  public final Button btnMediaCaptureAudio;

  @NonNull
  public final Button btnMediaCapturePhoto;

  @NonNull
  public final Button btnMediaCapturePhotoTranslation;

  @NonNull
  public final Button btnMediaCaptureStop;

  @NonNull
  public final Button btnMediaCaptureVideo;

  @NonNull
  public final Button btnMediaCaptureVisualQa;

  @NonNull
  public final Button btnMockStHandsFree;

  @NonNull
  public final Button btnMockStPressToTalk;

  @NonNull
  public final Button btnMockVideoDurationHidden;

  @NonNull
  public final Button btnMockVideoDurationVisible;

  @NonNull
  public final Button btnMockVoiceActionDisabled;

  @NonNull
  public final Button btnMockVoiceActionSupported;

  @NonNull
  public final Button btnMockVoiceToneDeviceLinked;

  @NonNull
  public final Button btnMockVoiceTonePureLocal;

  @NonNull
  public final Button btnMockVoiceWakeHidden;

  @NonNull
  public final Button btnMockVoiceWakeVisible;

  @NonNull
  public final Button btnQueryAiGlassesLanguage;

  @NonNull
  public final Button btnQueryAiVoiceSwitch;

  @NonNull
  public final Button btnQueryAiVolume;

  @NonNull
  public final Button btnQueryAudioCount;

  @NonNull
  public final Button btnQueryBatchExport;

  @NonNull
  public final Button btnQueryBrConnectionStatus;

  @NonNull
  public final Button btnQueryDeviceConfig;

  @NonNull
  public final Button btnQueryDeviceVersion;

  @NonNull
  public final Button btnQueryFtpDiagnosticList;

  @NonNull
  public final Button btnQueryGeneralDeviceParams;

  @NonNull
  public final Button btnQueryHomeFeatures;

  @NonNull
  public final Button btnQueryLanInfo;

  @NonNull
  public final Button btnQueryLanStatus;

  @NonNull
  public final Button btnQueryLightLeakage;

  @NonNull
  public final Button btnQueryMediaCaptureStatus;

  @NonNull
  public final Button btnQueryOtaStatus;

  @NonNull
  public final Button btnQueryOtherVolume;

  @NonNull
  public final Button btnQueryPassthroughResult;

  @NonNull
  public final Button btnQueryPhotoCount;

  @NonNull
  public final Button btnQueryPhotoPostProcessing;

  @NonNull
  public final Button btnQueryProductInfo;

  @NonNull
  public final Button btnQueryQuality;

  @NonNull
  public final Button btnQueryRecordingParamsCapability;

  @NonNull
  public final Button btnQueryResolution;

  @NonNull
  public final Button btnQueryScannedWifiHotspots;

  @NonNull
  public final Button btnQueryStorage;

  @NonNull
  public final Button btnQueryTouchMapping;

  @NonNull
  public final Button btnQueryVideoCount;

  @NonNull
  public final Button btnQueryVideoDuration;

  @NonNull
  public final Button btnQueryVoiceLinkPriority;

  @NonNull
  public final Button btnQueryVoiceTone;

  @NonNull
  public final Button btnQueryVolumeMode;

  @NonNull
  public final Button btnQueryWanConnectionStatus;

  @NonNull
  public final Button btnQueryWanList;

  @NonNull
  public final Button btnQueryWanStatus;

  @NonNull
  public final Button btnQueryWanWifiInfo;

  @NonNull
  public final Button btnQueryWifiSwitch;

  @NonNull
  public final Button btnReadFunctionDataSync;

  @NonNull
  public final Button btnRefreshAudioRecords;

  @NonNull
  public final Button btnResetTcpAudioPort;

  @NonNull
  public final Button btnResetTcpVideoPort;

  @NonNull
  public final Button btnResetUdpAudioPort;

  @NonNull
  public final Button btnResetUdpVideoPort;

  @NonNull
  public final Button btnSaveCustomUdpPorts;

  @NonNull
  public final Button btnSendOtaUpgradeNotify;

  @NonNull
  public final Button btnSendPassthroughVisualQa;

  @NonNull
  public final Button btnSetAiVolume;

  @NonNull
  public final Button btnSetAppActive0;

  @NonNull
  public final Button btnSetAppActive1;

  @NonNull
  public final Button btnSetLivePref;

  @NonNull
  public final Button btnSetOtherVolume;

  @NonNull
  public final Button btnSetQuality;

  @NonNull
  public final Button btnSetResolution;

  @NonNull
  public final Button btnSetUserLoginInfo;

  @NonNull
  public final Button btnSetVideoDuration;

  @NonNull
  public final Button btnSetVoiceLinkBt;

  @NonNull
  public final Button btnSetVoiceLinkWifi;

  @NonNull
  public final Button btnSetVoiceTone;

  @NonNull
  public final Button btnSetVolumeMode;

  @NonNull
  public final Button btnSetWan;

  @NonNull
  public final Button btnStartFormalOtaUpgrade;

  /**
   * btnTabBasic and the three fields after it are typed TextView, not Button, despite their
   * prefix. Without a cast, code can use only TextView and View methods on them, which still
   * include setOnClickListener. If the layout changes their element type, the field type and the
   * matching constructor parameter here must change with it.
   */
  @NonNull
  public final TextView btnTabBasic;

  @NonNull
  public final TextView btnTabLiveMock;

  @NonNull
  public final TextView btnTabNetwork;

  @NonNull
  public final TextView btnTabProtocol;

  @NonNull
  public final Button btnTestFtpGet;

  @NonNull
  public final Button btnToggleLogFold;

  @NonNull
  public final Button btnUnbindCurrentDevice;

  @NonNull
  public final Button btnViewDeviceConfigCache;

  @NonNull
  public final Button btnViewHomeFeaturesCache;

  /**
   * The two CheckBox fields expose their state through isChecked() and setChecked(). Nothing in
   * this class reads or sets that state, so the code holding the binding decides when the checked
   * value is read and applied.
   */
  @NonNull
  public final CheckBox cbMockForceCap0x1b;

  @NonNull
  public final CheckBox cbMockForceHome0x53;

  /**
   * The EditText fields hold only what the user typed. getText() can return an empty Editable, and
   * this class does no parsing or validation. Any code that turns these fields into numbers must
   * handle the empty case itself: Integer.parseInt("") throws NumberFormatException, and so does
   * text such as "12a".
   */
  @NonNull
  public final EditText etAiVolume;

  /**
   * The custom port fields hold text, not numbers. A TCP or UDP port lies between 1 and 65535, so
   * a typed value such as 70000 parses as an int but is outside that range. Range checking is left
   * to whatever code reads these fields.
   */
  @NonNull
  public final EditText etCustomTcpAudioPort;

  @NonNull
  public final EditText etCustomTcpVideoPort;

  @NonNull
  public final EditText etCustomUdpAudioPort;

  @NonNull
  public final EditText etCustomUdpVideoPort;

  @NonNull
  public final EditText etDeleteWifiIds;

  @NonNull
  public final EditText etFtpDiagFilename;

  @NonNull
  public final EditText etOtaDownloadUrl;

  @NonNull
  public final EditText etOtherVolume;

  @NonNull
  public final EditText etResolutionHeight;

  /**
   * Width and height come from two separate fields, so both must be parsed before use. For
   * example, "1920" and "1080" give 1920 and 1080, while an empty height field makes
   * Integer.parseInt throw even though the width field is valid.
   */
  @NonNull
  public final EditText etResolutionWidth;

  @NonNull
  public final EditText etUserId;

  @NonNull
  public final EditText etVideoDuration;

  @NonNull
  public final EditText etVoiceTone;

  @NonNull
  public final EditText etWifiName;

  /**
   * getText() on this field returns the characters exactly as typed. Any masking on screen comes
   * from the input type set in the layout, not from this class.
   */
  @NonNull
  public final EditText etWifiPassword;

  /**
   * The LinearLayout fields are containers. Calling setVisibility on one of them hides or shows
   * all of its child views together, and a child's own visibility setting stays as it was
   * underneath.
   */
  @NonNull
  public final LinearLayout llHomeFeaturesSection;

  @NonNull
  public final LinearLayout llLiveMockCustomPanel;

  @NonNull
  public final LinearLayout llMediaCaptureSection;

  @NonNull
  public final LinearLayout llSectionBasic;

  @NonNull
  public final LinearLayout llSectionLiveMock;

  @NonNull
  public final LinearLayout llSectionNetwork;

  @NonNull
  public final LinearLayout llSectionProtocol;

  @NonNull
  public final LinearLayout llTouchMappingSection;

  @NonNull
  public final LinearLayout llVoiceLinkPrioritySection;

  /**
   * Each RadioButton field is a single option. Which options exclude each other is decided by the
   * RadioGroup that contains them in the layout, not by this class. Reading isChecked() on a
   * button and reading getCheckedRadioButtonId() on a group agree only when that button is a
   * direct child of that group.
   */
  @NonNull
  public final RadioButton rbFtpDiagAll;

  @NonNull
  public final RadioButton rbFtpDiagAudio;

  @NonNull
  public final RadioButton rbFtpDiagPhoto;

  @NonNull
  public final RadioButton rbFtpDiagVideo;

  @NonNull
  public final RadioButton rbLiveCodecH264;

  @NonNull
  public final RadioButton rbLiveCodecJpeg;

  @NonNull
  public final RadioButton rbLiveTransTcp;

  @NonNull
  public final RadioButton rbLiveTransUdp;

  @NonNull
  public final RadioButton rbMockAudDisable;

  @NonNull
  public final RadioButton rbMockAudEnable;

  @NonNull
  public final RadioButton rbMockAudFollow;

  @NonNull
  public final RadioButton rbMockCodecFollow;

  @NonNull
  public final RadioButton rbMockCodecH264;

  @NonNull
  public final RadioButton rbMockCodecJpeg;

  @NonNull
  public final RadioButton rbMockRecDisable;

  @NonNull
  public final RadioButton rbMockRecEnable;

  @NonNull
  public final RadioButton rbMockRecFollow;

  @NonNull
  public final RadioButton rbMockTransFollow;

  @NonNull
  public final RadioButton rbMockTransTcp;

  @NonNull
  public final RadioButton rbMockTransUdp;

  @NonNull
  public final RadioButton rbPresetBasic;

  @NonNull
  public final RadioButton rbPresetCustom;

  @NonNull
  public final RadioButton rbPresetFollow;

  @NonNull
  public final RadioButton rbPresetFull;

  @NonNull
  public final RadioButton rbPresetUdpVideo;

  @NonNull
  public final RadioButton rbQualityHigh;

  @NonNull
  public final RadioButton rbQualityLow;

  @NonNull
  public final RadioButton rbQualityMedium;

  @NonNull
  public final RadioButton rbVolumeDown;

  @NonNull
  public final RadioButton rbVolumeUp;

  /**
   * getCheckedRadioButtonId() returns View.NO_ID (-1) when no button in the group is checked. Code
   * that maps the checked id to a setting must handle that case as well as each expected id.
   * Comparing the result against getId() of the RadioButton fields above avoids repeating id
   * constants.
   */
  @NonNull
  public final RadioGroup rgFtpDiagFilter;

  @NonNull
  public final RadioGroup rgLiveCodecSetting;

  @NonNull
  public final RadioGroup rgLiveMockPreset;

  @NonNull
  public final RadioGroup rgLiveTransSetting;

  @NonNull
  public final RadioGroup rgMockAud;

  @NonNull
  public final RadioGroup rgMockCodec;

  @NonNull
  public final RadioGroup rgMockRec;

  @NonNull
  public final RadioGroup rgMockTrans;

  @NonNull
  public final RadioGroup rgQuality;

  @NonNull
  public final RadioGroup rgVolumeControl;

  /**
   * A RecyclerView shows nothing until both a LayoutManager and an Adapter are set on it. Neither
   * is set here, so the code that holds the binding must supply both before any items can appear.
   */
  @NonNull
  public final RecyclerView rvAudioRecords;

  /**
   * A ScrollView accepts only one direct child and throws IllegalStateException if a second is
   * added. Scrolling to the end right after its content changes must be posted so it runs after
   * the next layout pass; an immediate fullScroll call still measures the old height.
   */
  @NonNull
  public final ScrollView svSdkLogContainer;

  /**
   * Calling setChecked() on a SwitchCompat fires its OnCheckedChangeListener whenever the state
   * changes, just as a tap does. Code that sets a switch from a queried value can therefore set
   * off its own change handler, unless the listener is detached first or the handler checks a
   * guard flag.
   */
  @NonNull
  public final SwitchCompat switchAiVoice;

  @NonNull
  public final SwitchCompat switchLightLeakage;

  @NonNull
  public final SwitchCompat switchLiveMockEnable;

  @NonNull
  public final SwitchCompat switchLiveVideoStats;

  @NonNull
  public final SwitchCompat switchOpusEarTest;

  @NonNull
  public final SwitchCompat switchSaveAudioRecords;

  @NonNull
  public final SwitchCompat switchWan;

  @NonNull
  public final SwitchCompat switchWifi;

  /**
   * The TextView fields from here to the end display text only. setText must run on the main
   * thread, so results produced on a background thread have to be posted, for example with
   * View.post or Activity.runOnUiThread. Calling it from another thread throws
   * CalledFromWrongThreadException.
   */
  @NonNull
  public final TextView tvAiGlassesLanguageResult;

  @NonNull
  public final TextView tvAiVoiceSwitchResult;

  @NonNull
  public final TextView tvAiVolumeResult;

  @NonNull
  public final TextView tvAudioCountResult;

  @NonNull
  public final TextView tvBrConnectionStatusResult;

  @NonNull
  public final TextView tvDebugSkinStatus;

  @NonNull
  public final TextView tvDeleteWanWifiResult;

  @NonNull
  public final TextView tvDeviceConfigResult;

  @NonNull
  public final TextView tvDeviceVersionResult;

  @NonNull
  public final TextView tvEmptyAudioRecords;

  @NonNull
  public final TextView tvFtpDiagnosticResult;

  @NonNull
  public final TextView tvFtpResult;

  @NonNull
  public final TextView tvFunctionDataResult;

  @NonNull
  public final TextView tvGeneralDeviceParamsResult;

  @NonNull
  public final TextView tvGetAllDeviceSettingsResult;

  @NonNull
  public final TextView tvHomeFeaturesResult;

  @NonNull
  public final TextView tvLanInfoResult;

  @NonNull
  public final TextView tvLanStatusResult;

  @NonNull
  public final TextView tvLightLeakageResult;

  @NonNull
  public final TextView tvLiveMockBadge;

  @NonNull
  public final TextView tvLiveMockSummary;

  @NonNull
  public final TextView tvMediaCaptureResult;

  @NonNull
  public final TextView tvMediaCaptureStatus;

  @NonNull
  public final TextView tvOpusEarTestHint;

  @NonNull
  public final TextView tvOtaStatusResult;

  @NonNull
  public final TextView tvOtherVolumeResult;

  @NonNull
  public final TextView tvPassthroughDebugResult;

  @NonNull
  public final TextView tvPhotoCountResult;

  @NonNull
  public final TextView tvPhotoPostProcessingResult;

  @NonNull
  public final TextView tvProductInfoResult;

  @NonNull
  public final TextView tvQualityResult;

  @NonNull
  public final TextView tvQueryBatchExportResult;

  @NonNull
  public final TextView tvRecordingParamsCapabilityResult;

  @NonNull
  public final TextView tvResolutionResult;

  @NonNull
  public final TextView tvSaveAudioRecordsHint;

  @NonNull
  public final TextView tvScannedWifiHotspotsResult;

  @NonNull
  public final TextView tvSdkLog;

  @NonNull
  public final TextView tvSetAppActiveResult;

  @NonNull
  public final TextView tvSetLivePrefResult;

  @NonNull
  public final TextView tvStorageResult;

  @NonNull
  public final TextView tvTouchMappingResult;

  @NonNull
  public final TextView tvUserLoginInfoResult;

  @NonNull
  public final TextView tvVideoCountResult;

  @NonNull
  public final TextView tvVideoDurationResult;

  @NonNull
  public final TextView tvVoiceLinkPriorityResult;

  @NonNull
  public final TextView tvVoiceToneResult;

  @NonNull
  public final TextView tvVolumeControlResult;

  @NonNull
  public final TextView tvWanConnectionStatusResult;

  @NonNull
  public final TextView tvWanListResult;

  @NonNull
  public final TextView tvWanStatusResult;

  @NonNull
  public final TextView tvWanWifiInfoResult;

  @NonNull
  public final TextView tvWifiSwitchResult;

  /**
   * Stores each view argument in the field of the same name. Many parameters share one type, so
   * arguments are matched by position alone. If two Button arguments are passed in swapped order,
   * the code still compiles and runs, but each field points at the other view. Adding, removing or
   * reordering a view therefore means changing the field, this parameter list and the caller's
   * argument list together. _bindingComponent and _localFieldCount go straight to ViewDataBinding.
   */
  protected ActivityDebugAiGlassesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnClearAudioRecords, Button btnClearData, Button btnClearLog,
      Button btnCopyHomeFeatures, Button btnCopyLog, Button btnDebugSkinDark,
      Button btnDebugSkinLight, Button btnDeleteWanWifi, Button btnExportLog,
      Button btnFactoryReset, Button btnFtpDisable, Button btnFtpEnable,
      Button btnGetAllDeviceSettings, Button btnLoadProductInfoCache,
      Button btnMediaCaptureAiVision, Button btnMediaCaptureAudio, Button btnMediaCapturePhoto,
      Button btnMediaCapturePhotoTranslation, Button btnMediaCaptureStop,
      Button btnMediaCaptureVideo, Button btnMediaCaptureVisualQa, Button btnMockStHandsFree,
      Button btnMockStPressToTalk, Button btnMockVideoDurationHidden,
      Button btnMockVideoDurationVisible, Button btnMockVoiceActionDisabled,
      Button btnMockVoiceActionSupported, Button btnMockVoiceToneDeviceLinked,
      Button btnMockVoiceTonePureLocal, Button btnMockVoiceWakeHidden,
      Button btnMockVoiceWakeVisible, Button btnQueryAiGlassesLanguage,
      Button btnQueryAiVoiceSwitch, Button btnQueryAiVolume, Button btnQueryAudioCount,
      Button btnQueryBatchExport, Button btnQueryBrConnectionStatus, Button btnQueryDeviceConfig,
      Button btnQueryDeviceVersion, Button btnQueryFtpDiagnosticList,
      Button btnQueryGeneralDeviceParams, Button btnQueryHomeFeatures, Button btnQueryLanInfo,
      Button btnQueryLanStatus, Button btnQueryLightLeakage, Button btnQueryMediaCaptureStatus,
      Button btnQueryOtaStatus, Button btnQueryOtherVolume, Button btnQueryPassthroughResult,
      Button btnQueryPhotoCount, Button btnQueryPhotoPostProcessing, Button btnQueryProductInfo,
      Button btnQueryQuality, Button btnQueryRecordingParamsCapability, Button btnQueryResolution,
      Button btnQueryScannedWifiHotspots, Button btnQueryStorage, Button btnQueryTouchMapping,
      Button btnQueryVideoCount, Button btnQueryVideoDuration, Button btnQueryVoiceLinkPriority,
      Button btnQueryVoiceTone, Button btnQueryVolumeMode, Button btnQueryWanConnectionStatus,
      Button btnQueryWanList, Button btnQueryWanStatus, Button btnQueryWanWifiInfo,
      Button btnQueryWifiSwitch, Button btnReadFunctionDataSync, Button btnRefreshAudioRecords,
      Button btnResetTcpAudioPort, Button btnResetTcpVideoPort, Button btnResetUdpAudioPort,
      Button btnResetUdpVideoPort, Button btnSaveCustomUdpPorts, Button btnSendOtaUpgradeNotify,
      Button btnSendPassthroughVisualQa, Button btnSetAiVolume, Button btnSetAppActive0,
      Button btnSetAppActive1, Button btnSetLivePref, Button btnSetOtherVolume, Button btnSetQuality,
      Button btnSetResolution, Button btnSetUserLoginInfo, Button btnSetVideoDuration,
      Button btnSetVoiceLinkBt, Button btnSetVoiceLinkWifi, Button btnSetVoiceTone,
      Button btnSetVolumeMode, Button btnSetWan, Button btnStartFormalOtaUpgrade,
      TextView btnTabBasic, TextView btnTabLiveMock, TextView btnTabNetwork, TextView btnTabProtocol,
      Button btnTestFtpGet, Button btnToggleLogFold, Button btnUnbindCurrentDevice,
      Button btnViewDeviceConfigCache, Button btnViewHomeFeaturesCache, CheckBox cbMockForceCap0x1b,
      CheckBox cbMockForceHome0x53, EditText etAiVolume, EditText etCustomTcpAudioPort,
      EditText etCustomTcpVideoPort, EditText etCustomUdpAudioPort, EditText etCustomUdpVideoPort,
      EditText etDeleteWifiIds, EditText etFtpDiagFilename, EditText etOtaDownloadUrl,
      EditText etOtherVolume, EditText etResolutionHeight, EditText etResolutionWidth,
      EditText etUserId, EditText etVideoDuration, EditText etVoiceTone, EditText etWifiName,
      EditText etWifiPassword, LinearLayout llHomeFeaturesSection, LinearLayout llLiveMockCustomPanel,
      LinearLayout llMediaCaptureSection, LinearLayout llSectionBasic,
      LinearLayout llSectionLiveMock, LinearLayout llSectionNetwork, LinearLayout llSectionProtocol,
      LinearLayout llTouchMappingSection, LinearLayout llVoiceLinkPrioritySection,
      RadioButton rbFtpDiagAll, RadioButton rbFtpDiagAudio, RadioButton rbFtpDiagPhoto,
      RadioButton rbFtpDiagVideo, RadioButton rbLiveCodecH264, RadioButton rbLiveCodecJpeg,
      RadioButton rbLiveTransTcp, RadioButton rbLiveTransUdp, RadioButton rbMockAudDisable,
      RadioButton rbMockAudEnable, RadioButton rbMockAudFollow, RadioButton rbMockCodecFollow,
      RadioButton rbMockCodecH264, RadioButton rbMockCodecJpeg, RadioButton rbMockRecDisable,
      RadioButton rbMockRecEnable, RadioButton rbMockRecFollow, RadioButton rbMockTransFollow,
      RadioButton rbMockTransTcp, RadioButton rbMockTransUdp, RadioButton rbPresetBasic,
      RadioButton rbPresetCustom, RadioButton rbPresetFollow, RadioButton rbPresetFull,
      RadioButton rbPresetUdpVideo, RadioButton rbQualityHigh, RadioButton rbQualityLow,
      RadioButton rbQualityMedium, RadioButton rbVolumeDown, RadioButton rbVolumeUp,
      RadioGroup rgFtpDiagFilter, RadioGroup rgLiveCodecSetting, RadioGroup rgLiveMockPreset,
      RadioGroup rgLiveTransSetting, RadioGroup rgMockAud, RadioGroup rgMockCodec,
      RadioGroup rgMockRec, RadioGroup rgMockTrans, RadioGroup rgQuality, RadioGroup rgVolumeControl,
      RecyclerView rvAudioRecords, ScrollView svSdkLogContainer, SwitchCompat switchAiVoice,
      SwitchCompat switchLightLeakage, SwitchCompat switchLiveMockEnable,
      SwitchCompat switchLiveVideoStats, SwitchCompat switchOpusEarTest,
      SwitchCompat switchSaveAudioRecords, SwitchCompat switchWan, SwitchCompat switchWifi,
      TextView tvAiGlassesLanguageResult, TextView tvAiVoiceSwitchResult, TextView tvAiVolumeResult,
      TextView tvAudioCountResult, TextView tvBrConnectionStatusResult, TextView tvDebugSkinStatus,
      TextView tvDeleteWanWifiResult, TextView tvDeviceConfigResult, TextView tvDeviceVersionResult,
      TextView tvEmptyAudioRecords, TextView tvFtpDiagnosticResult, TextView tvFtpResult,
      TextView tvFunctionDataResult, TextView tvGeneralDeviceParamsResult,
      TextView tvGetAllDeviceSettingsResult, TextView tvHomeFeaturesResult, TextView tvLanInfoResult,
      TextView tvLanStatusResult, TextView tvLightLeakageResult, TextView tvLiveMockBadge,
      TextView tvLiveMockSummary, TextView tvMediaCaptureResult, TextView tvMediaCaptureStatus,
      TextView tvOpusEarTestHint, TextView tvOtaStatusResult, TextView tvOtherVolumeResult,
      TextView tvPassthroughDebugResult, TextView tvPhotoCountResult,
      TextView tvPhotoPostProcessingResult, TextView tvProductInfoResult, TextView tvQualityResult,
      TextView tvQueryBatchExportResult, TextView tvRecordingParamsCapabilityResult,
      TextView tvResolutionResult, TextView tvSaveAudioRecordsHint,
      TextView tvScannedWifiHotspotsResult, TextView tvSdkLog, TextView tvSetAppActiveResult,
      TextView tvSetLivePrefResult, TextView tvStorageResult, TextView tvTouchMappingResult,
      TextView tvUserLoginInfoResult, TextView tvVideoCountResult, TextView tvVideoDurationResult,
      TextView tvVoiceLinkPriorityResult, TextView tvVoiceToneResult, TextView tvVolumeControlResult,
      TextView tvWanConnectionStatusResult, TextView tvWanListResult, TextView tvWanStatusResult,
      TextView tvWanWifiInfoResult, TextView tvWifiSwitchResult) {
    // Java requires the super call to come first. It records the root view and the binding
    // component, and _localFieldCount sets how many observable fields ViewDataBinding keeps
    // listener slots for in this binding.
    super(_bindingComponent, _root, _localFieldCount);
    // The assignments from here only copy references: no view is created, measured or changed.
    // Their order has no effect, since each writes a different field.
    this.btnClearAudioRecords = btnClearAudioRecords;
    this.btnClearData = btnClearData;
    this.btnClearLog = btnClearLog;
    this.btnCopyHomeFeatures = btnCopyHomeFeatures;
    this.btnCopyLog = btnCopyLog;
    this.btnDebugSkinDark = btnDebugSkinDark;
    this.btnDebugSkinLight = btnDebugSkinLight;
    this.btnDeleteWanWifi = btnDeleteWanWifi;
    this.btnExportLog = btnExportLog;
    this.btnFactoryReset = btnFactoryReset;
    this.btnFtpDisable = btnFtpDisable;
    this.btnFtpEnable = btnFtpEnable;
    this.btnGetAllDeviceSettings = btnGetAllDeviceSettings;
    this.btnLoadProductInfoCache = btnLoadProductInfoCache;
    this.btnMediaCaptureAiVision = btnMediaCaptureAiVision;
    this.btnMediaCaptureAudio = btnMediaCaptureAudio;
    this.btnMediaCapturePhoto = btnMediaCapturePhoto;
    this.btnMediaCapturePhotoTranslation = btnMediaCapturePhotoTranslation;
    this.btnMediaCaptureStop = btnMediaCaptureStop;
    this.btnMediaCaptureVideo = btnMediaCaptureVideo;
    this.btnMediaCaptureVisualQa = btnMediaCaptureVisualQa;
    this.btnMockStHandsFree = btnMockStHandsFree;
    this.btnMockStPressToTalk = btnMockStPressToTalk;
    this.btnMockVideoDurationHidden = btnMockVideoDurationHidden;
    this.btnMockVideoDurationVisible = btnMockVideoDurationVisible;
    this.btnMockVoiceActionDisabled = btnMockVoiceActionDisabled;
    this.btnMockVoiceActionSupported = btnMockVoiceActionSupported;
    this.btnMockVoiceToneDeviceLinked = btnMockVoiceToneDeviceLinked;
    this.btnMockVoiceTonePureLocal = btnMockVoiceTonePureLocal;
    this.btnMockVoiceWakeHidden = btnMockVoiceWakeHidden;
    this.btnMockVoiceWakeVisible = btnMockVoiceWakeVisible;
    this.btnQueryAiGlassesLanguage = btnQueryAiGlassesLanguage;
    this.btnQueryAiVoiceSwitch = btnQueryAiVoiceSwitch;
    this.btnQueryAiVolume = btnQueryAiVolume;
    this.btnQueryAudioCount = btnQueryAudioCount;
    this.btnQueryBatchExport = btnQueryBatchExport;
    this.btnQueryBrConnectionStatus = btnQueryBrConnectionStatus;
    this.btnQueryDeviceConfig = btnQueryDeviceConfig;
    this.btnQueryDeviceVersion = btnQueryDeviceVersion;
    this.btnQueryFtpDiagnosticList = btnQueryFtpDiagnosticList;
    this.btnQueryGeneralDeviceParams = btnQueryGeneralDeviceParams;
    this.btnQueryHomeFeatures = btnQueryHomeFeatures;
    this.btnQueryLanInfo = btnQueryLanInfo;
    this.btnQueryLanStatus = btnQueryLanStatus;
    this.btnQueryLightLeakage = btnQueryLightLeakage;
    this.btnQueryMediaCaptureStatus = btnQueryMediaCaptureStatus;
    this.btnQueryOtaStatus = btnQueryOtaStatus;
    this.btnQueryOtherVolume = btnQueryOtherVolume;
    this.btnQueryPassthroughResult = btnQueryPassthroughResult;
    this.btnQueryPhotoCount = btnQueryPhotoCount;
    this.btnQueryPhotoPostProcessing = btnQueryPhotoPostProcessing;
    this.btnQueryProductInfo = btnQueryProductInfo;
    this.btnQueryQuality = btnQueryQuality;
    this.btnQueryRecordingParamsCapability = btnQueryRecordingParamsCapability;
    this.btnQueryResolution = btnQueryResolution;
    this.btnQueryScannedWifiHotspots = btnQueryScannedWifiHotspots;
    this.btnQueryStorage = btnQueryStorage;
    this.btnQueryTouchMapping = btnQueryTouchMapping;
    this.btnQueryVideoCount = btnQueryVideoCount;
    this.btnQueryVideoDuration = btnQueryVideoDuration;
    this.btnQueryVoiceLinkPriority = btnQueryVoiceLinkPriority;
    this.btnQueryVoiceTone = btnQueryVoiceTone;
    this.btnQueryVolumeMode = btnQueryVolumeMode;
    this.btnQueryWanConnectionStatus = btnQueryWanConnectionStatus;
    this.btnQueryWanList = btnQueryWanList;
    this.btnQueryWanStatus = btnQueryWanStatus;
    this.btnQueryWanWifiInfo = btnQueryWanWifiInfo;
    this.btnQueryWifiSwitch = btnQueryWifiSwitch;
    this.btnReadFunctionDataSync = btnReadFunctionDataSync;
    this.btnRefreshAudioRecords = btnRefreshAudioRecords;
    this.btnResetTcpAudioPort = btnResetTcpAudioPort;
    this.btnResetTcpVideoPort = btnResetTcpVideoPort;
    this.btnResetUdpAudioPort = btnResetUdpAudioPort;
    this.btnResetUdpVideoPort = btnResetUdpVideoPort;
    this.btnSaveCustomUdpPorts = btnSaveCustomUdpPorts;
    this.btnSendOtaUpgradeNotify = btnSendOtaUpgradeNotify;
    this.btnSendPassthroughVisualQa = btnSendPassthroughVisualQa;
    this.btnSetAiVolume = btnSetAiVolume;
    this.btnSetAppActive0 = btnSetAppActive0;
    this.btnSetAppActive1 = btnSetAppActive1;
    this.btnSetLivePref = btnSetLivePref;
    this.btnSetOtherVolume = btnSetOtherVolume;
    this.btnSetQuality = btnSetQuality;
    this.btnSetResolution = btnSetResolution;
    this.btnSetUserLoginInfo = btnSetUserLoginInfo;
    this.btnSetVideoDuration = btnSetVideoDuration;
    this.btnSetVoiceLinkBt = btnSetVoiceLinkBt;
    this.btnSetVoiceLinkWifi = btnSetVoiceLinkWifi;
    this.btnSetVoiceTone = btnSetVoiceTone;
    this.btnSetVolumeMode = btnSetVolumeMode;
    this.btnSetWan = btnSetWan;
    this.btnStartFormalOtaUpgrade = btnStartFormalOtaUpgrade;
    this.btnTabBasic = btnTabBasic;
    this.btnTabLiveMock = btnTabLiveMock;
    this.btnTabNetwork = btnTabNetwork;
    this.btnTabProtocol = btnTabProtocol;
    this.btnTestFtpGet = btnTestFtpGet;
    this.btnToggleLogFold = btnToggleLogFold;
    this.btnUnbindCurrentDevice = btnUnbindCurrentDevice;
    this.btnViewDeviceConfigCache = btnViewDeviceConfigCache;
    this.btnViewHomeFeaturesCache = btnViewHomeFeaturesCache;
    this.cbMockForceCap0x1b = cbMockForceCap0x1b;
    this.cbMockForceHome0x53 = cbMockForceHome0x53;
    this.etAiVolume = etAiVolume;
    this.etCustomTcpAudioPort = etCustomTcpAudioPort;
    this.etCustomTcpVideoPort = etCustomTcpVideoPort;
    this.etCustomUdpAudioPort = etCustomUdpAudioPort;
    this.etCustomUdpVideoPort = etCustomUdpVideoPort;
    this.etDeleteWifiIds = etDeleteWifiIds;
    this.etFtpDiagFilename = etFtpDiagFilename;
    this.etOtaDownloadUrl = etOtaDownloadUrl;
    this.etOtherVolume = etOtherVolume;
    this.etResolutionHeight = etResolutionHeight;
    this.etResolutionWidth = etResolutionWidth;
    this.etUserId = etUserId;
    this.etVideoDuration = etVideoDuration;
    this.etVoiceTone = etVoiceTone;
    this.etWifiName = etWifiName;
    this.etWifiPassword = etWifiPassword;
    this.llHomeFeaturesSection = llHomeFeaturesSection;
    this.llLiveMockCustomPanel = llLiveMockCustomPanel;
    this.llMediaCaptureSection = llMediaCaptureSection;
    this.llSectionBasic = llSectionBasic;
    this.llSectionLiveMock = llSectionLiveMock;
    this.llSectionNetwork = llSectionNetwork;
    this.llSectionProtocol = llSectionProtocol;
    this.llTouchMappingSection = llTouchMappingSection;
    this.llVoiceLinkPrioritySection = llVoiceLinkPrioritySection;
    this.rbFtpDiagAll = rbFtpDiagAll;
    this.rbFtpDiagAudio = rbFtpDiagAudio;
    this.rbFtpDiagPhoto = rbFtpDiagPhoto;
    this.rbFtpDiagVideo = rbFtpDiagVideo;
    this.rbLiveCodecH264 = rbLiveCodecH264;
    this.rbLiveCodecJpeg = rbLiveCodecJpeg;
    this.rbLiveTransTcp = rbLiveTransTcp;
    this.rbLiveTransUdp = rbLiveTransUdp;
    this.rbMockAudDisable = rbMockAudDisable;
    this.rbMockAudEnable = rbMockAudEnable;
    this.rbMockAudFollow = rbMockAudFollow;
    this.rbMockCodecFollow = rbMockCodecFollow;
    this.rbMockCodecH264 = rbMockCodecH264;
    this.rbMockCodecJpeg = rbMockCodecJpeg;
    this.rbMockRecDisable = rbMockRecDisable;
    this.rbMockRecEnable = rbMockRecEnable;
    this.rbMockRecFollow = rbMockRecFollow;
    this.rbMockTransFollow = rbMockTransFollow;
    this.rbMockTransTcp = rbMockTransTcp;
    this.rbMockTransUdp = rbMockTransUdp;
    this.rbPresetBasic = rbPresetBasic;
    this.rbPresetCustom = rbPresetCustom;
    this.rbPresetFollow = rbPresetFollow;
    this.rbPresetFull = rbPresetFull;
    this.rbPresetUdpVideo = rbPresetUdpVideo;
    this.rbQualityHigh = rbQualityHigh;
    this.rbQualityLow = rbQualityLow;
    this.rbQualityMedium = rbQualityMedium;
    this.rbVolumeDown = rbVolumeDown;
    this.rbVolumeUp = rbVolumeUp;
    this.rgFtpDiagFilter = rgFtpDiagFilter;
    this.rgLiveCodecSetting = rgLiveCodecSetting;
    this.rgLiveMockPreset = rgLiveMockPreset;
    this.rgLiveTransSetting = rgLiveTransSetting;
    this.rgMockAud = rgMockAud;
    this.rgMockCodec = rgMockCodec;
    this.rgMockRec = rgMockRec;
    this.rgMockTrans = rgMockTrans;
    this.rgQuality = rgQuality;
    this.rgVolumeControl = rgVolumeControl;
    this.rvAudioRecords = rvAudioRecords;
    this.svSdkLogContainer = svSdkLogContainer;
    this.switchAiVoice = switchAiVoice;
    this.switchLightLeakage = switchLightLeakage;
    this.switchLiveMockEnable = switchLiveMockEnable;
    this.switchLiveVideoStats = switchLiveVideoStats;
    this.switchOpusEarTest = switchOpusEarTest;
    this.switchSaveAudioRecords = switchSaveAudioRecords;
    this.switchWan = switchWan;
    this.switchWifi = switchWifi;
    this.tvAiGlassesLanguageResult = tvAiGlassesLanguageResult;
    this.tvAiVoiceSwitchResult = tvAiVoiceSwitchResult;
    this.tvAiVolumeResult = tvAiVolumeResult;
    this.tvAudioCountResult = tvAudioCountResult;
    this.tvBrConnectionStatusResult = tvBrConnectionStatusResult;
    this.tvDebugSkinStatus = tvDebugSkinStatus;
    this.tvDeleteWanWifiResult = tvDeleteWanWifiResult;
    this.tvDeviceConfigResult = tvDeviceConfigResult;
    this.tvDeviceVersionResult = tvDeviceVersionResult;
    this.tvEmptyAudioRecords = tvEmptyAudioRecords;
    this.tvFtpDiagnosticResult = tvFtpDiagnosticResult;
    this.tvFtpResult = tvFtpResult;
    this.tvFunctionDataResult = tvFunctionDataResult;
    this.tvGeneralDeviceParamsResult = tvGeneralDeviceParamsResult;
    this.tvGetAllDeviceSettingsResult = tvGetAllDeviceSettingsResult;
    this.tvHomeFeaturesResult = tvHomeFeaturesResult;
    this.tvLanInfoResult = tvLanInfoResult;
    this.tvLanStatusResult = tvLanStatusResult;
    this.tvLightLeakageResult = tvLightLeakageResult;
    this.tvLiveMockBadge = tvLiveMockBadge;
    this.tvLiveMockSummary = tvLiveMockSummary;
    this.tvMediaCaptureResult = tvMediaCaptureResult;
    this.tvMediaCaptureStatus = tvMediaCaptureStatus;
    this.tvOpusEarTestHint = tvOpusEarTestHint;
    this.tvOtaStatusResult = tvOtaStatusResult;
    this.tvOtherVolumeResult = tvOtherVolumeResult;
    this.tvPassthroughDebugResult = tvPassthroughDebugResult;
    this.tvPhotoCountResult = tvPhotoCountResult;
    this.tvPhotoPostProcessingResult = tvPhotoPostProcessingResult;
    this.tvProductInfoResult = tvProductInfoResult;
    this.tvQualityResult = tvQualityResult;
    this.tvQueryBatchExportResult = tvQueryBatchExportResult;
    this.tvRecordingParamsCapabilityResult = tvRecordingParamsCapabilityResult;
    this.tvResolutionResult = tvResolutionResult;
    this.tvSaveAudioRecordsHint = tvSaveAudioRecordsHint;
    this.tvScannedWifiHotspotsResult = tvScannedWifiHotspotsResult;
    this.tvSdkLog = tvSdkLog;
    this.tvSetAppActiveResult = tvSetAppActiveResult;
    this.tvSetLivePrefResult = tvSetLivePrefResult;
    this.tvStorageResult = tvStorageResult;
    this.tvTouchMappingResult = tvTouchMappingResult;
    this.tvUserLoginInfoResult = tvUserLoginInfoResult;
    this.tvVideoCountResult = tvVideoCountResult;
    this.tvVideoDurationResult = tvVideoDurationResult;
    this.tvVoiceLinkPriorityResult = tvVoiceLinkPriorityResult;
    this.tvVoiceToneResult = tvVoiceToneResult;
    this.tvVolumeControlResult = tvVolumeControlResult;
    this.tvWanConnectionStatusResult = tvWanConnectionStatusResult;
    this.tvWanListResult = tvWanListResult;
    this.tvWanStatusResult = tvWanStatusResult;
    this.tvWanWifiInfoResult = tvWanWifiInfoResult;
    // Once the constructor returns, every field is final. If a view is later removed from its
    // parent and replaced by another, the field still points at the old view, so such changes need
    // their own reference kept elsewhere.
    this.tvWifiSwitchResult = tvWifiSwitchResult;
  }

  /**
   * Inflates the layout with no parent and the default binding component. With no parent, the
   * layout_ attributes on the root element are not turned into LayoutParams. That is fine for
   * setContentView, which supplies its own, but not for adding the root to some other ViewGroup.
   */
  @NonNull
  public static ActivityDebugAiGlassesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the two-argument component overload. DataBindingUtil.getDefaultComponent()
    // returns whatever was last passed to setDefaultComponent, or null if nothing was.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Use this overload when the root must take its layout params from a parent. With attachToRoot
   * true, the inflated view is added to root during inflation, so a later addView of the same view
   * throws IllegalStateException because it already has a parent. With false, root only supplies
   * layout params. When root is null, LayoutInflater ignores attachToRoot.
   */
  @NonNull
  public static ActivityDebugAiGlassesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards root and attachToRoot unchanged; the only thing added is the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugAiGlassesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, LayoutInflater returns root rather than the new view.
    // inflateInternal accounts for this by binding the child it just added to root, so the result
    // still describes this layout and not the parent.
    return ViewDataBinding.<ActivityDebugAiGlassesBinding>inflateInternal(inflater, R.layout.activity_debug_ai_glasses, root, attachToRoot, component);
  }

  /**
   * Behaves like the four-argument form called with a null root and attachToRoot false, so the
   * same limits on root-element layout params apply.
   */
  @NonNull
  @Deprecated
  public static ActivityDebugAiGlassesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root, attachToRoot has to be false, because there is no parent to attach to.
    return ViewDataBinding.<ActivityDebugAiGlassesBinding>inflateInternal(inflater, R.layout.activity_debug_ai_glasses, null, false, component);
  }

  public static ActivityDebugAiGlassesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDebugAiGlassesBinding bind(@NonNull View view, @Nullable Object component) {
    // The downcast is checked only at run time. It relies on the binding that ViewDataBinding.bind
    // returns for R.layout.activity_debug_ai_glasses being of this class, and a mismatch would
    // surface here as a ClassCastException.
    return (ActivityDebugAiGlassesBinding)bind(component, view, R.layout.activity_debug_ai_glasses);
  }
}
