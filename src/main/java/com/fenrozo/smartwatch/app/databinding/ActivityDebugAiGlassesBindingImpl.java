/*
 * Binds the debug AI-glasses screen layout to typed view references without any data expressions.
 * When the binding is built, mapBindings walks the inflated root and puts each view whose id is
 * listed in sViewsWithIds into an Object array, at the slot the map gives it, with the root
 * LinearLayout at slot 0. The private constructor casts every slot to its widget type and passes
 * them to the superclass. With no layout variables, the binding lifecycle is one dirty bit:
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reports it, always under this instance's lock.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrozo.smartwatch.app.R;

/**
 * Concrete binding for a layout with no bound variables. Every per-view field lives in the
 * superclass; this class only fills those fields and keeps the dirty-flag bookkeeping. Each slot
 * is cast to a fixed widget type, so a view carrying a listed id but of an incompatible class
 * throws ClassCastException in the constructor.
 */
public class ActivityDebugAiGlassesBindingImpl extends ActivityDebugAiGlassesBinding {

    /**
     * Stays null, so mapBindings has no included layouts to resolve and every view comes straight
     * from the root hierarchy.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view's resource id to its slot in the array that mapBindings fills. The private
     * constructor indexes that array by these same numbers, so renumbering an entry here without
     * changing the matching bindings[...] cast would hand the wrong view, or a wrongly typed one,
     * to a field.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots start at 1 because slot 0 is reserved for the root LinearLayout, which has no
        // entry here and is read back as bindings[0].
        sViewsWithIds = new android.util.SparseIntArray();
        // Each key is an R.id value and each value is a distinct slot. The 230 entries are
        // numbered 1 to 230, so the array requested in the public constructor needs length 231.
        sViewsWithIds.put(R.id.tv_debug_skin_status, 1);
        sViewsWithIds.put(R.id.btn_debug_skin_dark, 2);
        sViewsWithIds.put(R.id.btn_debug_skin_light, 3);
        sViewsWithIds.put(R.id.tv_live_mock_badge, 4);
        // btn_tab_basic through btn_tab_live_mock, slots 5 to 8, are cast to TextView in the
        // constructor rather than Button, so any TextView subclass in the layout satisfies them.
        sViewsWithIds.put(R.id.btn_tab_basic, 5);
        sViewsWithIds.put(R.id.btn_tab_network, 6);
        sViewsWithIds.put(R.id.btn_tab_protocol, 7);
        sViewsWithIds.put(R.id.btn_tab_live_mock, 8);
        // Slot numbering runs in groups: ll_section_basic takes 9, and the controls after it use
        // 10 to 85, up to ll_section_network at 86.
        sViewsWithIds.put(R.id.ll_section_basic, 9);
        sViewsWithIds.put(R.id.btn_query_device_version, 10);
        sViewsWithIds.put(R.id.tv_device_version_result, 11);
        sViewsWithIds.put(R.id.btn_query_product_info, 12);
        sViewsWithIds.put(R.id.btn_load_product_info_cache, 13);
        sViewsWithIds.put(R.id.tv_product_info_result, 14);
        sViewsWithIds.put(R.id.btn_query_storage, 15);
        sViewsWithIds.put(R.id.btn_query_ai_glasses_language, 16);
        sViewsWithIds.put(R.id.tv_storage_result, 17);
        sViewsWithIds.put(R.id.tv_ai_glasses_language_result, 18);
        sViewsWithIds.put(R.id.btn_query_photo_count, 19);
        sViewsWithIds.put(R.id.btn_query_video_count, 20);
        sViewsWithIds.put(R.id.btn_query_audio_count, 21);
        sViewsWithIds.put(R.id.tv_photo_count_result, 22);
        sViewsWithIds.put(R.id.tv_video_count_result, 23);
        sViewsWithIds.put(R.id.tv_audio_count_result, 24);
        sViewsWithIds.put(R.id.btn_query_batch_export, 25);
        sViewsWithIds.put(R.id.tv_query_batch_export_result, 26);
        // et_video_duration at slot 27 is one of sixteen et_ entries; every one of them is cast to
        // EditText in the constructor.
        sViewsWithIds.put(R.id.et_video_duration, 27);
        sViewsWithIds.put(R.id.btn_set_video_duration, 28);
        sViewsWithIds.put(R.id.btn_query_video_duration, 29);
        sViewsWithIds.put(R.id.tv_video_duration_result, 30);
        sViewsWithIds.put(R.id.et_resolution_width, 31);
        sViewsWithIds.put(R.id.et_resolution_height, 32);
        sViewsWithIds.put(R.id.btn_set_resolution, 33);
        sViewsWithIds.put(R.id.btn_query_resolution, 34);
        sViewsWithIds.put(R.id.tv_resolution_result, 35);
        // rg_quality takes slot 36 and its three radio buttons take 37 to 39. The constructor
        // casts the group slot to RadioGroup and the others to RadioButton.
        sViewsWithIds.put(R.id.rg_quality, 36);
        sViewsWithIds.put(R.id.rb_quality_high, 37);
        sViewsWithIds.put(R.id.rb_quality_medium, 38);
        sViewsWithIds.put(R.id.rb_quality_low, 39);
        sViewsWithIds.put(R.id.btn_set_quality, 40);
        sViewsWithIds.put(R.id.btn_query_quality, 41);
        sViewsWithIds.put(R.id.tv_quality_result, 42);
        sViewsWithIds.put(R.id.rg_volume_control, 43);
        sViewsWithIds.put(R.id.rb_volume_up, 44);
        sViewsWithIds.put(R.id.rb_volume_down, 45);
        sViewsWithIds.put(R.id.btn_set_volume_mode, 46);
        sViewsWithIds.put(R.id.btn_query_volume_mode, 47);
        sViewsWithIds.put(R.id.tv_volume_control_result, 48);
        sViewsWithIds.put(R.id.et_voice_tone, 49);
        sViewsWithIds.put(R.id.btn_set_voice_tone, 50);
        sViewsWithIds.put(R.id.btn_query_voice_tone, 51);
        sViewsWithIds.put(R.id.tv_voice_tone_result, 52);
        sViewsWithIds.put(R.id.et_ai_volume, 53);
        sViewsWithIds.put(R.id.et_other_volume, 54);
        sViewsWithIds.put(R.id.btn_set_ai_volume, 55);
        sViewsWithIds.put(R.id.btn_query_ai_volume, 56);
        sViewsWithIds.put(R.id.btn_set_other_volume, 57);
        sViewsWithIds.put(R.id.btn_query_other_volume, 58);
        sViewsWithIds.put(R.id.tv_ai_volume_result, 59);
        sViewsWithIds.put(R.id.tv_other_volume_result, 60);
        // switch_ai_voice takes slot 61. The switch_ entries, 61, 64, 66, 72, 87, 90, 188 and 190,
        // are the eight slots cast to SwitchCompat.
        sViewsWithIds.put(R.id.switch_ai_voice, 61);
        sViewsWithIds.put(R.id.btn_query_ai_voice_switch, 62);
        sViewsWithIds.put(R.id.tv_ai_voice_switch_result, 63);
        sViewsWithIds.put(R.id.switch_opus_ear_test, 64);
        sViewsWithIds.put(R.id.tv_opus_ear_test_hint, 65);
        sViewsWithIds.put(R.id.switch_save_audio_records, 66);
        sViewsWithIds.put(R.id.tv_save_audio_records_hint, 67);
        sViewsWithIds.put(R.id.btn_refresh_audio_records, 68);
        sViewsWithIds.put(R.id.btn_clear_audio_records, 69);
        sViewsWithIds.put(R.id.tv_empty_audio_records, 70);
        // rv_audio_records at slot 71 is the only slot cast to RecyclerView.
        sViewsWithIds.put(R.id.rv_audio_records, 71);
        sViewsWithIds.put(R.id.switch_light_leakage, 72);
        sViewsWithIds.put(R.id.btn_query_light_leakage, 73);
        sViewsWithIds.put(R.id.tv_light_leakage_result, 74);
        sViewsWithIds.put(R.id.et_ota_download_url, 75);
        sViewsWithIds.put(R.id.btn_send_ota_upgrade_notify, 76);
        sViewsWithIds.put(R.id.btn_start_formal_ota_upgrade, 77);
        sViewsWithIds.put(R.id.btn_query_ota_status, 78);
        sViewsWithIds.put(R.id.tv_ota_status_result, 79);
        sViewsWithIds.put(R.id.et_user_id, 80);
        sViewsWithIds.put(R.id.btn_set_user_login_info, 81);
        sViewsWithIds.put(R.id.tv_user_login_info_result, 82);
        sViewsWithIds.put(R.id.btn_clear_data, 83);
        sViewsWithIds.put(R.id.btn_factory_reset, 84);
        sViewsWithIds.put(R.id.btn_unbind_current_device, 85);
        // ll_section_network takes slot 86, and the network controls after it run to 124, before
        // ll_section_protocol at 125.
        sViewsWithIds.put(R.id.ll_section_network, 86);
        sViewsWithIds.put(R.id.switch_wifi, 87);
        sViewsWithIds.put(R.id.btn_query_wifi_switch, 88);
        sViewsWithIds.put(R.id.tv_wifi_switch_result, 89);
        sViewsWithIds.put(R.id.switch_wan, 90);
        sViewsWithIds.put(R.id.btn_query_wan_status, 91);
        sViewsWithIds.put(R.id.tv_wan_status_result, 92);
        sViewsWithIds.put(R.id.btn_query_wan_connection_status, 93);
        sViewsWithIds.put(R.id.tv_wan_connection_status_result, 94);
        sViewsWithIds.put(R.id.btn_query_lan_status, 95);
        sViewsWithIds.put(R.id.btn_query_lan_info, 96);
        sViewsWithIds.put(R.id.tv_lan_status_result, 97);
        sViewsWithIds.put(R.id.tv_lan_info_result, 98);
        sViewsWithIds.put(R.id.btn_query_wan_wifi_info, 99);
        sViewsWithIds.put(R.id.tv_wan_wifi_info_result, 100);
        sViewsWithIds.put(R.id.btn_query_scanned_wifi_hotspots, 101);
        sViewsWithIds.put(R.id.tv_scanned_wifi_hotspots_result, 102);
        sViewsWithIds.put(R.id.et_wifi_name, 103);
        sViewsWithIds.put(R.id.et_wifi_password, 104);
        sViewsWithIds.put(R.id.btn_set_wan, 105);
        sViewsWithIds.put(R.id.et_delete_wifi_ids, 106);
        sViewsWithIds.put(R.id.btn_delete_wan_wifi, 107);
        sViewsWithIds.put(R.id.btn_query_wan_list, 108);
        sViewsWithIds.put(R.id.tv_delete_wan_wifi_result, 109);
        sViewsWithIds.put(R.id.tv_wan_list_result, 110);
        sViewsWithIds.put(R.id.btn_ftp_enable, 111);
        sViewsWithIds.put(R.id.btn_ftp_disable, 112);
        sViewsWithIds.put(R.id.tv_ftp_result, 113);
        sViewsWithIds.put(R.id.btn_query_br_connection_status, 114);
        sViewsWithIds.put(R.id.tv_br_connection_status_result, 115);
        sViewsWithIds.put(R.id.rg_ftp_diag_filter, 116);
        sViewsWithIds.put(R.id.rb_ftp_diag_all, 117);
        sViewsWithIds.put(R.id.rb_ftp_diag_photo, 118);
        sViewsWithIds.put(R.id.rb_ftp_diag_video, 119);
        sViewsWithIds.put(R.id.rb_ftp_diag_audio, 120);
        sViewsWithIds.put(R.id.btn_query_ftp_diagnostic_list, 121);
        sViewsWithIds.put(R.id.et_ftp_diag_filename, 122);
        sViewsWithIds.put(R.id.btn_test_ftp_get, 123);
        sViewsWithIds.put(R.id.tv_ftp_diagnostic_result, 124);
        // ll_section_protocol at 125 opens a range that runs to 186; ll_section_live_mock takes
        // over at 187.
        sViewsWithIds.put(R.id.ll_section_protocol, 125);
        sViewsWithIds.put(R.id.btn_query_device_config, 126);
        sViewsWithIds.put(R.id.btn_view_device_config_cache, 127);
        sViewsWithIds.put(R.id.tv_device_config_result, 128);
        sViewsWithIds.put(R.id.btn_mock_st_hands_free, 129);
        sViewsWithIds.put(R.id.btn_mock_st_press_to_talk, 130);
        sViewsWithIds.put(R.id.btn_mock_voice_tone_pure_local, 131);
        sViewsWithIds.put(R.id.btn_mock_voice_tone_device_linked, 132);
        sViewsWithIds.put(R.id.btn_mock_voice_wake_hidden, 133);
        sViewsWithIds.put(R.id.btn_mock_voice_wake_visible, 134);
        sViewsWithIds.put(R.id.btn_mock_voice_action_disabled, 135);
        sViewsWithIds.put(R.id.btn_mock_voice_action_supported, 136);
        sViewsWithIds.put(R.id.btn_mock_video_duration_hidden, 137);
        sViewsWithIds.put(R.id.btn_mock_video_duration_visible, 138);
        sViewsWithIds.put(R.id.btn_read_function_data_sync, 139);
        sViewsWithIds.put(R.id.btn_get_all_device_settings, 140);
        sViewsWithIds.put(R.id.tv_function_data_result, 141);
        sViewsWithIds.put(R.id.tv_get_all_device_settings_result, 142);
        sViewsWithIds.put(R.id.rg_live_codec_setting, 143);
        sViewsWithIds.put(R.id.rb_live_codec_jpeg, 144);
        sViewsWithIds.put(R.id.rb_live_codec_h264, 145);
        sViewsWithIds.put(R.id.rg_live_trans_setting, 146);
        sViewsWithIds.put(R.id.rb_live_trans_tcp, 147);
        sViewsWithIds.put(R.id.rb_live_trans_udp, 148);
        sViewsWithIds.put(R.id.btn_set_live_pref, 149);
        sViewsWithIds.put(R.id.tv_set_live_pref_result, 150);
        sViewsWithIds.put(R.id.btn_set_app_active_1, 151);
        sViewsWithIds.put(R.id.btn_set_app_active_0, 152);
        sViewsWithIds.put(R.id.tv_set_app_active_result, 153);
        sViewsWithIds.put(R.id.btn_query_general_device_params, 154);
        sViewsWithIds.put(R.id.tv_general_device_params_result, 155);
        sViewsWithIds.put(R.id.btn_query_photo_post_processing, 156);
        sViewsWithIds.put(R.id.tv_photo_post_processing_result, 157);
        sViewsWithIds.put(R.id.btn_query_recording_params_capability, 158);
        sViewsWithIds.put(R.id.tv_recording_params_capability_result, 159);
        sViewsWithIds.put(R.id.ll_touch_mapping_section, 160);
        sViewsWithIds.put(R.id.btn_query_touch_mapping, 161);
        sViewsWithIds.put(R.id.tv_touch_mapping_result, 162);
        sViewsWithIds.put(R.id.ll_home_features_section, 163);
        sViewsWithIds.put(R.id.btn_query_home_features, 164);
        sViewsWithIds.put(R.id.btn_view_home_features_cache, 165);
        sViewsWithIds.put(R.id.btn_copy_home_features, 166);
        sViewsWithIds.put(R.id.tv_home_features_result, 167);
        sViewsWithIds.put(R.id.ll_voice_link_priority_section, 168);
        sViewsWithIds.put(R.id.btn_query_voice_link_priority, 169);
        sViewsWithIds.put(R.id.btn_set_voice_link_wifi, 170);
        sViewsWithIds.put(R.id.btn_set_voice_link_bt, 171);
        sViewsWithIds.put(R.id.tv_voice_link_priority_result, 172);
        sViewsWithIds.put(R.id.ll_media_capture_section, 173);
        sViewsWithIds.put(R.id.btn_media_capture_ai_vision, 174);
        sViewsWithIds.put(R.id.btn_media_capture_photo, 175);
        sViewsWithIds.put(R.id.btn_media_capture_audio, 176);
        sViewsWithIds.put(R.id.btn_media_capture_video, 177);
        sViewsWithIds.put(R.id.btn_media_capture_visual_qa, 178);
        sViewsWithIds.put(R.id.btn_media_capture_photo_translation, 179);
        sViewsWithIds.put(R.id.btn_media_capture_stop, 180);
        sViewsWithIds.put(R.id.btn_query_media_capture_status, 181);
        sViewsWithIds.put(R.id.tv_media_capture_status, 182);
        sViewsWithIds.put(R.id.tv_media_capture_result, 183);
        sViewsWithIds.put(R.id.btn_send_passthrough_visual_qa, 184);
        sViewsWithIds.put(R.id.btn_query_passthrough_result, 185);
        sViewsWithIds.put(R.id.tv_passthrough_debug_result, 186);
        sViewsWithIds.put(R.id.ll_section_live_mock, 187);
        sViewsWithIds.put(R.id.switch_live_mock_enable, 188);
        sViewsWithIds.put(R.id.tv_live_mock_summary, 189);
        sViewsWithIds.put(R.id.switch_live_video_stats, 190);
        // rg_live_mock_preset at 191 heads five radio buttons, 192 to 196. Like all ten rg_
        // entries, it is cast to RadioGroup.
        sViewsWithIds.put(R.id.rg_live_mock_preset, 191);
        sViewsWithIds.put(R.id.rb_preset_full, 192);
        sViewsWithIds.put(R.id.rb_preset_basic, 193);
        sViewsWithIds.put(R.id.rb_preset_udp_video, 194);
        sViewsWithIds.put(R.id.rb_preset_follow, 195);
        sViewsWithIds.put(R.id.rb_preset_custom, 196);
        // ll_live_mock_custom_panel at 197 is one of nine LinearLayout slots passed to the
        // superclass. The other ll_ entries are 9, 86, 125, 160, 163, 168, 173 and 187.
        sViewsWithIds.put(R.id.ll_live_mock_custom_panel, 197);
        sViewsWithIds.put(R.id.rg_mock_trans, 198);
        sViewsWithIds.put(R.id.rb_mock_trans_follow, 199);
        sViewsWithIds.put(R.id.rb_mock_trans_tcp, 200);
        sViewsWithIds.put(R.id.rb_mock_trans_udp, 201);
        sViewsWithIds.put(R.id.rg_mock_codec, 202);
        sViewsWithIds.put(R.id.rb_mock_codec_follow, 203);
        sViewsWithIds.put(R.id.rb_mock_codec_jpeg, 204);
        sViewsWithIds.put(R.id.rb_mock_codec_h264, 205);
        sViewsWithIds.put(R.id.rg_mock_rec, 206);
        sViewsWithIds.put(R.id.rb_mock_rec_follow, 207);
        sViewsWithIds.put(R.id.rb_mock_rec_enable, 208);
        sViewsWithIds.put(R.id.rb_mock_rec_disable, 209);
        sViewsWithIds.put(R.id.rg_mock_aud, 210);
        sViewsWithIds.put(R.id.rb_mock_aud_follow, 211);
        sViewsWithIds.put(R.id.rb_mock_aud_enable, 212);
        sViewsWithIds.put(R.id.rb_mock_aud_disable, 213);
        // These two entries, slots 214 and 215, are the only slots the constructor casts to
        // CheckBox.
        sViewsWithIds.put(R.id.cb_mock_force_home_0x53, 214);
        sViewsWithIds.put(R.id.cb_mock_force_cap_0x1b, 215);
        // Each custom port EditText (216, 218, 220, 222) is followed by its reset button at the
        // next slot. btn_save_custom_udp_ports at 224 comes after all four pairs.
        sViewsWithIds.put(R.id.et_custom_udp_audio_port, 216);
        sViewsWithIds.put(R.id.btn_reset_udp_audio_port, 217);
        sViewsWithIds.put(R.id.et_custom_udp_video_port, 218);
        sViewsWithIds.put(R.id.btn_reset_udp_video_port, 219);
        sViewsWithIds.put(R.id.et_custom_tcp_audio_port, 220);
        sViewsWithIds.put(R.id.btn_reset_tcp_audio_port, 221);
        sViewsWithIds.put(R.id.et_custom_tcp_video_port, 222);
        sViewsWithIds.put(R.id.btn_reset_tcp_video_port, 223);
        sViewsWithIds.put(R.id.btn_save_custom_udp_ports, 224);
        // Slots 225 to 228 are the log action buttons. They reach the superclass among the Button
        // arguments, in parameter order rather than slot order.
        sViewsWithIds.put(R.id.btn_clear_log, 225);
        sViewsWithIds.put(R.id.btn_copy_log, 226);
        sViewsWithIds.put(R.id.btn_export_log, 227);
        sViewsWithIds.put(R.id.btn_toggle_log_fold, 228);
        // sv_sdk_log_container, cast to ScrollView, and tv_sdk_log take the last two slots, 229
        // and 230. Slot 230 is the highest, which is why the public constructor asks mapBindings
        // for 231 elements.
        sViewsWithIds.put(R.id.sv_sdk_log_container, 229);
        sViewsWithIds.put(R.id.tv_sdk_log, 230);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * Public entry point after inflation. mapBindings scans root and fills a 231-element array
     * with the view found for each id in sViewsWithIds, plus root at slot 0, then forwards that
     * array to the private constructor. bindingComponent is passed through as given, null
     * included.
     */
    public ActivityDebugAiGlassesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 231 is the highest slot, 230, plus one. A new entry at slot 231 would need this count
        // raised, or its write would fall outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 231, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each array slot to its widget type and passes the views positionally to the superclass
     * constructor, whose parameter order decides which field gets which view. For example, the
     * first argument is slot 69, btn_clear_audio_records, and the second is slot 83,
     * btn_clear_data. Slot 0 is not in this list; it is kept separately in mboundView0.
     */
    private ActivityDebugAiGlassesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The third argument, 0, is the count of observable local fields. With none, the base
        // class registers no change listeners, which leaves onFieldChange below with nothing to
        // handle.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[69]
            , (android.widget.Button) bindings[83]
            , (android.widget.Button) bindings[225]
            , (android.widget.Button) bindings[166]
            , (android.widget.Button) bindings[226]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[107]
            , (android.widget.Button) bindings[227]
            , (android.widget.Button) bindings[84]
            , (android.widget.Button) bindings[112]
            , (android.widget.Button) bindings[111]
            , (android.widget.Button) bindings[140]
            , (android.widget.Button) bindings[13]
            , (android.widget.Button) bindings[174]
            , (android.widget.Button) bindings[176]
            , (android.widget.Button) bindings[175]
            , (android.widget.Button) bindings[179]
            , (android.widget.Button) bindings[180]
            , (android.widget.Button) bindings[177]
            , (android.widget.Button) bindings[178]
            , (android.widget.Button) bindings[129]
            , (android.widget.Button) bindings[130]
            , (android.widget.Button) bindings[137]
            , (android.widget.Button) bindings[138]
            , (android.widget.Button) bindings[135]
            , (android.widget.Button) bindings[136]
            , (android.widget.Button) bindings[132]
            , (android.widget.Button) bindings[131]
            , (android.widget.Button) bindings[133]
            , (android.widget.Button) bindings[134]
            , (android.widget.Button) bindings[16]
            , (android.widget.Button) bindings[62]
            , (android.widget.Button) bindings[56]
            , (android.widget.Button) bindings[21]
            , (android.widget.Button) bindings[25]
            , (android.widget.Button) bindings[114]
            , (android.widget.Button) bindings[126]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[121]
            , (android.widget.Button) bindings[154]
            , (android.widget.Button) bindings[164]
            , (android.widget.Button) bindings[96]
            , (android.widget.Button) bindings[95]
            , (android.widget.Button) bindings[73]
            , (android.widget.Button) bindings[181]
            , (android.widget.Button) bindings[78]
            , (android.widget.Button) bindings[58]
            , (android.widget.Button) bindings[185]
            , (android.widget.Button) bindings[19]
            , (android.widget.Button) bindings[156]
            , (android.widget.Button) bindings[12]
            , (android.widget.Button) bindings[41]
            , (android.widget.Button) bindings[158]
            , (android.widget.Button) bindings[34]
            , (android.widget.Button) bindings[101]
            , (android.widget.Button) bindings[15]
            , (android.widget.Button) bindings[161]
            , (android.widget.Button) bindings[20]
            , (android.widget.Button) bindings[29]
            , (android.widget.Button) bindings[169]
            , (android.widget.Button) bindings[51]
            , (android.widget.Button) bindings[47]
            , (android.widget.Button) bindings[93]
            , (android.widget.Button) bindings[108]
            , (android.widget.Button) bindings[91]
            , (android.widget.Button) bindings[99]
            , (android.widget.Button) bindings[88]
            , (android.widget.Button) bindings[139]
            , (android.widget.Button) bindings[68]
            , (android.widget.Button) bindings[221]
            , (android.widget.Button) bindings[223]
            , (android.widget.Button) bindings[217]
            , (android.widget.Button) bindings[219]
            , (android.widget.Button) bindings[224]
            , (android.widget.Button) bindings[76]
            , (android.widget.Button) bindings[184]
            , (android.widget.Button) bindings[55]
            , (android.widget.Button) bindings[152]
            , (android.widget.Button) bindings[151]
            , (android.widget.Button) bindings[149]
            , (android.widget.Button) bindings[57]
            , (android.widget.Button) bindings[40]
            , (android.widget.Button) bindings[33]
            , (android.widget.Button) bindings[81]
            , (android.widget.Button) bindings[28]
            , (android.widget.Button) bindings[171]
            , (android.widget.Button) bindings[170]
            , (android.widget.Button) bindings[50]
            , (android.widget.Button) bindings[46]
            , (android.widget.Button) bindings[105]
            , (android.widget.Button) bindings[77]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.Button) bindings[123]
            , (android.widget.Button) bindings[228]
            , (android.widget.Button) bindings[85]
            , (android.widget.Button) bindings[127]
            , (android.widget.Button) bindings[165]
            , (android.widget.CheckBox) bindings[215]
            , (android.widget.CheckBox) bindings[214]
            , (android.widget.EditText) bindings[53]
            , (android.widget.EditText) bindings[220]
            , (android.widget.EditText) bindings[222]
            , (android.widget.EditText) bindings[216]
            , (android.widget.EditText) bindings[218]
            , (android.widget.EditText) bindings[106]
            , (android.widget.EditText) bindings[122]
            , (android.widget.EditText) bindings[75]
            , (android.widget.EditText) bindings[54]
            , (android.widget.EditText) bindings[32]
            , (android.widget.EditText) bindings[31]
            , (android.widget.EditText) bindings[80]
            , (android.widget.EditText) bindings[27]
            , (android.widget.EditText) bindings[49]
            , (android.widget.EditText) bindings[103]
            , (android.widget.EditText) bindings[104]
            , (android.widget.LinearLayout) bindings[163]
            , (android.widget.LinearLayout) bindings[197]
            , (android.widget.LinearLayout) bindings[173]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[187]
            , (android.widget.LinearLayout) bindings[86]
            , (android.widget.LinearLayout) bindings[125]
            , (android.widget.LinearLayout) bindings[160]
            , (android.widget.LinearLayout) bindings[168]
            , (android.widget.RadioButton) bindings[117]
            , (android.widget.RadioButton) bindings[120]
            , (android.widget.RadioButton) bindings[118]
            , (android.widget.RadioButton) bindings[119]
            , (android.widget.RadioButton) bindings[145]
            , (android.widget.RadioButton) bindings[144]
            , (android.widget.RadioButton) bindings[147]
            , (android.widget.RadioButton) bindings[148]
            , (android.widget.RadioButton) bindings[213]
            , (android.widget.RadioButton) bindings[212]
            , (android.widget.RadioButton) bindings[211]
            , (android.widget.RadioButton) bindings[203]
            , (android.widget.RadioButton) bindings[205]
            , (android.widget.RadioButton) bindings[204]
            , (android.widget.RadioButton) bindings[209]
            , (android.widget.RadioButton) bindings[208]
            , (android.widget.RadioButton) bindings[207]
            , (android.widget.RadioButton) bindings[199]
            , (android.widget.RadioButton) bindings[200]
            , (android.widget.RadioButton) bindings[201]
            , (android.widget.RadioButton) bindings[193]
            , (android.widget.RadioButton) bindings[196]
            , (android.widget.RadioButton) bindings[195]
            , (android.widget.RadioButton) bindings[192]
            , (android.widget.RadioButton) bindings[194]
            , (android.widget.RadioButton) bindings[37]
            , (android.widget.RadioButton) bindings[39]
            , (android.widget.RadioButton) bindings[38]
            , (android.widget.RadioButton) bindings[45]
            , (android.widget.RadioButton) bindings[44]
            , (android.widget.RadioGroup) bindings[116]
            , (android.widget.RadioGroup) bindings[143]
            , (android.widget.RadioGroup) bindings[191]
            , (android.widget.RadioGroup) bindings[146]
            , (android.widget.RadioGroup) bindings[210]
            , (android.widget.RadioGroup) bindings[202]
            , (android.widget.RadioGroup) bindings[206]
            , (android.widget.RadioGroup) bindings[198]
            , (android.widget.RadioGroup) bindings[36]
            , (android.widget.RadioGroup) bindings[43]
            , (androidx.recyclerview.widget.RecyclerView) bindings[71]
            , (android.widget.ScrollView) bindings[229]
            , (androidx.appcompat.widget.SwitchCompat) bindings[61]
            , (androidx.appcompat.widget.SwitchCompat) bindings[72]
            , (androidx.appcompat.widget.SwitchCompat) bindings[188]
            , (androidx.appcompat.widget.SwitchCompat) bindings[190]
            , (androidx.appcompat.widget.SwitchCompat) bindings[64]
            , (androidx.appcompat.widget.SwitchCompat) bindings[66]
            , (androidx.appcompat.widget.SwitchCompat) bindings[90]
            , (androidx.appcompat.widget.SwitchCompat) bindings[87]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[63]
            , (android.widget.TextView) bindings[59]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[115]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[109]
            , (android.widget.TextView) bindings[128]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[70]
            , (android.widget.TextView) bindings[124]
            , (android.widget.TextView) bindings[113]
            , (android.widget.TextView) bindings[141]
            , (android.widget.TextView) bindings[155]
            , (android.widget.TextView) bindings[142]
            , (android.widget.TextView) bindings[167]
            , (android.widget.TextView) bindings[98]
            , (android.widget.TextView) bindings[97]
            , (android.widget.TextView) bindings[74]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[189]
            , (android.widget.TextView) bindings[183]
            , (android.widget.TextView) bindings[182]
            , (android.widget.TextView) bindings[65]
            , (android.widget.TextView) bindings[79]
            , (android.widget.TextView) bindings[60]
            , (android.widget.TextView) bindings[186]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[157]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[159]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[67]
            , (android.widget.TextView) bindings[102]
            , (android.widget.TextView) bindings[230]
            , (android.widget.TextView) bindings[153]
            , (android.widget.TextView) bindings[150]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[162]
            , (android.widget.TextView) bindings[82]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[172]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[94]
            , (android.widget.TextView) bindings[110]
            , (android.widget.TextView) bindings[92]
            , (android.widget.TextView) bindings[100]
            , (android.widget.TextView) bindings[89]
            );
        // Slot 0 is the layout root, which mapBindings stores without any sViewsWithIds entry. It
        // is a LinearLayout and is held only in this private field.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the plain view tag on the root after mapping. setRootTag on the next line then
        // attaches this binding to root under the library's own tag key, so
        // DataBindingUtil.getBinding(root) can return this instance.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings pass. The field's
        // starting value of all bits set is replaced here by the single bit 0x1.
        invalidateAll();
    }

    /**
     * Sets the only dirty bit and requests a rebind; with no variables, 0x1 is enough to mean
     * everything needs binding. requestRebind runs after the lock is released.
     */
    @Override
    public void invalidateAll() {
        // This lock guards mDirtyFlags, which executeBindings and hasPendingBindings also read or
        // write inside synchronized(this).
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns true while any dirty bit is set. Right after construction mDirtyFlags is 0x1, so
     * this is true until executeBindings resets it to 0, and false again until the next
     * invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout declares no variables, so the value is never stored. Every variableId gets true,
     * and variable may be null.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * No observable fields are registered, since the local field count is 0, so this never reports
     * a change and never leads to a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * With no binding expressions there are no views to update. A rebind only resets mDirtyFlags
     * to 0, so hasPendingBindings turns false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
