/*
 * Links three things for 79 layouts of the app: their R.layout resource ids, the string tag each
 * layout's root view carries, and the binding class built for that layout. getLayoutId turns a tag
 * into a resource id through InnerLayoutIdLookup. getDataBinder turns a resource id into a small
 * local number through INTERNAL_LAYOUT_ID_LOOKUP, checks the view's tag against the single string
 * that number allows, and constructs the binding. All tables are static: the local-number array
 * fills when the class loads, and the two nested holders fill on their first use. Ids missing from
 * the tables give null or 0 instead of an error, and collectDependencies names two further
 * mappers.
 */
package com.fenrozo.smartwatch.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.databinding.ActivityAboutBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityAiGuideWebBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityAiLiveVideoBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityAlbumPhotoPreviewBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityBluetoothBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityBluetoothScanBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugAiGlassesBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugBatteryBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugDashscopeAsrBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugDashscopeTranslateBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugDashscopeVisionBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugDashscopeVoiceChatBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugFileTransferBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugFtpBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugLogBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugMainBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugMultimodalLiteBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugProductImageBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugServerBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugSettingsBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugSuperResolutionBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugWanxEditBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDebugWifiBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityDeviceGuideBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityFeedbackBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityForgotPasswordBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomeAiConversationBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomeCameraSettingsBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomeDeviceManagementBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomeDialogTranslationBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomeGestureOperationBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomeGlassesSettingsBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomeGlassesSettingsGlassesWifiBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomeListOfRecordingsBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomePhotoStyleBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomeProductInformationBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomeScanningDevicesBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomeVoiceAssistantBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomeVoiceAssistantSimultaneousTranslationBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityHomeVoiceAssistantTimbreBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityImageDetailBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityJliOtaactivityBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityKeepAliveGuideWebBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityKeepAliveSettingsBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityLocalPhotoCaptureBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityLocalPhotoResultBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityLoginBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityMainBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityManualAddWifiBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityMineAboutBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityMineAiGuideBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityMineProfileBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityModifyPasswordBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityRegisterBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivitySelectLanguageBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivitySplashBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityTestTranslateBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityUserPrivacyAgreementBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityUserProtocolBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityVerifyEmailBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityVideoPlayerBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ActivityVolumeAdjustmentBindingImpl;
import com.fenrozo.smartwatch.app.databinding.CameraSettingQualityBindingImpl;
import com.fenrozo.smartwatch.app.databinding.CameraSettingResolutionBindingImpl;
import com.fenrozo.smartwatch.app.databinding.FragmentAlbumContentBindingImpl;
import com.fenrozo.smartwatch.app.databinding.FragmentButtonGestureBindingImpl;
import com.fenrozo.smartwatch.app.databinding.FragmentCashLogDialogBindingImpl;
import com.fenrozo.smartwatch.app.databinding.FragmentDialogCommonTimePickerBindingImpl;
import com.fenrozo.smartwatch.app.databinding.FragmentFavoriteBindingImpl;
import com.fenrozo.smartwatch.app.databinding.FragmentHomeDeterminationBindingImpl;
import com.fenrozo.smartwatch.app.databinding.FragmentMineBindingImpl;
import com.fenrozo.smartwatch.app.databinding.FragmentPhotoAlbumBindingImpl;
import com.fenrozo.smartwatch.app.databinding.FragmentPhotoBindingImpl;
import com.fenrozo.smartwatch.app.databinding.FragmentTouchpadGestureBindingImpl;
import com.fenrozo.smartwatch.app.databinding.FragmentVideoBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ItemHomeGridBindingImpl;
import com.fenrozo.smartwatch.app.databinding.ItemVoiceAssistantTimbreBindingImpl;
import com.fenrozo.smartwatch.app.databinding.LayoutDialogCalendarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callers hold it as a DataBinderMapper and reach it only through the five overridden methods. It
 * has no instance fields and every table is static, so all instances share the same data and
 * behave the same way.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1, not 0, because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder reads 0 as "not one of these layouts". Each constant must be distinct because
   * each serves as a case label, and a duplicate value is a compile error in the switch. A gap in
   * the numbering would be harmless.
   */
  private static final int LAYOUT_ACTIVITYABOUT = 1;

  /**
   * These values mean something only inside this class. They are stored as values in
   * INTERNAL_LAYOUT_ID_LOOKUP and read back as switch labels, and no public method returns them:
   * getLayoutId returns R.layout ids, not these numbers.
   */
  private static final int LAYOUT_ACTIVITYAIGUIDEWEB = 2;

  private static final int LAYOUT_ACTIVITYAILIVEVIDEO = 3;

  private static final int LAYOUT_ACTIVITYALBUMPHOTOPREVIEW = 4;

  private static final int LAYOUT_ACTIVITYBLUETOOTH = 5;

  private static final int LAYOUT_ACTIVITYBLUETOOTHSCAN = 6;

  private static final int LAYOUT_ACTIVITYDEBUGAIGLASSES = 7;

  private static final int LAYOUT_ACTIVITYDEBUGBATTERY = 8;

  private static final int LAYOUT_ACTIVITYDEBUGDASHSCOPEASR = 9;

  private static final int LAYOUT_ACTIVITYDEBUGDASHSCOPETRANSLATE = 10;

  private static final int LAYOUT_ACTIVITYDEBUGDASHSCOPEVISION = 11;

  private static final int LAYOUT_ACTIVITYDEBUGDASHSCOPEVOICECHAT = 12;

  private static final int LAYOUT_ACTIVITYDEBUGFILETRANSFER = 13;

  private static final int LAYOUT_ACTIVITYDEBUGFTP = 14;

  /**
   * These small, dense ints have no arithmetic relation to the R.layout ids, which are large
   * resource numbers. That is why a table, rather than an offset, translates between the two kinds
   * of number.
   */
  private static final int LAYOUT_ACTIVITYDEBUGLOG = 15;

  private static final int LAYOUT_ACTIVITYDEBUGMAIN = 16;

  private static final int LAYOUT_ACTIVITYDEBUGMULTIMODALLITE = 17;

  private static final int LAYOUT_ACTIVITYDEBUGPRODUCTIMAGE = 18;

  private static final int LAYOUT_ACTIVITYDEBUGSERVER = 19;

  private static final int LAYOUT_ACTIVITYDEBUGSETTINGS = 20;

  private static final int LAYOUT_ACTIVITYDEBUGSUPERRESOLUTION = 21;

  private static final int LAYOUT_ACTIVITYDEBUGWANXEDIT = 22;

  private static final int LAYOUT_ACTIVITYDEBUGWIFI = 23;

  private static final int LAYOUT_ACTIVITYDEVICEGUIDE = 24;

  private static final int LAYOUT_ACTIVITYFEEDBACK = 25;

  private static final int LAYOUT_ACTIVITYFORGOTPASSWORD = 26;

  /**
   * Constants for the activity_home_* layouts run from 27 to 41. Numbers follow the layout file
   * names in alphabetical order, so fitting a new layout into that order would mean renumbering
   * every later constant. Appending it as 80 works equally well, because only distinctness
   * matters.
   */
  private static final int LAYOUT_ACTIVITYHOMEAICONVERSATION = 27;

  private static final int LAYOUT_ACTIVITYHOMECAMERASETTINGS = 28;

  private static final int LAYOUT_ACTIVITYHOMEDEVICEMANAGEMENT = 29;

  private static final int LAYOUT_ACTIVITYHOMEDIALOGTRANSLATION = 30;

  private static final int LAYOUT_ACTIVITYHOMEGESTUREOPERATION = 31;

  private static final int LAYOUT_ACTIVITYHOMEGLASSESSETTINGS = 32;

  private static final int LAYOUT_ACTIVITYHOMEGLASSESSETTINGSGLASSESWIFI = 33;

  private static final int LAYOUT_ACTIVITYHOMELISTOFRECORDINGS = 34;

  private static final int LAYOUT_ACTIVITYHOMEPHOTOSTYLE = 35;

  private static final int LAYOUT_ACTIVITYHOMEPRODUCTINFORMATION = 36;

  private static final int LAYOUT_ACTIVITYHOMESCANNINGDEVICES = 37;

  private static final int LAYOUT_ACTIVITYHOMEVOICEASSISTANT = 38;

  /**
   * Each constant name is the layout file name with its underscores removed and its letters
   * upper-cased. For example, activity_home_voice_assistant_simultaneous_translation becomes this
   * name, with value 39. Keeping that rule for new layouts makes the constant, the array entry,
   * the case and the tag key of one layout easy to match by eye.
   */
  private static final int LAYOUT_ACTIVITYHOMEVOICEASSISTANTSIMULTANEOUSTRANSLATION = 39;

  private static final int LAYOUT_ACTIVITYHOMEVOICEASSISTANTSIMULTANEOUSTRANSLATIONLANGUAGESETTINGS = 40;

  private static final int LAYOUT_ACTIVITYHOMEVOICEASSISTANTTIMBRE = 41;

  private static final int LAYOUT_ACTIVITYIMAGEDETAIL = 42;

  private static final int LAYOUT_ACTIVITYJLIOTAACTIVITY = 43;

  private static final int LAYOUT_ACTIVITYKEEPALIVEGUIDEWEB = 44;

  private static final int LAYOUT_ACTIVITYKEEPALIVESETTINGS = 45;

  private static final int LAYOUT_ACTIVITYLOCALPHOTOCAPTURE = 46;

  private static final int LAYOUT_ACTIVITYLOCALPHOTORESULT = 47;

  private static final int LAYOUT_ACTIVITYLOGIN = 48;

  /**
   * Trace for this layout: getLayoutId("layout/activity_main_0") returns R.layout.activity_main.
   * INTERNAL_LAYOUT_ID_LOOKUP.get of that id returns 49. The case labelled with this constant then
   * finds the same tag on the view and returns a new ActivityMainBindingImpl.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 49;

  private static final int LAYOUT_ACTIVITYMANUALADDWIFI = 50;

  private static final int LAYOUT_ACTIVITYMINEABOUT = 51;

  private static final int LAYOUT_ACTIVITYMINEAIGUIDE = 52;

  private static final int LAYOUT_ACTIVITYMINEPROFILE = 53;

  private static final int LAYOUT_ACTIVITYMODIFYPASSWORD = 54;

  private static final int LAYOUT_ACTIVITYREGISTER = 55;

  private static final int LAYOUT_ACTIVITYSELECTLANGUAGE = 56;

  private static final int LAYOUT_ACTIVITYSPLASH = 57;

  private static final int LAYOUT_ACTIVITYTESTTRANSLATE = 58;

  private static final int LAYOUT_ACTIVITYUSERPRIVACYAGREEMENT = 59;

  private static final int LAYOUT_ACTIVITYUSERPROTOCOL = 60;

  private static final int LAYOUT_ACTIVITYVERIFYEMAIL = 61;

  private static final int LAYOUT_ACTIVITYVIDEOPLAYER = 62;

  private static final int LAYOUT_ACTIVITYVOLUMEADJUSTMENT = 63;

  /**
   * The camera_setting_* layouts have no activity_ or fragment_ prefix. They sit at 64 and 65 only
   * because "camera" sorts between "activity" and "fragment"; the code treats them like every
   * other entry.
   */
  private static final int LAYOUT_CAMERASETTINGQUALITY = 64;

  private static final int LAYOUT_CAMERASETTINGRESOLUTION = 65;

  /**
   * The fragment_* layouts occupy 66 to 76. They are looked up exactly like the activity layouts,
   * and the prefix affects nothing but their place in the alphabetical numbering.
   */
  private static final int LAYOUT_FRAGMENTALBUMCONTENT = 66;

  private static final int LAYOUT_FRAGMENTBUTTONGESTURE = 67;

  private static final int LAYOUT_FRAGMENTCASHLOGDIALOG = 68;

  private static final int LAYOUT_FRAGMENTDIALOGCOMMONTIMEPICKER = 69;

  private static final int LAYOUT_FRAGMENTFAVORITE = 70;

  private static final int LAYOUT_FRAGMENTHOMEDETERMINATION = 71;

  private static final int LAYOUT_FRAGMENTMINE = 72;

  /**
   * fragment_photo gets 73 and fragment_photo_album gets 74, because a name that is a prefix of
   * another sorts first. The imports above list the two classes the other way round,
   * FragmentPhotoAlbum before FragmentPhoto, so the import order is no guide to these numbers.
   */
  private static final int LAYOUT_FRAGMENTPHOTO = 73;

  private static final int LAYOUT_FRAGMENTPHOTOALBUM = 74;

  private static final int LAYOUT_FRAGMENTTOUCHPADGESTURE = 75;

  private static final int LAYOUT_FRAGMENTVIDEO = 76;

  /**
   * item_home_grid and item_voice_assistant_timbre (77 and 78) go through the same one-view path
   * as the screen layouts. Nothing in this class treats row layouts differently.
   */
  private static final int LAYOUT_ITEMHOMEGRID = 77;

  private static final int LAYOUT_ITEMVOICEASSISTANTTIMBRE = 78;

  /**
   * 79 is both the highest local number and the number of layouts. The size hints of
   * INTERNAL_LAYOUT_ID_LOOKUP and InnerLayoutIdLookup.sKeys use the same 79, but both containers
   * would still grow if more entries were put.
   */
  private static final int LAYOUT_LAYOUTDIALOGCALENDAR = 79;

  /**
   * Keys are R.layout resource ids and values are the local numbers above. SparseIntArray keeps
   * its keys sorted and finds them by binary search, so the order of the puts below does not
   * matter. A lookup among 79 keys takes at most seven comparisons (2^7 = 128). The initial
   * capacity of 79 lets every entry be stored without growing the backing arrays.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(79);

  static {
    // The static block runs once during class initialization, before any getDataBinder call can
    // read the array. Putting the same resource id twice would overwrite the earlier value without
    // any error, so each layout appears exactly once. Every id put here also has a tag key in
    // InnerLayoutIdLookup and a case in getDataBinder.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_ai_guide_web, LAYOUT_ACTIVITYAIGUIDEWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_ai_live_video, LAYOUT_ACTIVITYAILIVEVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_album_photo_preview, LAYOUT_ACTIVITYALBUMPHOTOPREVIEW);
    // Each put pairs an R.layout field with the constant of the same name. If two of them were
    // crossed, one layout's id would reach the other layout's case. That case's tag check would
    // then reject every correctly tagged view of the first layout with IllegalArgumentException.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bluetooth, LAYOUT_ACTIVITYBLUETOOTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bluetooth_scan, LAYOUT_ACTIVITYBLUETOOTHSCAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_ai_glasses, LAYOUT_ACTIVITYDEBUGAIGLASSES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_battery, LAYOUT_ACTIVITYDEBUGBATTERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_dashscope_asr, LAYOUT_ACTIVITYDEBUGDASHSCOPEASR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_dashscope_translate, LAYOUT_ACTIVITYDEBUGDASHSCOPETRANSLATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_dashscope_vision, LAYOUT_ACTIVITYDEBUGDASHSCOPEVISION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_dashscope_voice_chat, LAYOUT_ACTIVITYDEBUGDASHSCOPEVOICECHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_file_transfer, LAYOUT_ACTIVITYDEBUGFILETRANSFER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_ftp, LAYOUT_ACTIVITYDEBUGFTP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_log, LAYOUT_ACTIVITYDEBUGLOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_main, LAYOUT_ACTIVITYDEBUGMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_multimodal_lite, LAYOUT_ACTIVITYDEBUGMULTIMODALLITE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_product_image, LAYOUT_ACTIVITYDEBUGPRODUCTIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_server, LAYOUT_ACTIVITYDEBUGSERVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_settings, LAYOUT_ACTIVITYDEBUGSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_super_resolution, LAYOUT_ACTIVITYDEBUGSUPERRESOLUTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_wanx_edit, LAYOUT_ACTIVITYDEBUGWANXEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_debug_wifi, LAYOUT_ACTIVITYDEBUGWIFI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_device_guide, LAYOUT_ACTIVITYDEVICEGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_feedback, LAYOUT_ACTIVITYFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_forgot_password, LAYOUT_ACTIVITYFORGOTPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_ai_conversation, LAYOUT_ACTIVITYHOMEAICONVERSATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_camera_settings, LAYOUT_ACTIVITYHOMECAMERASETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_device_management, LAYOUT_ACTIVITYHOMEDEVICEMANAGEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_dialog_translation, LAYOUT_ACTIVITYHOMEDIALOGTRANSLATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_gesture_operation, LAYOUT_ACTIVITYHOMEGESTUREOPERATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_glasses_settings, LAYOUT_ACTIVITYHOMEGLASSESSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_glasses_settings_glasses_wifi, LAYOUT_ACTIVITYHOMEGLASSESSETTINGSGLASSESWIFI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_list_of_recordings, LAYOUT_ACTIVITYHOMELISTOFRECORDINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_photo_style, LAYOUT_ACTIVITYHOMEPHOTOSTYLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_product_information, LAYOUT_ACTIVITYHOMEPRODUCTINFORMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_scanning_devices, LAYOUT_ACTIVITYHOMESCANNINGDEVICES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_voice_assistant, LAYOUT_ACTIVITYHOMEVOICEASSISTANT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_voice_assistant_simultaneous_translation, LAYOUT_ACTIVITYHOMEVOICEASSISTANTSIMULTANEOUSTRANSLATION);
    // No numeric resource id is written in this file. Each key comes from an R.layout field, so
    // the table follows whatever values R holds for these layouts.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_voice_assistant_simultaneous_translation_language_settings, LAYOUT_ACTIVITYHOMEVOICEASSISTANTSIMULTANEOUSTRANSLATIONLANGUAGESETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home_voice_assistant_timbre, LAYOUT_ACTIVITYHOMEVOICEASSISTANTTIMBRE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_image_detail, LAYOUT_ACTIVITYIMAGEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_jli_otaactivity, LAYOUT_ACTIVITYJLIOTAACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_keep_alive_guide_web, LAYOUT_ACTIVITYKEEPALIVEGUIDEWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_keep_alive_settings, LAYOUT_ACTIVITYKEEPALIVESETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_local_photo_capture, LAYOUT_ACTIVITYLOCALPHOTOCAPTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_local_photo_result, LAYOUT_ACTIVITYLOCALPHOTORESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_manual_add_wifi, LAYOUT_ACTIVITYMANUALADDWIFI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mine_about, LAYOUT_ACTIVITYMINEABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mine_ai_guide, LAYOUT_ACTIVITYMINEAIGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mine_profile, LAYOUT_ACTIVITYMINEPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_modify_password, LAYOUT_ACTIVITYMODIFYPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_register, LAYOUT_ACTIVITYREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_select_language, LAYOUT_ACTIVITYSELECTLANGUAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_test_translate, LAYOUT_ACTIVITYTESTTRANSLATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user_privacy_agreement, LAYOUT_ACTIVITYUSERPRIVACYAGREEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user_protocol, LAYOUT_ACTIVITYUSERPROTOCOL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_verify_email, LAYOUT_ACTIVITYVERIFYEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_player, LAYOUT_ACTIVITYVIDEOPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_volume_adjustment, LAYOUT_ACTIVITYVOLUMEADJUSTMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_setting_quality, LAYOUT_CAMERASETTINGQUALITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_setting_resolution, LAYOUT_CAMERASETTINGRESOLUTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_album_content, LAYOUT_FRAGMENTALBUMCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_button_gesture, LAYOUT_FRAGMENTBUTTONGESTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cash_log_dialog, LAYOUT_FRAGMENTCASHLOGDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_dialog_common_time_picker, LAYOUT_FRAGMENTDIALOGCOMMONTIMEPICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_favorite, LAYOUT_FRAGMENTFAVORITE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_determination, LAYOUT_FRAGMENTHOMEDETERMINATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_mine, LAYOUT_FRAGMENTMINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_photo, LAYOUT_FRAGMENTPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_photo_album, LAYOUT_FRAGMENTPHOTOALBUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_touchpad_gesture, LAYOUT_FRAGMENTTOUCHPADGESTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video, LAYOUT_FRAGMENTVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_home_grid, LAYOUT_ITEMHOMEGRID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_voice_assistant_timbre, LAYOUT_ITEMVOICEASSISTANTTIMBRE);
    // This is the last of the 79 puts. No other code in the class writes to the array, so after
    // the static block finishes its contents never change.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_dialog_calendar, LAYOUT_LAYOUTDIALOGCALENDAR);
  }

  /**
   * Returns a binding for a single root view of a layout this table knows. The layoutId is first
   * mapped through INTERNAL_LAYOUT_ID_LOOKUP; if that yields 0, the method returns null without
   * touching the view. Otherwise the view must carry a tag equal to the one literal for that
   * layout, or an exception is thrown. The component argument is only passed on to the binding
   * constructor; this method never reads it.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For R.layout.activity_login the lookup yields 48. For any id not put in the static block,
    // SparseIntArray.get returns its default of 0, and the > 0 test below sends the call straight
    // to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known to be listed, so views of unlisted layouts are
      // never inspected. A listed layout whose view has no tag fails here with RuntimeException
      // before any case runs. That is a different exception type from the IllegalArgumentException
      // thrown for a wrong tag.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case has one shape. It compares its expected literal to the tag with String.equals
      // and constructs the binding on a match; otherwise it throws IllegalArgumentException naming
      // the layout and the received tag. The literal is the receiver of equals, so a tag that is
      // not a String never matches and reaches the throw, with its toString in the message. No
      // case falls through, because every branch either returns or throws.
      switch(localizedLayoutId) {
        // For layoutId R.layout.activity_about, the local number is 1. A view tagged
        // "layout/activity_about_0" yields ActivityAboutBindingImpl. A view tagged
        // "layout/activity_login_0" throws here, because that tag is valid but belongs to another
        // layout, and each case accepts only its own layout's tag.
        case  LAYOUT_ACTIVITYABOUT: {
          if ("layout/activity_about_0".equals(tag)) {
            return new ActivityAboutBindingImpl(component, view);
          }
          // Continuing that example, the message would read "The tag for activity_about is
          // invalid. Received: layout/activity_login_0". It shows both the layout the id asked for
          // and the tag the view actually held.
          throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAIGUIDEWEB: {
          // Only the suffix _0 is accepted. A tag such as layout/activity_ai_guide_web_1 differs
          // only in its last character and is rejected like any other mismatch, because the
          // comparison is exact and case-sensitive.
          if ("layout/activity_ai_guide_web_0".equals(tag)) {
            return new ActivityAiGuideWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ai_guide_web is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAILIVEVIDEO: {
          // From here on, every case repeats the same pattern. Only three things change from one
          // case to the next: the tag literal, the layout name in the message and the binding
          // class constructed.
          if ("layout/activity_ai_live_video_0".equals(tag)) {
            return new ActivityAiLiveVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ai_live_video is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYALBUMPHOTOPREVIEW: {
          if ("layout/activity_album_photo_preview_0".equals(tag)) {
            return new ActivityAlbumPhotoPreviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_album_photo_preview is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBLUETOOTH: {
          if ("layout/activity_bluetooth_0".equals(tag)) {
            return new ActivityBluetoothBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_bluetooth is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBLUETOOTHSCAN: {
          if ("layout/activity_bluetooth_scan_0".equals(tag)) {
            return new ActivityBluetoothScanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_bluetooth_scan is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGAIGLASSES: {
          if ("layout/activity_debug_ai_glasses_0".equals(tag)) {
            return new ActivityDebugAiGlassesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_ai_glasses is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGBATTERY: {
          if ("layout/activity_debug_battery_0".equals(tag)) {
            return new ActivityDebugBatteryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_battery is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGDASHSCOPEASR: {
          if ("layout/activity_debug_dashscope_asr_0".equals(tag)) {
            return new ActivityDebugDashscopeAsrBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_dashscope_asr is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGDASHSCOPETRANSLATE: {
          if ("layout/activity_debug_dashscope_translate_0".equals(tag)) {
            return new ActivityDebugDashscopeTranslateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_dashscope_translate is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGDASHSCOPEVISION: {
          if ("layout/activity_debug_dashscope_vision_0".equals(tag)) {
            return new ActivityDebugDashscopeVisionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_dashscope_vision is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGDASHSCOPEVOICECHAT: {
          if ("layout/activity_debug_dashscope_voice_chat_0".equals(tag)) {
            return new ActivityDebugDashscopeVoiceChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_dashscope_voice_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGFILETRANSFER: {
          if ("layout/activity_debug_file_transfer_0".equals(tag)) {
            return new ActivityDebugFileTransferBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_file_transfer is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGFTP: {
          if ("layout/activity_debug_ftp_0".equals(tag)) {
            return new ActivityDebugFtpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_ftp is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGLOG: {
          if ("layout/activity_debug_log_0".equals(tag)) {
            return new ActivityDebugLogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_log is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGMAIN: {
          if ("layout/activity_debug_main_0".equals(tag)) {
            // Cases appear in order of their local numbers, but that order has no effect on
            // behaviour, because a switch on an int jumps directly to the matching label.
            return new ActivityDebugMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGMULTIMODALLITE: {
          if ("layout/activity_debug_multimodal_lite_0".equals(tag)) {
            return new ActivityDebugMultimodalLiteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_multimodal_lite is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGPRODUCTIMAGE: {
          if ("layout/activity_debug_product_image_0".equals(tag)) {
            return new ActivityDebugProductImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_product_image is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGSERVER: {
          if ("layout/activity_debug_server_0".equals(tag)) {
            return new ActivityDebugServerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_server is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGSETTINGS: {
          if ("layout/activity_debug_settings_0".equals(tag)) {
            return new ActivityDebugSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGSUPERRESOLUTION: {
          if ("layout/activity_debug_super_resolution_0".equals(tag)) {
            return new ActivityDebugSuperResolutionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_super_resolution is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGWANXEDIT: {
          if ("layout/activity_debug_wanx_edit_0".equals(tag)) {
            return new ActivityDebugWanxEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_wanx_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGWIFI: {
          if ("layout/activity_debug_wifi_0".equals(tag)) {
            return new ActivityDebugWifiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_wifi is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEVICEGUIDE: {
          if ("layout/activity_device_guide_0".equals(tag)) {
            return new ActivityDeviceGuideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_device_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFEEDBACK: {
          if ("layout/activity_feedback_0".equals(tag)) {
            return new ActivityFeedbackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFORGOTPASSWORD: {
          if ("layout/activity_forgot_password_0".equals(tag)) {
            return new ActivityForgotPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_forgot_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEAICONVERSATION: {
          if ("layout/activity_home_ai_conversation_0".equals(tag)) {
            return new ActivityHomeAiConversationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_ai_conversation is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMECAMERASETTINGS: {
          if ("layout/activity_home_camera_settings_0".equals(tag)) {
            return new ActivityHomeCameraSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_camera_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEDEVICEMANAGEMENT: {
          if ("layout/activity_home_device_management_0".equals(tag)) {
            return new ActivityHomeDeviceManagementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_device_management is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEDIALOGTRANSLATION: {
          if ("layout/activity_home_dialog_translation_0".equals(tag)) {
            return new ActivityHomeDialogTranslationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_dialog_translation is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEGESTUREOPERATION: {
          if ("layout/activity_home_gesture_operation_0".equals(tag)) {
            return new ActivityHomeGestureOperationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_gesture_operation is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEGLASSESSETTINGS: {
          if ("layout/activity_home_glasses_settings_0".equals(tag)) {
            return new ActivityHomeGlassesSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_glasses_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEGLASSESSETTINGSGLASSESWIFI: {
          if ("layout/activity_home_glasses_settings_glasses_wifi_0".equals(tag)) {
            // Do not confuse activity_home_glasses_settings_glasses_wifi with
            // activity_home_glasses_settings: they are separate layouts with local numbers 33 and
            // 32. Each case compares the full tag, so the shorter layout's tag never satisfies
            // this case, and this tag never satisfies the shorter layout's case.
            return new ActivityHomeGlassesSettingsGlassesWifiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_glasses_settings_glasses_wifi is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMELISTOFRECORDINGS: {
          if ("layout/activity_home_list_of_recordings_0".equals(tag)) {
            return new ActivityHomeListOfRecordingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_list_of_recordings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEPHOTOSTYLE: {
          if ("layout/activity_home_photo_style_0".equals(tag)) {
            return new ActivityHomePhotoStyleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_photo_style is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEPRODUCTINFORMATION: {
          if ("layout/activity_home_product_information_0".equals(tag)) {
            return new ActivityHomeProductInformationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_product_information is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMESCANNINGDEVICES: {
          if ("layout/activity_home_scanning_devices_0".equals(tag)) {
            return new ActivityHomeScanningDevicesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_scanning_devices is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEVOICEASSISTANT: {
          if ("layout/activity_home_voice_assistant_0".equals(tag)) {
            return new ActivityHomeVoiceAssistantBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_voice_assistant is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEVOICEASSISTANTSIMULTANEOUSTRANSLATION: {
          if ("layout/activity_home_voice_assistant_simultaneous_translation_0".equals(tag)) {
            return new ActivityHomeVoiceAssistantSimultaneousTranslationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_voice_assistant_simultaneous_translation is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEVOICEASSISTANTSIMULTANEOUSTRANSLATIONLANGUAGESETTINGS: {
          if ("layout/activity_home_voice_assistant_simultaneous_translation_language_settings_0".equals(tag)) {
            // This literal must match its InnerLayoutIdLookup key character for character. A typo
            // here alone would let getLayoutId resolve the real tag to the right id, yet this case
            // would then reject every view carrying that tag.
            return new ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_voice_assistant_simultaneous_translation_language_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOMEVOICEASSISTANTTIMBRE: {
          if ("layout/activity_home_voice_assistant_timbre_0".equals(tag)) {
            return new ActivityHomeVoiceAssistantTimbreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home_voice_assistant_timbre is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIMAGEDETAIL: {
          if ("layout/activity_image_detail_0".equals(tag)) {
            return new ActivityImageDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_image_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYJLIOTAACTIVITY: {
          if ("layout/activity_jli_otaactivity_0".equals(tag)) {
            return new ActivityJliOtaactivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_jli_otaactivity is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYKEEPALIVEGUIDEWEB: {
          if ("layout/activity_keep_alive_guide_web_0".equals(tag)) {
            return new ActivityKeepAliveGuideWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_keep_alive_guide_web is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYKEEPALIVESETTINGS: {
          if ("layout/activity_keep_alive_settings_0".equals(tag)) {
            return new ActivityKeepAliveSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_keep_alive_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOCALPHOTOCAPTURE: {
          if ("layout/activity_local_photo_capture_0".equals(tag)) {
            return new ActivityLocalPhotoCaptureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_local_photo_capture is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOCALPHOTORESULT: {
          if ("layout/activity_local_photo_result_0".equals(tag)) {
            return new ActivityLocalPhotoResultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_local_photo_result is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          // A view inflated from activity_login but passed with R.layout.activity_main lands in
          // case 49 and throws here, because its tag names activity_login. The id and the tag must
          // describe the same layout.
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMANUALADDWIFI: {
          if ("layout/activity_manual_add_wifi_0".equals(tag)) {
            return new ActivityManualAddWifiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_manual_add_wifi is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMINEABOUT: {
          if ("layout/activity_mine_about_0".equals(tag)) {
            return new ActivityMineAboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mine_about is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMINEAIGUIDE: {
          if ("layout/activity_mine_ai_guide_0".equals(tag)) {
            return new ActivityMineAiGuideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mine_ai_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMINEPROFILE: {
          if ("layout/activity_mine_profile_0".equals(tag)) {
            return new ActivityMineProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mine_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMODIFYPASSWORD: {
          if ("layout/activity_modify_password_0".equals(tag)) {
            return new ActivityModifyPasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_modify_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTER: {
          if ("layout/activity_register_0".equals(tag)) {
            return new ActivityRegisterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSELECTLANGUAGE: {
          if ("layout/activity_select_language_0".equals(tag)) {
            return new ActivitySelectLanguageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_select_language is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTESTTRANSLATE: {
          if ("layout/activity_test_translate_0".equals(tag)) {
            return new ActivityTestTranslateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_test_translate is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUSERPRIVACYAGREEMENT: {
          if ("layout/activity_user_privacy_agreement_0".equals(tag)) {
            return new ActivityUserPrivacyAgreementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_user_privacy_agreement is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUSERPROTOCOL: {
          if ("layout/activity_user_protocol_0".equals(tag)) {
            return new ActivityUserProtocolBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_user_protocol is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVERIFYEMAIL: {
          if ("layout/activity_verify_email_0".equals(tag)) {
            return new ActivityVerifyEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_verify_email is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEOPLAYER: {
          if ("layout/activity_video_player_0".equals(tag)) {
            return new ActivityVideoPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video_player is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVOLUMEADJUSTMENT: {
          if ("layout/activity_volume_adjustment_0".equals(tag)) {
            return new ActivityVolumeAdjustmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_volume_adjustment is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERASETTINGQUALITY: {
          if ("layout/camera_setting_quality_0".equals(tag)) {
            // The tag is the layout file name wrapped in layout/ and _0, whatever prefix the name
            // has. So this case expects layout/camera_setting_quality_0, with no activity_ or
            // fragment_ part.
            return new CameraSettingQualityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_setting_quality is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERASETTINGRESOLUTION: {
          if ("layout/camera_setting_resolution_0".equals(tag)) {
            return new CameraSettingResolutionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_setting_resolution is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTALBUMCONTENT: {
          if ("layout/fragment_album_content_0".equals(tag)) {
            return new FragmentAlbumContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_album_content is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBUTTONGESTURE: {
          if ("layout/fragment_button_gesture_0".equals(tag)) {
            return new FragmentButtonGestureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_button_gesture is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCASHLOGDIALOG: {
          if ("layout/fragment_cash_log_dialog_0".equals(tag)) {
            return new FragmentCashLogDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_cash_log_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDIALOGCOMMONTIMEPICKER: {
          if ("layout/fragment_dialog_common_time_picker_0".equals(tag)) {
            return new FragmentDialogCommonTimePickerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dialog_common_time_picker is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFAVORITE: {
          if ("layout/fragment_favorite_0".equals(tag)) {
            return new FragmentFavoriteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_favorite is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMEDETERMINATION: {
          if ("layout/fragment_home_determination_0".equals(tag)) {
            return new FragmentHomeDeterminationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_determination is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMINE: {
          if ("layout/fragment_mine_0".equals(tag)) {
            return new FragmentMineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mine is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPHOTO: {
          if ("layout/fragment_photo_0".equals(tag)) {
            return new FragmentPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPHOTOALBUM: {
          if ("layout/fragment_photo_album_0".equals(tag)) {
            return new FragmentPhotoAlbumBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_photo_album is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTOUCHPADGESTURE: {
          if ("layout/fragment_touchpad_gesture_0".equals(tag)) {
            return new FragmentTouchpadGestureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_touchpad_gesture is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEO: {
          if ("layout/fragment_video_0".equals(tag)) {
            return new FragmentVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHOMEGRID: {
          if ("layout/item_home_grid_0".equals(tag)) {
            // Each call constructs a new binding object, and nothing is cached. Two calls with the
            // same view and id therefore return two distinct binding instances.
            return new ItemHomeGridBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_home_grid is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVOICEASSISTANTTIMBRE: {
          if ("layout/item_voice_assistant_timbre_0".equals(tag)) {
            return new ItemVoiceAssistantTimbreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_voice_assistant_timbre is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTDIALOGCALENDAR: {
          if ("layout/layout_dialog_calendar_0".equals(tag)) {
            return new LayoutDialogCalendarBindingImpl(component, view);
          }
          // This is the last case. With 79 constants and 79 cases, every number that
          // INTERNAL_LAYOUT_ID_LOOKUP can return has a case here.
          throw new IllegalArgumentException("The tag for layout_dialog_calendar is invalid. Received: " + tag);
        }
      }
    }
    // This line is reached only when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP, since every
    // listed number has a case that returns or throws. The null return tells the caller that this
    // mapper has no binding for the id; the caller may then consult the mappers from
    // collectDependencies.
    return null;
  }

  /**
   * This variant takes several root views for one layout and checks the tag of the first view
   * only. A null or empty array gives null at once, and an unlisted id gives null without reading
   * any tag. A listed id whose first view has no tag throws RuntimeException. A listed id whose
   * first view is tagged passes through the switch, which has no labels, and returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This check runs before views[0] is read, so an empty array returns null instead of raising
    // ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout in this class has a label here. Every listed id whose first view carries a tag
      // therefore leaves the switch untouched and reaches the return null below.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Resolves a root view's tag string to its R.layout id through InnerLayoutIdLookup. This method
   * is the only place that reads InnerLayoutIdLookup.sKeys, so its first call runs that holder's
   * 79 puts, not the loading of this class. For example, "layout/activity_splash_0" returns
   * R.layout.activity_splash, while "layout/activity_splash_1" or "activity_splash" returns 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag yields 0, the same result as an unknown tag. Android never assigns 0 as a
    // resource id, so 0 can safely stand for "not found".
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The ternary keeps a missing key from unboxing a null Integer, which would throw
    // NullPointerException. A found value is unboxed to int.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a binding-variable id to its name through InnerBrLookup: 0 gives "_all" and 1 gives
   * "viewModel". Any other id gives null, because SparseArray.get returns null for a missing key.
   * As with getLayoutId, the first call here is what runs the holder's static block.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new list on every call, holding new instances of the data binding base-adapters
   * mapper and of the mapper in the com.jieli.otasdk package. The initial capacity of 2 matches
   * the two adds. The list is not stored anywhere, so a caller may change it without affecting
   * later calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // List order is the order of these add calls, so this mapper comes first.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.jieli.otasdk.DataBinderMapperImpl());
    return result;
  }

  /**
   * Keeping this table in its own nested class delays building it until convertBrIdToString first
   * reads sKeys. Under Java's class-initialization rules, the static block runs exactly once, and
   * other threads that touch sKeys wait until it has finished.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 2 matches the two entries put below, so the backing arrays never need to
     * grow.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Id 0 is "_all", which Android data binding uses to mean every property of a binding at
      // once rather than one variable. Id 1, viewModel, is the only named variable this table
      // knows.
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  /**
   * The reverse direction of what getDataBinder checks. Each key is the exact literal that one
   * case compares against, and each value is the R.layout id that INTERNAL_LAYOUT_ID_LOOKUP maps
   * to that case's number. Because the three stay in step, a round trip works: getLayoutId(tag)
   * followed by getDataBinder with that id and the same view returns a binding.
   */
  private static class InnerLayoutIdLookup {
    /**
     * HashMap rounds the requested 79 up to a table of 128 buckets. At the default load factor of
     * 0.75, the resize threshold is 96, so all 79 puts below complete without a resize.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(79);

    static {
      // Put order does not affect lookups. A repeated key would replace the earlier value, so each
      // tag appears once. Every key has the form layout/<layout file name>_0, matching the
      // literals in getDataBinder.
      sKeys.put("layout/activity_about_0", R.layout.activity_about);
      sKeys.put("layout/activity_ai_guide_web_0", R.layout.activity_ai_guide_web);
      sKeys.put("layout/activity_ai_live_video_0", R.layout.activity_ai_live_video);
      sKeys.put("layout/activity_album_photo_preview_0", R.layout.activity_album_photo_preview);
      sKeys.put("layout/activity_bluetooth_0", R.layout.activity_bluetooth);
      sKeys.put("layout/activity_bluetooth_scan_0", R.layout.activity_bluetooth_scan);
      sKeys.put("layout/activity_debug_ai_glasses_0", R.layout.activity_debug_ai_glasses);
      sKeys.put("layout/activity_debug_battery_0", R.layout.activity_debug_battery);
      sKeys.put("layout/activity_debug_dashscope_asr_0", R.layout.activity_debug_dashscope_asr);
      sKeys.put("layout/activity_debug_dashscope_translate_0", R.layout.activity_debug_dashscope_translate);
      sKeys.put("layout/activity_debug_dashscope_vision_0", R.layout.activity_debug_dashscope_vision);
      sKeys.put("layout/activity_debug_dashscope_voice_chat_0", R.layout.activity_debug_dashscope_voice_chat);
      sKeys.put("layout/activity_debug_file_transfer_0", R.layout.activity_debug_file_transfer);
      sKeys.put("layout/activity_debug_ftp_0", R.layout.activity_debug_ftp);
      sKeys.put("layout/activity_debug_log_0", R.layout.activity_debug_log);
      sKeys.put("layout/activity_debug_main_0", R.layout.activity_debug_main);
      sKeys.put("layout/activity_debug_multimodal_lite_0", R.layout.activity_debug_multimodal_lite);
      sKeys.put("layout/activity_debug_product_image_0", R.layout.activity_debug_product_image);
      sKeys.put("layout/activity_debug_server_0", R.layout.activity_debug_server);
      sKeys.put("layout/activity_debug_settings_0", R.layout.activity_debug_settings);
      sKeys.put("layout/activity_debug_super_resolution_0", R.layout.activity_debug_super_resolution);
      sKeys.put("layout/activity_debug_wanx_edit_0", R.layout.activity_debug_wanx_edit);
      sKeys.put("layout/activity_debug_wifi_0", R.layout.activity_debug_wifi);
      sKeys.put("layout/activity_device_guide_0", R.layout.activity_device_guide);
      sKeys.put("layout/activity_feedback_0", R.layout.activity_feedback);
      sKeys.put("layout/activity_forgot_password_0", R.layout.activity_forgot_password);
      sKeys.put("layout/activity_home_ai_conversation_0", R.layout.activity_home_ai_conversation);
      sKeys.put("layout/activity_home_camera_settings_0", R.layout.activity_home_camera_settings);
      sKeys.put("layout/activity_home_device_management_0", R.layout.activity_home_device_management);
      sKeys.put("layout/activity_home_dialog_translation_0", R.layout.activity_home_dialog_translation);
      sKeys.put("layout/activity_home_gesture_operation_0", R.layout.activity_home_gesture_operation);
      sKeys.put("layout/activity_home_glasses_settings_0", R.layout.activity_home_glasses_settings);
      sKeys.put("layout/activity_home_glasses_settings_glasses_wifi_0", R.layout.activity_home_glasses_settings_glasses_wifi);
      sKeys.put("layout/activity_home_list_of_recordings_0", R.layout.activity_home_list_of_recordings);
      sKeys.put("layout/activity_home_photo_style_0", R.layout.activity_home_photo_style);
      sKeys.put("layout/activity_home_product_information_0", R.layout.activity_home_product_information);
      sKeys.put("layout/activity_home_scanning_devices_0", R.layout.activity_home_scanning_devices);
      sKeys.put("layout/activity_home_voice_assistant_0", R.layout.activity_home_voice_assistant);
      sKeys.put("layout/activity_home_voice_assistant_simultaneous_translation_0", R.layout.activity_home_voice_assistant_simultaneous_translation);
      // This is the longest key in the map. HashMap hashes and compares the whole string, so the
      // tag must match exactly, including the trailing _0; a shortened or misspelled form would
      // simply give 0 from getLayoutId.
      sKeys.put("layout/activity_home_voice_assistant_simultaneous_translation_language_settings_0", R.layout.activity_home_voice_assistant_simultaneous_translation_language_settings);
      sKeys.put("layout/activity_home_voice_assistant_timbre_0", R.layout.activity_home_voice_assistant_timbre);
      sKeys.put("layout/activity_image_detail_0", R.layout.activity_image_detail);
      sKeys.put("layout/activity_jli_otaactivity_0", R.layout.activity_jli_otaactivity);
      sKeys.put("layout/activity_keep_alive_guide_web_0", R.layout.activity_keep_alive_guide_web);
      sKeys.put("layout/activity_keep_alive_settings_0", R.layout.activity_keep_alive_settings);
      sKeys.put("layout/activity_local_photo_capture_0", R.layout.activity_local_photo_capture);
      sKeys.put("layout/activity_local_photo_result_0", R.layout.activity_local_photo_result);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_manual_add_wifi_0", R.layout.activity_manual_add_wifi);
      sKeys.put("layout/activity_mine_about_0", R.layout.activity_mine_about);
      sKeys.put("layout/activity_mine_ai_guide_0", R.layout.activity_mine_ai_guide);
      sKeys.put("layout/activity_mine_profile_0", R.layout.activity_mine_profile);
      sKeys.put("layout/activity_modify_password_0", R.layout.activity_modify_password);
      sKeys.put("layout/activity_register_0", R.layout.activity_register);
      sKeys.put("layout/activity_select_language_0", R.layout.activity_select_language);
      sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
      sKeys.put("layout/activity_test_translate_0", R.layout.activity_test_translate);
      sKeys.put("layout/activity_user_privacy_agreement_0", R.layout.activity_user_privacy_agreement);
      sKeys.put("layout/activity_user_protocol_0", R.layout.activity_user_protocol);
      sKeys.put("layout/activity_verify_email_0", R.layout.activity_verify_email);
      sKeys.put("layout/activity_video_player_0", R.layout.activity_video_player);
      sKeys.put("layout/activity_volume_adjustment_0", R.layout.activity_volume_adjustment);
      sKeys.put("layout/camera_setting_quality_0", R.layout.camera_setting_quality);
      sKeys.put("layout/camera_setting_resolution_0", R.layout.camera_setting_resolution);
      sKeys.put("layout/fragment_album_content_0", R.layout.fragment_album_content);
      sKeys.put("layout/fragment_button_gesture_0", R.layout.fragment_button_gesture);
      sKeys.put("layout/fragment_cash_log_dialog_0", R.layout.fragment_cash_log_dialog);
      sKeys.put("layout/fragment_dialog_common_time_picker_0", R.layout.fragment_dialog_common_time_picker);
      sKeys.put("layout/fragment_favorite_0", R.layout.fragment_favorite);
      sKeys.put("layout/fragment_home_determination_0", R.layout.fragment_home_determination);
      sKeys.put("layout/fragment_mine_0", R.layout.fragment_mine);
      sKeys.put("layout/fragment_photo_0", R.layout.fragment_photo);
      sKeys.put("layout/fragment_photo_album_0", R.layout.fragment_photo_album);
      sKeys.put("layout/fragment_touchpad_gesture_0", R.layout.fragment_touchpad_gesture);
      sKeys.put("layout/fragment_video_0", R.layout.fragment_video);
      sKeys.put("layout/item_home_grid_0", R.layout.item_home_grid);
      sKeys.put("layout/item_voice_assistant_timbre_0", R.layout.item_voice_assistant_timbre);
      // This is the last of the 79 keys. Together with the 79 array entries and the 79 cases, it
      // means every tag this map resolves leads to a case that accepts that same tag.
      sKeys.put("layout/layout_dialog_calendar_0", R.layout.layout_dialog_calendar);
    }
  }
}
