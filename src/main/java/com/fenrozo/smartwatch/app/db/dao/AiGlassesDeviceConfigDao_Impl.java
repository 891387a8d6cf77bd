/*
 * Stores and loads one configuration record per device address in the SQLite table
 * ai_glasses_device_config, implementing the suspend-style DAO interface on top of Room. Writes go
 * through three reusable statement helpers created once in the constructor: an insert-or-replace
 * adapter that binds all 50 columns, and two delete statements. Reads build a pooled query, run it
 * off the caller's thread through CoroutinesRoom.execute, then map each cursor row back into the
 * entity field by field. Nullable numbers and flags round-trip as SQL NULL, booleans are stored as
 * 0 or 1, and every helper or cursor taken is given back in a finally block.
 */
package com.fenrozo.smartwatch.app.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenrozo.smartwatch.app.db.entity.AiGlassesDeviceConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Unchecked and deprecation warnings are silenced for the whole class, so a new deprecation
 * warning from any Room call added here will not show up either. Every public method is a Kotlin
 * suspend function seen from Java, so each takes a Continuation and returns Object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AiGlassesDeviceConfigDao_Impl implements AiGlassesDeviceConfigDao {
  // The one database handle shared by every helper and method here. Transactions, statement
  // pooling and query execution all go through it, so all of the helpers must be bound to this
  // same instance.
  private final RoomDatabase __db;

  // Built once and reused by insertOrUpdate. It holds the insert SQL and the column-binding logic,
  // so a new entity column has to be added both to the column list and to bind(), at matching
  // positions.
  private final EntityInsertionAdapter<AiGlassesDeviceConfig> __insertionAdapterOfAiGlassesDeviceConfig;

  // Pooled single-parameter DELETE used only by deleteByMac. A SharedSQLiteStatement hands out one
  // compiled statement at a time, which is why every acquire below is paired with a release in a
  // finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMac;

  // Pooled parameterless DELETE used only by deleteAll. It uses the same acquire and release
  // discipline as the delete-by-address statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Takes the database and prepares the three write helpers against it. None of them compiles SQL
  // here; each one prepares its statement on first use, so building this object does no database
  // work.
  public AiGlassesDeviceConfigDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter that ties the insert SQL to a way of filling its placeholders from one
    // entity. Room calls createQuery to prepare the statement and then calls bind for each entity
    // inserted.
    this.__insertionAdapterOfAiGlassesDeviceConfig = new EntityInsertionAdapter<AiGlassesDeviceConfig>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE means a row that conflicts on a key or unique constraint is deleted
        // and the new row is written in its place. Replacement is whole-row: a field that is null
        // in the entity becomes NULL in the table, and nothing from the old row is kept. The
        // column list order fixes the placeholder order, e.g. quality is the eighth name and is
        // bound at index 8.
        return "INSERT OR REPLACE INTO `ai_glasses_device_config` (`mac_address`,`video_duration`,`storage_used`,`storage_total`,`storage_usage_rate`,`resolution_width`,`resolution_height`,`quality`,`long_press_3s_ui_visible`,`use_bluetooth_for_transfer`,`voice_link_priority_setting_visible`,`photo_post_processing_supported`,`photo_post_processing_mode`,`photo_post_processing_target_pixels`,`wear_detection_supported`,`general_params_supported`,`media_capture_supported`,`default_brightness_pct`,`default_saturation_pct`,`live_codec`,`ota_xfer`,`live_cap`,`live_trans`,`live_proto_ver`,`default_sharpness_pct`,`default_contrast_pct`,`skin_id`,`capability_mask0`,`recording_params_supported`,`recording_durations_json`,`default_recording_duration`,`recording_resolutions_json`,`default_target_width`,`default_target_height`,`touch_mapping_supported`,`touch_mapping_json`,`home_features_supported`,`home_features_json`,`home_features_firmware_version`,`home_features_hf_ver`,`simultaneous_translation_hands_free`,`voice_tone_pure_local`,`glasses_wifi_setting_visible`,`video_resolution_setting_visible`,`video_quality_setting_visible`,`voice_wake_setting_visible`,`app_active_supported`,`voice_action_supported`,`video_duration_setting_visible`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 through 50 in the exact order of the column list above. Each nullable
      // getter is tested first and bound as NULL or as a value, so a missing reading from the
      // device stays distinct from zero or false.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AiGlassesDeviceConfig entity) {
        // The address is bound as text with no null branch, unlike every nullable column after it.
        // This is the same value that deleteByMac and getByMac match against with mac_address = ?.
        statement.bindString(1, entity.getMacAddress());
        // Pattern for nullable whole-number fields: a null getter becomes SQL NULL, and otherwise
        // the boxed Integer is widened to long for bindLong. For example, a video duration of 15
        // is bound as 15 at index 2, while null leaves the column NULL.
        if (entity.getVideoDuration() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getVideoDuration());
        }
        if (entity.getStorageUsed() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getStorageUsed());
        }
        if (entity.getStorageTotal() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getStorageTotal());
        }
        if (entity.getStorageUsageRate() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getStorageUsageRate());
        }
        if (entity.getResolutionWidth() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getResolutionWidth());
        }
        if (entity.getResolutionHeight() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getResolutionHeight());
        }
        if (entity.getQuality() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getQuality());
        }
        // Boolean fields are flattened to a nullable Integer first: true becomes 1, false becomes
        // 0, and null stays null and is bound as NULL. The same three-state mapping is used for
        // every Boolean column. The read paths reverse it, treating any non-zero value as true.
        final Integer _tmp = entity.getLongPress3SUIVisible() == null ? null : (entity.getLongPress3SUIVisible() ? 1 : 0);
        if (_tmp == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp);
        }
        final Integer _tmp_1 = entity.getUseBluetoothForTransfer() == null ? null : (entity.getUseBluetoothForTransfer() ? 1 : 0);
        if (_tmp_1 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp_1);
        }
        final Integer _tmp_2 = entity.getVoiceLinkPrioritySettingVisible() == null ? null : (entity.getVoiceLinkPrioritySettingVisible() ? 1 : 0);
        if (_tmp_2 == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, _tmp_2);
        }
        final Integer _tmp_3 = entity.getPhotoPostProcessingSupported() == null ? null : (entity.getPhotoPostProcessingSupported() ? 1 : 0);
        if (_tmp_3 == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, _tmp_3);
        }
        // Mode and target pixels at indexes 13 and 14 are plain nullable numbers stored as given,
        // with no range check. Any validation of these values has to happen before the entity
        // reaches this adapter.
        if (entity.getPhotoPostProcessingMode() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.getPhotoPostProcessingMode());
        }
        if (entity.getPhotoPostProcessingTargetPixels() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getPhotoPostProcessingTargetPixels());
        }
        final Integer _tmp_4 = entity.getWearDetectionSupported() == null ? null : (entity.getWearDetectionSupported() ? 1 : 0);
        if (_tmp_4 == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, _tmp_4);
        }
        final Integer _tmp_5 = entity.getGeneralParamsSupported() == null ? null : (entity.getGeneralParamsSupported() ? 1 : 0);
        if (_tmp_5 == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, _tmp_5);
        }
        final Integer _tmp_6 = entity.getMediaCaptureSupported() == null ? null : (entity.getMediaCaptureSupported() ? 1 : 0);
        if (_tmp_6 == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, _tmp_6);
        }
        // The four percentage fields (brightness and saturation here, sharpness and contrast at 25
        // and 26) are stored as raw integers. Nothing here clamps them to 0 through 100; whatever
        // value the entity carries is written.
        if (entity.getDefaultBrightnessPct() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getDefaultBrightnessPct());
        }
        if (entity.getDefaultSaturationPct() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getDefaultSaturationPct());
        }
        // Indexes 20 to 24 carry the live_codec, ota_xfer, live_cap, live_trans and live_proto_ver
        // columns, each a nullable integer bound unchanged. Their meaning is defined outside this
        // class; here they are only copied between the entity and the row.
        if (entity.getLiveCodec() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, entity.getLiveCodec());
        }
        if (entity.getOtaXfer() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, entity.getOtaXfer());
        }
        if (entity.getLiveCap() == null) {
          statement.bindNull(22);
        } else {
          statement.bindLong(22, entity.getLiveCap());
        }
        if (entity.getLiveTrans() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, entity.getLiveTrans());
        }
        if (entity.getLiveProtoVer() == null) {
          statement.bindNull(24);
        } else {
          statement.bindLong(24, entity.getLiveProtoVer());
        }
        if (entity.getDefaultSharpnessPct() == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, entity.getDefaultSharpnessPct());
        }
        if (entity.getDefaultContrastPct() == null) {
          statement.bindNull(26);
        } else {
          statement.bindLong(26, entity.getDefaultContrastPct());
        }
        if (entity.getSkinId() == null) {
          statement.bindNull(27);
        } else {
          statement.bindLong(27, entity.getSkinId());
        }
        // capability_mask0 is stored as a single integer value. No bits are split out or combined
        // here, so whatever encoding the entity uses survives the round trip as long as it fits
        // the Integer type.
        if (entity.getCapabilityMask0() == null) {
          statement.bindNull(28);
        } else {
          statement.bindLong(28, entity.getCapabilityMask0());
        }
        final Integer _tmp_7 = entity.getRecordingParamsSupported() == null ? null : (entity.getRecordingParamsSupported() ? 1 : 0);
        if (_tmp_7 == null) {
          statement.bindNull(29);
        } else {
          statement.bindLong(29, _tmp_7);
        }
        // JSON-named columns are stored as opaque text through bindString. Nothing here parses or
        // checks the JSON, so malformed content is saved as is and comes back exactly as written.
        if (entity.getRecordingDurationsJson() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getRecordingDurationsJson());
        }
        if (entity.getDefaultRecordingDuration() == null) {
          statement.bindNull(31);
        } else {
          statement.bindLong(31, entity.getDefaultRecordingDuration());
        }
        if (entity.getRecordingResolutionsJson() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getRecordingResolutionsJson());
        }
        // The default target width and height at 33 and 34 are independent nullable columns. One
        // may be NULL while the other holds a value; nothing here requires them to be set
        // together.
        if (entity.getDefaultTargetWidth() == null) {
          statement.bindNull(33);
        } else {
          statement.bindLong(33, entity.getDefaultTargetWidth());
        }
        if (entity.getDefaultTargetHeight() == null) {
          statement.bindNull(34);
        } else {
          statement.bindLong(34, entity.getDefaultTargetHeight());
        }
        final Integer _tmp_8 = entity.getTouchMappingSupported() == null ? null : (entity.getTouchMappingSupported() ? 1 : 0);
        if (_tmp_8 == null) {
          statement.bindNull(35);
        } else {
          statement.bindLong(35, _tmp_8);
        }
        if (entity.getTouchMappingJson() == null) {
          statement.bindNull(36);
        } else {
          statement.bindString(36, entity.getTouchMappingJson());
        }
        final Integer _tmp_9 = entity.getHomeFeaturesSupported() == null ? null : (entity.getHomeFeaturesSupported() ? 1 : 0);
        if (_tmp_9 == null) {
          statement.bindNull(37);
        } else {
          statement.bindLong(37, _tmp_9);
        }
        if (entity.getHomeFeaturesJson() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getHomeFeaturesJson());
        }
        // The firmware version is the only version-like field stored as text. It is bound with
        // bindString when present, unlike home_features_hf_ver at index 40, which is a nullable
        // integer.
        if (entity.getHomeFeaturesFirmwareVersion() == null) {
          statement.bindNull(39);
        } else {
          statement.bindString(39, entity.getHomeFeaturesFirmwareVersion());
        }
        if (entity.getHomeFeaturesHfVer() == null) {
          statement.bindNull(40);
        } else {
          statement.bindLong(40, entity.getHomeFeaturesHfVer());
        }
        // Indexes 41 through 49 are all Boolean flags, each encoded as 1, 0 or NULL with the same
        // temporary-Integer pattern. The order here must match positions 41 to 49 in the column
        // list exactly.
        final Integer _tmp_10 = entity.getSimultaneousTranslationHandsFree() == null ? null : (entity.getSimultaneousTranslationHandsFree() ? 1 : 0);
        if (_tmp_10 == null) {
          statement.bindNull(41);
        } else {
          statement.bindLong(41, _tmp_10);
        }
        final Integer _tmp_11 = entity.getVoiceTonePureLocal() == null ? null : (entity.getVoiceTonePureLocal() ? 1 : 0);
        if (_tmp_11 == null) {
          statement.bindNull(42);
        } else {
          statement.bindLong(42, _tmp_11);
        }
        final Integer _tmp_12 = entity.getGlassesWifiSettingVisible() == null ? null : (entity.getGlassesWifiSettingVisible() ? 1 : 0);
        if (_tmp_12 == null) {
          statement.bindNull(43);
        } else {
          statement.bindLong(43, _tmp_12);
        }
        final Integer _tmp_13 = entity.getVideoResolutionSettingVisible() == null ? null : (entity.getVideoResolutionSettingVisible() ? 1 : 0);
        if (_tmp_13 == null) {
          statement.bindNull(44);
        } else {
          statement.bindLong(44, _tmp_13);
        }
        final Integer _tmp_14 = entity.getVideoQualitySettingVisible() == null ? null : (entity.getVideoQualitySettingVisible() ? 1 : 0);
        if (_tmp_14 == null) {
          statement.bindNull(45);
        } else {
          statement.bindLong(45, _tmp_14);
        }
        final Integer _tmp_15 = entity.getVoiceWakeSettingVisible() == null ? null : (entity.getVoiceWakeSettingVisible() ? 1 : 0);
        if (_tmp_15 == null) {
          statement.bindNull(46);
        } else {
          statement.bindLong(46, _tmp_15);
        }
        final Integer _tmp_16 = entity.getAppActiveSupported() == null ? null : (entity.getAppActiveSupported() ? 1 : 0);
        if (_tmp_16 == null) {
          statement.bindNull(47);
        } else {
          statement.bindLong(47, _tmp_16);
        }
        final Integer _tmp_17 = entity.getVoiceActionSupported() == null ? null : (entity.getVoiceActionSupported() ? 1 : 0);
        if (_tmp_17 == null) {
          statement.bindNull(48);
        } else {
          statement.bindLong(48, _tmp_17);
        }
        final Integer _tmp_18 = entity.getVideoDurationSettingVisible() == null ? null : (entity.getVideoDurationSettingVisible() ? 1 : 0);
        if (_tmp_18 == null) {
          statement.bindNull(49);
        } else {
          statement.bindLong(49, _tmp_18);
        }
        // updated_at is a primitive long, so it is never NULL and is always bound. Since the read
        // paths also take it with getLong without a null check, the column is expected to hold a
        // value on every row.
        statement.bindLong(50, entity.getUpdatedAt());
      }
    };
    // Statement for removing the row of a single device. The one placeholder is filled fresh on
    // every call in deleteByMac, after the statement is acquired from the pool.
    this.__preparedStmtOfDeleteByMac = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ai_glasses_device_config WHERE mac_address = ?";
        return _query;
      }
    };
    // Statement that empties the whole table. Because it has no parameters, the same compiled
    // statement can be reused across calls with no rebinding.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ai_glasses_device_config";
        return _query;
      }
    };
  }

  // Room asks each DAO for the type converter classes it depends on. This one needs none, because
  // every column is converted by hand in bind and in the read loops: numbers as integers, flags as
  // 0 or 1, and text as strings.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Removes every stored device configuration. When the call completes normally, the delete has
  // committed and Unit is delivered to the suspended caller.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    // The true flag asks Room to run the Callable as a write within a transaction context. The
    // result is handed to the coroutine through $completion rather than returned directly.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Borrows the pooled compiled statement. The outer try/finally guarantees it goes back to
        // the pool even when the delete or the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          // An explicit transaction wraps the single delete. If the delete throws,
          // setTransactionSuccessful is skipped and endTransaction rolls the work back.
          __db.beginTransaction();
          try {
            // The number of deleted rows is returned by executeUpdateDelete but ignored, so an
            // already empty table completes the same way as a full one.
            _stmt.executeUpdateDelete();
            // The transaction is marked successful only after the delete returns. endTransaction
            // in the finally block then commits; without this mark it would roll back.
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            // Runs whether the delete succeeded or threw, so the transaction is never left open on
            // this connection.
            __db.endTransaction();
          }
        } finally {
          // Hands the statement back only after the transaction has ended, so a statement still in
          // use by this call is never given to another caller.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes the stored configuration for one address. An address with no matching row deletes
  // nothing and still completes normally.
  @Override
  public Object deleteByMac(final String mac, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquires the shared statement and binds the address before entering the try blocks. The
        // bound value replaces any parameter left over from an earlier use of the same pooled
        // statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMac.acquire();
        int _argIndex = 1;
        // The address goes to the only placeholder, index 1, and is matched exactly by the WHERE
        // clause, with no case folding or trimming here.
        _stmt.bindString(_argIndex, mac);
        try {
          __db.beginTransaction();
          try {
            // Runs the delete inside the transaction opened just above. If it throws, the success
            // mark below is skipped and the delete is rolled back.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            // Closes the transaction on every path: it commits when marked successful and rolls
            // back after an exception.
            __db.endTransaction();
          }
        } finally {
          // Returns the statement to its pool once the transaction has fully ended, matching the
          // acquire at the top of call().
          __preparedStmtOfDeleteByMac.release(_stmt);
        }
      }
    }, $completion);
  }

  // Loads every stored configuration as a list. An empty table gives an empty list, never null,
  // because the list is created before the row loop.
  @Override
  public Object getAll(final Continuation<? super List<AiGlassesDeviceConfig>> $completion) {
    final String _sql = "SELECT * FROM ai_glasses_device_config";
    // Borrows a pooled query object sized for zero bound arguments. It must be released after its
    // cursor is closed, which the finally block at the end of call() does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This signal lets Room cancel the running query when the calling coroutine is cancelled. It
    // is passed to CoroutinesRoom.execute, not to the cursor query below.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs this as a read outside a transaction context. The Callable runs on a
    // background executor and its list is delivered through $completion.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AiGlassesDeviceConfig>>() {
      @Override
      @NonNull
      public List<AiGlassesDeviceConfig> call() throws Exception {
        // Runs the SELECT directly. The false argument returns the cursor without first copying it
        // into memory, and null gives the cursor itself no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column position is looked up by name once, before the row loop, instead of once
          // per row. getColumnIndexOrThrow fails immediately if a column named here is missing
          // from the table, so a renamed column fails fast rather than reading the wrong data.
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
          final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
          final int _cursorIndexOfStorageUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_used");
          final int _cursorIndexOfStorageTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_total");
          final int _cursorIndexOfStorageUsageRate = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_usage_rate");
          final int _cursorIndexOfResolutionWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution_width");
          final int _cursorIndexOfResolutionHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution_height");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final int _cursorIndexOfLongPress3SUIVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "long_press_3s_ui_visible");
          final int _cursorIndexOfUseBluetoothForTransfer = CursorUtil.getColumnIndexOrThrow(_cursor, "use_bluetooth_for_transfer");
          final int _cursorIndexOfVoiceLinkPrioritySettingVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_link_priority_setting_visible");
          final int _cursorIndexOfPhotoPostProcessingSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_post_processing_supported");
          final int _cursorIndexOfPhotoPostProcessingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_post_processing_mode");
          final int _cursorIndexOfPhotoPostProcessingTargetPixels = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_post_processing_target_pixels");
          final int _cursorIndexOfWearDetectionSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "wear_detection_supported");
          final int _cursorIndexOfGeneralParamsSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "general_params_supported");
          final int _cursorIndexOfMediaCaptureSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "media_capture_supported");
          final int _cursorIndexOfDefaultBrightnessPct = CursorUtil.getColumnIndexOrThrow(_cursor, "default_brightness_pct");
          final int _cursorIndexOfDefaultSaturationPct = CursorUtil.getColumnIndexOrThrow(_cursor, "default_saturation_pct");
          final int _cursorIndexOfLiveCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "live_codec");
          final int _cursorIndexOfOtaXfer = CursorUtil.getColumnIndexOrThrow(_cursor, "ota_xfer");
          final int _cursorIndexOfLiveCap = CursorUtil.getColumnIndexOrThrow(_cursor, "live_cap");
          final int _cursorIndexOfLiveTrans = CursorUtil.getColumnIndexOrThrow(_cursor, "live_trans");
          final int _cursorIndexOfLiveProtoVer = CursorUtil.getColumnIndexOrThrow(_cursor, "live_proto_ver");
          final int _cursorIndexOfDefaultSharpnessPct = CursorUtil.getColumnIndexOrThrow(_cursor, "default_sharpness_pct");
          final int _cursorIndexOfDefaultContrastPct = CursorUtil.getColumnIndexOrThrow(_cursor, "default_contrast_pct");
          final int _cursorIndexOfSkinId = CursorUtil.getColumnIndexOrThrow(_cursor, "skin_id");
          final int _cursorIndexOfCapabilityMask0 = CursorUtil.getColumnIndexOrThrow(_cursor, "capability_mask0");
          final int _cursorIndexOfRecordingParamsSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_params_supported");
          final int _cursorIndexOfRecordingDurationsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_durations_json");
          final int _cursorIndexOfDefaultRecordingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "default_recording_duration");
          final int _cursorIndexOfRecordingResolutionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_resolutions_json");
          final int _cursorIndexOfDefaultTargetWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "default_target_width");
          final int _cursorIndexOfDefaultTargetHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "default_target_height");
          final int _cursorIndexOfTouchMappingSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "touch_mapping_supported");
          final int _cursorIndexOfTouchMappingJson = CursorUtil.getColumnIndexOrThrow(_cursor, "touch_mapping_json");
          final int _cursorIndexOfHomeFeaturesSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "home_features_supported");
          final int _cursorIndexOfHomeFeaturesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "home_features_json");
          final int _cursorIndexOfHomeFeaturesFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "home_features_firmware_version");
          final int _cursorIndexOfHomeFeaturesHfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "home_features_hf_ver");
          final int _cursorIndexOfSimultaneousTranslationHandsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "simultaneous_translation_hands_free");
          final int _cursorIndexOfVoiceTonePureLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_tone_pure_local");
          final int _cursorIndexOfGlassesWifiSettingVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "glasses_wifi_setting_visible");
          final int _cursorIndexOfVideoResolutionSettingVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "video_resolution_setting_visible");
          final int _cursorIndexOfVideoQualitySettingVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "video_quality_setting_visible");
          final int _cursorIndexOfVoiceWakeSettingVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_wake_setting_visible");
          final int _cursorIndexOfAppActiveSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "app_active_supported");
          final int _cursorIndexOfVoiceActionSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_action_supported");
          final int _cursorIndexOfVideoDurationSettingVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration_setting_visible");
          // updated_at is the last of the 50 lookups. These lookups must stay in step with the
          // column list of the insert SQL and with the constructor argument order further down.
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          // The list is pre-sized to the cursor's row count. For example, three stored devices
          // give a capacity of 3 and, after the loop, a list of three entities.
          final List<AiGlassesDeviceConfig> _result = new ArrayList<AiGlassesDeviceConfig>(_cursor.getCount());
          // Visits rows in the order the cursor returns them. The query has no ORDER BY, so SQL
          // does not promise any particular order of devices.
          while (_cursor.moveToNext()) {
            final AiGlassesDeviceConfig _item;
            final String _tmpMacAddress;
            // The address is read with getString and no null check, matching the unconditional
            // text binding on insert.
            _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            final Integer _tmpVideoDuration;
            // Pattern for nullable integers: isNull is checked first so that a NULL column gives
            // null rather than the 0 that getInt would return. For example, NULL gives null, while
            // a stored 0 gives 0.
            if (_cursor.isNull(_cursorIndexOfVideoDuration)) {
              _tmpVideoDuration = null;
            } else {
              _tmpVideoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
            }
            final Integer _tmpStorageUsed;
            if (_cursor.isNull(_cursorIndexOfStorageUsed)) {
              _tmpStorageUsed = null;
            } else {
              _tmpStorageUsed = _cursor.getInt(_cursorIndexOfStorageUsed);
            }
            final Integer _tmpStorageTotal;
            if (_cursor.isNull(_cursorIndexOfStorageTotal)) {
              _tmpStorageTotal = null;
            } else {
              _tmpStorageTotal = _cursor.getInt(_cursorIndexOfStorageTotal);
            }
            final Integer _tmpStorageUsageRate;
            if (_cursor.isNull(_cursorIndexOfStorageUsageRate)) {
              _tmpStorageUsageRate = null;
            } else {
              _tmpStorageUsageRate = _cursor.getInt(_cursorIndexOfStorageUsageRate);
            }
            final Integer _tmpResolutionWidth;
            if (_cursor.isNull(_cursorIndexOfResolutionWidth)) {
              _tmpResolutionWidth = null;
            } else {
              _tmpResolutionWidth = _cursor.getInt(_cursorIndexOfResolutionWidth);
            }
            final Integer _tmpResolutionHeight;
            if (_cursor.isNull(_cursorIndexOfResolutionHeight)) {
              _tmpResolutionHeight = null;
            } else {
              _tmpResolutionHeight = _cursor.getInt(_cursorIndexOfResolutionHeight);
            }
            final Integer _tmpQuality;
            if (_cursor.isNull(_cursorIndexOfQuality)) {
              _tmpQuality = null;
            } else {
              _tmpQuality = _cursor.getInt(_cursorIndexOfQuality);
            }
            // Flags are read into a nullable Integer and then converted: NULL gives null, 0 gives
            // false, and any other value gives true. For example, a stored 1 or 5 both come back
            // as true, which mirrors the 1 or 0 written by bind.
            final Boolean _tmpLongPress3SUIVisible;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfLongPress3SUIVisible)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfLongPress3SUIVisible);
            }
            _tmpLongPress3SUIVisible = _tmp == null ? null : _tmp != 0;
            final Boolean _tmpUseBluetoothForTransfer;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUseBluetoothForTransfer)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfUseBluetoothForTransfer);
            }
            _tmpUseBluetoothForTransfer = _tmp_1 == null ? null : _tmp_1 != 0;
            final Boolean _tmpVoiceLinkPrioritySettingVisible;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfVoiceLinkPrioritySettingVisible)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfVoiceLinkPrioritySettingVisible);
            }
            _tmpVoiceLinkPrioritySettingVisible = _tmp_2 == null ? null : _tmp_2 != 0;
            final Boolean _tmpPhotoPostProcessingSupported;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfPhotoPostProcessingSupported)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfPhotoPostProcessingSupported);
            }
            _tmpPhotoPostProcessingSupported = _tmp_3 == null ? null : _tmp_3 != 0;
            final Integer _tmpPhotoPostProcessingMode;
            if (_cursor.isNull(_cursorIndexOfPhotoPostProcessingMode)) {
              _tmpPhotoPostProcessingMode = null;
            } else {
              _tmpPhotoPostProcessingMode = _cursor.getInt(_cursorIndexOfPhotoPostProcessingMode);
            }
            final Integer _tmpPhotoPostProcessingTargetPixels;
            if (_cursor.isNull(_cursorIndexOfPhotoPostProcessingTargetPixels)) {
              _tmpPhotoPostProcessingTargetPixels = null;
            } else {
              _tmpPhotoPostProcessingTargetPixels = _cursor.getInt(_cursorIndexOfPhotoPostProcessingTargetPixels);
            }
            final Boolean _tmpWearDetectionSupported;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfWearDetectionSupported)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfWearDetectionSupported);
            }
            _tmpWearDetectionSupported = _tmp_4 == null ? null : _tmp_4 != 0;
            final Boolean _tmpGeneralParamsSupported;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfGeneralParamsSupported)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfGeneralParamsSupported);
            }
            _tmpGeneralParamsSupported = _tmp_5 == null ? null : _tmp_5 != 0;
            final Boolean _tmpMediaCaptureSupported;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfMediaCaptureSupported)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfMediaCaptureSupported);
            }
            _tmpMediaCaptureSupported = _tmp_6 == null ? null : _tmp_6 != 0;
            final Integer _tmpDefaultBrightnessPct;
            if (_cursor.isNull(_cursorIndexOfDefaultBrightnessPct)) {
              _tmpDefaultBrightnessPct = null;
            } else {
              _tmpDefaultBrightnessPct = _cursor.getInt(_cursorIndexOfDefaultBrightnessPct);
            }
            final Integer _tmpDefaultSaturationPct;
            if (_cursor.isNull(_cursorIndexOfDefaultSaturationPct)) {
              _tmpDefaultSaturationPct = null;
            } else {
              _tmpDefaultSaturationPct = _cursor.getInt(_cursorIndexOfDefaultSaturationPct);
            }
            final Integer _tmpLiveCodec;
            if (_cursor.isNull(_cursorIndexOfLiveCodec)) {
              _tmpLiveCodec = null;
            } else {
              _tmpLiveCodec = _cursor.getInt(_cursorIndexOfLiveCodec);
            }
            final Integer _tmpOtaXfer;
            if (_cursor.isNull(_cursorIndexOfOtaXfer)) {
              _tmpOtaXfer = null;
            } else {
              _tmpOtaXfer = _cursor.getInt(_cursorIndexOfOtaXfer);
            }
            final Integer _tmpLiveCap;
            if (_cursor.isNull(_cursorIndexOfLiveCap)) {
              _tmpLiveCap = null;
            } else {
              _tmpLiveCap = _cursor.getInt(_cursorIndexOfLiveCap);
            }
            final Integer _tmpLiveTrans;
            if (_cursor.isNull(_cursorIndexOfLiveTrans)) {
              _tmpLiveTrans = null;
            } else {
              _tmpLiveTrans = _cursor.getInt(_cursorIndexOfLiveTrans);
            }
            final Integer _tmpLiveProtoVer;
            if (_cursor.isNull(_cursorIndexOfLiveProtoVer)) {
              _tmpLiveProtoVer = null;
            } else {
              _tmpLiveProtoVer = _cursor.getInt(_cursorIndexOfLiveProtoVer);
            }
            final Integer _tmpDefaultSharpnessPct;
            if (_cursor.isNull(_cursorIndexOfDefaultSharpnessPct)) {
              _tmpDefaultSharpnessPct = null;
            } else {
              _tmpDefaultSharpnessPct = _cursor.getInt(_cursorIndexOfDefaultSharpnessPct);
            }
            final Integer _tmpDefaultContrastPct;
            if (_cursor.isNull(_cursorIndexOfDefaultContrastPct)) {
              _tmpDefaultContrastPct = null;
            } else {
              _tmpDefaultContrastPct = _cursor.getInt(_cursorIndexOfDefaultContrastPct);
            }
            final Integer _tmpSkinId;
            if (_cursor.isNull(_cursorIndexOfSkinId)) {
              _tmpSkinId = null;
            } else {
              _tmpSkinId = _cursor.getInt(_cursorIndexOfSkinId);
            }
            final Integer _tmpCapabilityMask0;
            if (_cursor.isNull(_cursorIndexOfCapabilityMask0)) {
              _tmpCapabilityMask0 = null;
            } else {
              _tmpCapabilityMask0 = _cursor.getInt(_cursorIndexOfCapabilityMask0);
            }
            final Boolean _tmpRecordingParamsSupported;
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfRecordingParamsSupported)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfRecordingParamsSupported);
            }
            _tmpRecordingParamsSupported = _tmp_7 == null ? null : _tmp_7 != 0;
            // Text columns use the same null check followed by getString, so NULL JSON comes back
            // as null rather than an empty string.
            final String _tmpRecordingDurationsJson;
            if (_cursor.isNull(_cursorIndexOfRecordingDurationsJson)) {
              _tmpRecordingDurationsJson = null;
            } else {
              _tmpRecordingDurationsJson = _cursor.getString(_cursorIndexOfRecordingDurationsJson);
            }
            final Integer _tmpDefaultRecordingDuration;
            if (_cursor.isNull(_cursorIndexOfDefaultRecordingDuration)) {
              _tmpDefaultRecordingDuration = null;
            } else {
              _tmpDefaultRecordingDuration = _cursor.getInt(_cursorIndexOfDefaultRecordingDuration);
            }
            final String _tmpRecordingResolutionsJson;
            if (_cursor.isNull(_cursorIndexOfRecordingResolutionsJson)) {
              _tmpRecordingResolutionsJson = null;
            } else {
              _tmpRecordingResolutionsJson = _cursor.getString(_cursorIndexOfRecordingResolutionsJson);
            }
            final Integer _tmpDefaultTargetWidth;
            if (_cursor.isNull(_cursorIndexOfDefaultTargetWidth)) {
              _tmpDefaultTargetWidth = null;
            } else {
              _tmpDefaultTargetWidth = _cursor.getInt(_cursorIndexOfDefaultTargetWidth);
            }
            final Integer _tmpDefaultTargetHeight;
            if (_cursor.isNull(_cursorIndexOfDefaultTargetHeight)) {
              _tmpDefaultTargetHeight = null;
            } else {
              _tmpDefaultTargetHeight = _cursor.getInt(_cursorIndexOfDefaultTargetHeight);
            }
            final Boolean _tmpTouchMappingSupported;
            final Integer _tmp_8;
            if (_cursor.isNull(_cursorIndexOfTouchMappingSupported)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getInt(_cursorIndexOfTouchMappingSupported);
            }
            _tmpTouchMappingSupported = _tmp_8 == null ? null : _tmp_8 != 0;
            final String _tmpTouchMappingJson;
            if (_cursor.isNull(_cursorIndexOfTouchMappingJson)) {
              _tmpTouchMappingJson = null;
            } else {
              _tmpTouchMappingJson = _cursor.getString(_cursorIndexOfTouchMappingJson);
            }
            final Boolean _tmpHomeFeaturesSupported;
            final Integer _tmp_9;
            if (_cursor.isNull(_cursorIndexOfHomeFeaturesSupported)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getInt(_cursorIndexOfHomeFeaturesSupported);
            }
            _tmpHomeFeaturesSupported = _tmp_9 == null ? null : _tmp_9 != 0;
            final String _tmpHomeFeaturesJson;
            if (_cursor.isNull(_cursorIndexOfHomeFeaturesJson)) {
              _tmpHomeFeaturesJson = null;
            } else {
              _tmpHomeFeaturesJson = _cursor.getString(_cursorIndexOfHomeFeaturesJson);
            }
            final String _tmpHomeFeaturesFirmwareVersion;
            if (_cursor.isNull(_cursorIndexOfHomeFeaturesFirmwareVersion)) {
              _tmpHomeFeaturesFirmwareVersion = null;
            } else {
              _tmpHomeFeaturesFirmwareVersion = _cursor.getString(_cursorIndexOfHomeFeaturesFirmwareVersion);
            }
            final Integer _tmpHomeFeaturesHfVer;
            if (_cursor.isNull(_cursorIndexOfHomeFeaturesHfVer)) {
              _tmpHomeFeaturesHfVer = null;
            } else {
              _tmpHomeFeaturesHfVer = _cursor.getInt(_cursorIndexOfHomeFeaturesHfVer);
            }
            final Boolean _tmpSimultaneousTranslationHandsFree;
            final Integer _tmp_10;
            if (_cursor.isNull(_cursorIndexOfSimultaneousTranslationHandsFree)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getInt(_cursorIndexOfSimultaneousTranslationHandsFree);
            }
            _tmpSimultaneousTranslationHandsFree = _tmp_10 == null ? null : _tmp_10 != 0;
            final Boolean _tmpVoiceTonePureLocal;
            final Integer _tmp_11;
            if (_cursor.isNull(_cursorIndexOfVoiceTonePureLocal)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getInt(_cursorIndexOfVoiceTonePureLocal);
            }
            _tmpVoiceTonePureLocal = _tmp_11 == null ? null : _tmp_11 != 0;
            final Boolean _tmpGlassesWifiSettingVisible;
            final Integer _tmp_12;
            if (_cursor.isNull(_cursorIndexOfGlassesWifiSettingVisible)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getInt(_cursorIndexOfGlassesWifiSettingVisible);
            }
            _tmpGlassesWifiSettingVisible = _tmp_12 == null ? null : _tmp_12 != 0;
            final Boolean _tmpVideoResolutionSettingVisible;
            final Integer _tmp_13;
            if (_cursor.isNull(_cursorIndexOfVideoResolutionSettingVisible)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getInt(_cursorIndexOfVideoResolutionSettingVisible);
            }
            _tmpVideoResolutionSettingVisible = _tmp_13 == null ? null : _tmp_13 != 0;
            final Boolean _tmpVideoQualitySettingVisible;
            final Integer _tmp_14;
            if (_cursor.isNull(_cursorIndexOfVideoQualitySettingVisible)) {
              _tmp_14 = null;
            } else {
              _tmp_14 = _cursor.getInt(_cursorIndexOfVideoQualitySettingVisible);
            }
            _tmpVideoQualitySettingVisible = _tmp_14 == null ? null : _tmp_14 != 0;
            final Boolean _tmpVoiceWakeSettingVisible;
            final Integer _tmp_15;
            if (_cursor.isNull(_cursorIndexOfVoiceWakeSettingVisible)) {
              _tmp_15 = null;
            } else {
              _tmp_15 = _cursor.getInt(_cursorIndexOfVoiceWakeSettingVisible);
            }
            _tmpVoiceWakeSettingVisible = _tmp_15 == null ? null : _tmp_15 != 0;
            final Boolean _tmpAppActiveSupported;
            final Integer _tmp_16;
            if (_cursor.isNull(_cursorIndexOfAppActiveSupported)) {
              _tmp_16 = null;
            } else {
              _tmp_16 = _cursor.getInt(_cursorIndexOfAppActiveSupported);
            }
            _tmpAppActiveSupported = _tmp_16 == null ? null : _tmp_16 != 0;
            final Boolean _tmpVoiceActionSupported;
            final Integer _tmp_17;
            if (_cursor.isNull(_cursorIndexOfVoiceActionSupported)) {
              _tmp_17 = null;
            } else {
              _tmp_17 = _cursor.getInt(_cursorIndexOfVoiceActionSupported);
            }
            _tmpVoiceActionSupported = _tmp_17 == null ? null : _tmp_17 != 0;
            final Boolean _tmpVideoDurationSettingVisible;
            final Integer _tmp_18;
            if (_cursor.isNull(_cursorIndexOfVideoDurationSettingVisible)) {
              _tmp_18 = null;
            } else {
              _tmp_18 = _cursor.getInt(_cursorIndexOfVideoDurationSettingVisible);
            }
            _tmpVideoDurationSettingVisible = _tmp_18 == null ? null : _tmp_18 != 0;
            // Read with getLong and no null check, since the insert path always writes this column
            // from a primitive.
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // The constructor arguments follow the same order as the column list, and the
            // constructor sets all 50 fields. Adding or reordering an entity field requires
            // matching changes here, in the index lookups and in bind.
            _item = new AiGlassesDeviceConfig(_tmpMacAddress,_tmpVideoDuration,_tmpStorageUsed,_tmpStorageTotal,_tmpStorageUsageRate,_tmpResolutionWidth,_tmpResolutionHeight,_tmpQuality,_tmpLongPress3SUIVisible,_tmpUseBluetoothForTransfer,_tmpVoiceLinkPrioritySettingVisible,_tmpPhotoPostProcessingSupported,_tmpPhotoPostProcessingMode,_tmpPhotoPostProcessingTargetPixels,_tmpWearDetectionSupported,_tmpGeneralParamsSupported,_tmpMediaCaptureSupported,_tmpDefaultBrightnessPct,_tmpDefaultSaturationPct,_tmpLiveCodec,_tmpOtaXfer,_tmpLiveCap,_tmpLiveTrans,_tmpLiveProtoVer,_tmpDefaultSharpnessPct,_tmpDefaultContrastPct,_tmpSkinId,_tmpCapabilityMask0,_tmpRecordingParamsSupported,_tmpRecordingDurationsJson,_tmpDefaultRecordingDuration,_tmpRecordingResolutionsJson,_tmpDefaultTargetWidth,_tmpDefaultTargetHeight,_tmpTouchMappingSupported,_tmpTouchMappingJson,_tmpHomeFeaturesSupported,_tmpHomeFeaturesJson,_tmpHomeFeaturesFirmwareVersion,_tmpHomeFeaturesHfVer,_tmpSimultaneousTranslationHandsFree,_tmpVoiceTonePureLocal,_tmpGlassesWifiSettingVisible,_tmpVideoResolutionSettingVisible,_tmpVideoQualitySettingVisible,_tmpVoiceWakeSettingVisible,_tmpAppActiveSupported,_tmpVoiceActionSupported,_tmpVideoDurationSettingVisible,_tmpUpdatedAt);
            _result.add(_item);
          }
          // Returns the filled list; the finally block below still runs before control leaves
          // call().
          return _result;
        } finally {
          // The cursor is closed before the query object is released, so the pooled query is never
          // reused while its cursor is still open. This runs even if a column lookup throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up the configuration for one address. It resolves to the entity when a row matches and
  // to null when none does, as the @Nullable on call() indicates.
  @Override
  public Object getByMac(final String mac,
      final Continuation<? super AiGlassesDeviceConfig> $completion) {
    // LIMIT 1 stops after the first match. If more than one row carried the same address, which of
    // them is returned is not fixed by the query.
    final String _sql = "SELECT * FROM ai_glasses_device_config WHERE mac_address = ? LIMIT 1";
    // Borrows a pooled query object with room for one bound argument. It is bound here, before
    // execution, and released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the address to placeholder 1 on the caller's thread, before the work is handed to the
    // background executor.
    _statement.bindString(_argIndex, mac);
    // This signal is created for the lookup and given to execute, so cancelling the calling
    // coroutine can stop the query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A read-only execution like getAll's; false keeps it outside a transaction context.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AiGlassesDeviceConfig>() {
      @Override
      @Nullable
      public AiGlassesDeviceConfig call() throws Exception {
        // The same uncopied cursor query as in getAll, here over at most one row because of the
        // LIMIT.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // All 50 column positions are looked up before the cursor moves, even when no row will
          // match. A missing column therefore throws even on a lookup miss.
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
          final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
          final int _cursorIndexOfStorageUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_used");
          final int _cursorIndexOfStorageTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_total");
          final int _cursorIndexOfStorageUsageRate = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_usage_rate");
          final int _cursorIndexOfResolutionWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution_width");
          final int _cursorIndexOfResolutionHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution_height");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final int _cursorIndexOfLongPress3SUIVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "long_press_3s_ui_visible");
          final int _cursorIndexOfUseBluetoothForTransfer = CursorUtil.getColumnIndexOrThrow(_cursor, "use_bluetooth_for_transfer");
          final int _cursorIndexOfVoiceLinkPrioritySettingVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_link_priority_setting_visible");
          final int _cursorIndexOfPhotoPostProcessingSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_post_processing_supported");
          final int _cursorIndexOfPhotoPostProcessingMode = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_post_processing_mode");
          final int _cursorIndexOfPhotoPostProcessingTargetPixels = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_post_processing_target_pixels");
          final int _cursorIndexOfWearDetectionSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "wear_detection_supported");
          final int _cursorIndexOfGeneralParamsSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "general_params_supported");
          final int _cursorIndexOfMediaCaptureSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "media_capture_supported");
          final int _cursorIndexOfDefaultBrightnessPct = CursorUtil.getColumnIndexOrThrow(_cursor, "default_brightness_pct");
          final int _cursorIndexOfDefaultSaturationPct = CursorUtil.getColumnIndexOrThrow(_cursor, "default_saturation_pct");
          final int _cursorIndexOfLiveCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "live_codec");
          final int _cursorIndexOfOtaXfer = CursorUtil.getColumnIndexOrThrow(_cursor, "ota_xfer");
          final int _cursorIndexOfLiveCap = CursorUtil.getColumnIndexOrThrow(_cursor, "live_cap");
          final int _cursorIndexOfLiveTrans = CursorUtil.getColumnIndexOrThrow(_cursor, "live_trans");
          final int _cursorIndexOfLiveProtoVer = CursorUtil.getColumnIndexOrThrow(_cursor, "live_proto_ver");
          final int _cursorIndexOfDefaultSharpnessPct = CursorUtil.getColumnIndexOrThrow(_cursor, "default_sharpness_pct");
          final int _cursorIndexOfDefaultContrastPct = CursorUtil.getColumnIndexOrThrow(_cursor, "default_contrast_pct");
          final int _cursorIndexOfSkinId = CursorUtil.getColumnIndexOrThrow(_cursor, "skin_id");
          final int _cursorIndexOfCapabilityMask0 = CursorUtil.getColumnIndexOrThrow(_cursor, "capability_mask0");
          final int _cursorIndexOfRecordingParamsSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_params_supported");
          final int _cursorIndexOfRecordingDurationsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_durations_json");
          final int _cursorIndexOfDefaultRecordingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "default_recording_duration");
          final int _cursorIndexOfRecordingResolutionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_resolutions_json");
          final int _cursorIndexOfDefaultTargetWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "default_target_width");
          final int _cursorIndexOfDefaultTargetHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "default_target_height");
          final int _cursorIndexOfTouchMappingSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "touch_mapping_supported");
          final int _cursorIndexOfTouchMappingJson = CursorUtil.getColumnIndexOrThrow(_cursor, "touch_mapping_json");
          final int _cursorIndexOfHomeFeaturesSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "home_features_supported");
          final int _cursorIndexOfHomeFeaturesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "home_features_json");
          final int _cursorIndexOfHomeFeaturesFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "home_features_firmware_version");
          final int _cursorIndexOfHomeFeaturesHfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "home_features_hf_ver");
          final int _cursorIndexOfSimultaneousTranslationHandsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "simultaneous_translation_hands_free");
          final int _cursorIndexOfVoiceTonePureLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_tone_pure_local");
          final int _cursorIndexOfGlassesWifiSettingVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "glasses_wifi_setting_visible");
          final int _cursorIndexOfVideoResolutionSettingVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "video_resolution_setting_visible");
          final int _cursorIndexOfVideoQualitySettingVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "video_quality_setting_visible");
          final int _cursorIndexOfVoiceWakeSettingVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_wake_setting_visible");
          final int _cursorIndexOfAppActiveSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "app_active_supported");
          final int _cursorIndexOfVoiceActionSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_action_supported");
          final int _cursorIndexOfVideoDurationSettingVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration_setting_visible");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          // Declared final and assigned on exactly one of the two branches below, so every path
          // yields either an entity or null.
          final AiGlassesDeviceConfig _result;
          // moveToFirst is false when no row matched, which selects the null result. When it is
          // true, the single row is mapped exactly the same way as one row in getAll.
          if (_cursor.moveToFirst()) {
            final String _tmpMacAddress;
            // Read without a null check; for a matching row this equals the address bound to the
            // query.
            _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
            final Integer _tmpVideoDuration;
            if (_cursor.isNull(_cursorIndexOfVideoDuration)) {
              _tmpVideoDuration = null;
            } else {
              _tmpVideoDuration = _cursor.getInt(_cursorIndexOfVideoDuration);
            }
            final Integer _tmpStorageUsed;
            if (_cursor.isNull(_cursorIndexOfStorageUsed)) {
              _tmpStorageUsed = null;
            } else {
              _tmpStorageUsed = _cursor.getInt(_cursorIndexOfStorageUsed);
            }
            final Integer _tmpStorageTotal;
            if (_cursor.isNull(_cursorIndexOfStorageTotal)) {
              _tmpStorageTotal = null;
            } else {
              _tmpStorageTotal = _cursor.getInt(_cursorIndexOfStorageTotal);
            }
            final Integer _tmpStorageUsageRate;
            if (_cursor.isNull(_cursorIndexOfStorageUsageRate)) {
              _tmpStorageUsageRate = null;
            } else {
              _tmpStorageUsageRate = _cursor.getInt(_cursorIndexOfStorageUsageRate);
            }
            final Integer _tmpResolutionWidth;
            if (_cursor.isNull(_cursorIndexOfResolutionWidth)) {
              _tmpResolutionWidth = null;
            } else {
              _tmpResolutionWidth = _cursor.getInt(_cursorIndexOfResolutionWidth);
            }
            final Integer _tmpResolutionHeight;
            if (_cursor.isNull(_cursorIndexOfResolutionHeight)) {
              _tmpResolutionHeight = null;
            } else {
              _tmpResolutionHeight = _cursor.getInt(_cursorIndexOfResolutionHeight);
            }
            final Integer _tmpQuality;
            if (_cursor.isNull(_cursorIndexOfQuality)) {
              _tmpQuality = null;
            } else {
              _tmpQuality = _cursor.getInt(_cursorIndexOfQuality);
            }
            // Same flag decoding as in getAll: NULL gives null, 0 gives false, and any other value
            // gives true.
            final Boolean _tmpLongPress3SUIVisible;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfLongPress3SUIVisible)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfLongPress3SUIVisible);
            }
            _tmpLongPress3SUIVisible = _tmp == null ? null : _tmp != 0;
            final Boolean _tmpUseBluetoothForTransfer;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUseBluetoothForTransfer)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfUseBluetoothForTransfer);
            }
            _tmpUseBluetoothForTransfer = _tmp_1 == null ? null : _tmp_1 != 0;
            final Boolean _tmpVoiceLinkPrioritySettingVisible;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfVoiceLinkPrioritySettingVisible)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfVoiceLinkPrioritySettingVisible);
            }
            _tmpVoiceLinkPrioritySettingVisible = _tmp_2 == null ? null : _tmp_2 != 0;
            final Boolean _tmpPhotoPostProcessingSupported;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfPhotoPostProcessingSupported)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfPhotoPostProcessingSupported);
            }
            _tmpPhotoPostProcessingSupported = _tmp_3 == null ? null : _tmp_3 != 0;
            final Integer _tmpPhotoPostProcessingMode;
            if (_cursor.isNull(_cursorIndexOfPhotoPostProcessingMode)) {
              _tmpPhotoPostProcessingMode = null;
            } else {
              _tmpPhotoPostProcessingMode = _cursor.getInt(_cursorIndexOfPhotoPostProcessingMode);
            }
            final Integer _tmpPhotoPostProcessingTargetPixels;
            if (_cursor.isNull(_cursorIndexOfPhotoPostProcessingTargetPixels)) {
              _tmpPhotoPostProcessingTargetPixels = null;
            } else {
              _tmpPhotoPostProcessingTargetPixels = _cursor.getInt(_cursorIndexOfPhotoPostProcessingTargetPixels);
            }
            final Boolean _tmpWearDetectionSupported;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfWearDetectionSupported)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfWearDetectionSupported);
            }
            _tmpWearDetectionSupported = _tmp_4 == null ? null : _tmp_4 != 0;
            final Boolean _tmpGeneralParamsSupported;
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfGeneralParamsSupported)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfGeneralParamsSupported);
            }
            _tmpGeneralParamsSupported = _tmp_5 == null ? null : _tmp_5 != 0;
            final Boolean _tmpMediaCaptureSupported;
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfMediaCaptureSupported)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfMediaCaptureSupported);
            }
            _tmpMediaCaptureSupported = _tmp_6 == null ? null : _tmp_6 != 0;
            final Integer _tmpDefaultBrightnessPct;
            if (_cursor.isNull(_cursorIndexOfDefaultBrightnessPct)) {
              _tmpDefaultBrightnessPct = null;
            } else {
              _tmpDefaultBrightnessPct = _cursor.getInt(_cursorIndexOfDefaultBrightnessPct);
            }
            final Integer _tmpDefaultSaturationPct;
            if (_cursor.isNull(_cursorIndexOfDefaultSaturationPct)) {
              _tmpDefaultSaturationPct = null;
            } else {
              _tmpDefaultSaturationPct = _cursor.getInt(_cursorIndexOfDefaultSaturationPct);
            }
            final Integer _tmpLiveCodec;
            if (_cursor.isNull(_cursorIndexOfLiveCodec)) {
              _tmpLiveCodec = null;
            } else {
              _tmpLiveCodec = _cursor.getInt(_cursorIndexOfLiveCodec);
            }
            final Integer _tmpOtaXfer;
            if (_cursor.isNull(_cursorIndexOfOtaXfer)) {
              _tmpOtaXfer = null;
            } else {
              _tmpOtaXfer = _cursor.getInt(_cursorIndexOfOtaXfer);
            }
            final Integer _tmpLiveCap;
            if (_cursor.isNull(_cursorIndexOfLiveCap)) {
              _tmpLiveCap = null;
            } else {
              _tmpLiveCap = _cursor.getInt(_cursorIndexOfLiveCap);
            }
            final Integer _tmpLiveTrans;
            if (_cursor.isNull(_cursorIndexOfLiveTrans)) {
              _tmpLiveTrans = null;
            } else {
              _tmpLiveTrans = _cursor.getInt(_cursorIndexOfLiveTrans);
            }
            final Integer _tmpLiveProtoVer;
            if (_cursor.isNull(_cursorIndexOfLiveProtoVer)) {
              _tmpLiveProtoVer = null;
            } else {
              _tmpLiveProtoVer = _cursor.getInt(_cursorIndexOfLiveProtoVer);
            }
            final Integer _tmpDefaultSharpnessPct;
            if (_cursor.isNull(_cursorIndexOfDefaultSharpnessPct)) {
              _tmpDefaultSharpnessPct = null;
            } else {
              _tmpDefaultSharpnessPct = _cursor.getInt(_cursorIndexOfDefaultSharpnessPct);
            }
            final Integer _tmpDefaultContrastPct;
            if (_cursor.isNull(_cursorIndexOfDefaultContrastPct)) {
              _tmpDefaultContrastPct = null;
            } else {
              _tmpDefaultContrastPct = _cursor.getInt(_cursorIndexOfDefaultContrastPct);
            }
            final Integer _tmpSkinId;
            if (_cursor.isNull(_cursorIndexOfSkinId)) {
              _tmpSkinId = null;
            } else {
              _tmpSkinId = _cursor.getInt(_cursorIndexOfSkinId);
            }
            final Integer _tmpCapabilityMask0;
            if (_cursor.isNull(_cursorIndexOfCapabilityMask0)) {
              _tmpCapabilityMask0 = null;
            } else {
              _tmpCapabilityMask0 = _cursor.getInt(_cursorIndexOfCapabilityMask0);
            }
            final Boolean _tmpRecordingParamsSupported;
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfRecordingParamsSupported)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfRecordingParamsSupported);
            }
            _tmpRecordingParamsSupported = _tmp_7 == null ? null : _tmp_7 != 0;
            final String _tmpRecordingDurationsJson;
            if (_cursor.isNull(_cursorIndexOfRecordingDurationsJson)) {
              _tmpRecordingDurationsJson = null;
            } else {
              _tmpRecordingDurationsJson = _cursor.getString(_cursorIndexOfRecordingDurationsJson);
            }
            final Integer _tmpDefaultRecordingDuration;
            if (_cursor.isNull(_cursorIndexOfDefaultRecordingDuration)) {
              _tmpDefaultRecordingDuration = null;
            } else {
              _tmpDefaultRecordingDuration = _cursor.getInt(_cursorIndexOfDefaultRecordingDuration);
            }
            final String _tmpRecordingResolutionsJson;
            if (_cursor.isNull(_cursorIndexOfRecordingResolutionsJson)) {
              _tmpRecordingResolutionsJson = null;
            } else {
              _tmpRecordingResolutionsJson = _cursor.getString(_cursorIndexOfRecordingResolutionsJson);
            }
            final Integer _tmpDefaultTargetWidth;
            if (_cursor.isNull(_cursorIndexOfDefaultTargetWidth)) {
              _tmpDefaultTargetWidth = null;
            } else {
              _tmpDefaultTargetWidth = _cursor.getInt(_cursorIndexOfDefaultTargetWidth);
            }
            final Integer _tmpDefaultTargetHeight;
            if (_cursor.isNull(_cursorIndexOfDefaultTargetHeight)) {
              _tmpDefaultTargetHeight = null;
            } else {
              _tmpDefaultTargetHeight = _cursor.getInt(_cursorIndexOfDefaultTargetHeight);
            }
            final Boolean _tmpTouchMappingSupported;
            final Integer _tmp_8;
            if (_cursor.isNull(_cursorIndexOfTouchMappingSupported)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getInt(_cursorIndexOfTouchMappingSupported);
            }
            _tmpTouchMappingSupported = _tmp_8 == null ? null : _tmp_8 != 0;
            final String _tmpTouchMappingJson;
            if (_cursor.isNull(_cursorIndexOfTouchMappingJson)) {
              _tmpTouchMappingJson = null;
            } else {
              _tmpTouchMappingJson = _cursor.getString(_cursorIndexOfTouchMappingJson);
            }
            final Boolean _tmpHomeFeaturesSupported;
            final Integer _tmp_9;
            if (_cursor.isNull(_cursorIndexOfHomeFeaturesSupported)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getInt(_cursorIndexOfHomeFeaturesSupported);
            }
            _tmpHomeFeaturesSupported = _tmp_9 == null ? null : _tmp_9 != 0;
            final String _tmpHomeFeaturesJson;
            if (_cursor.isNull(_cursorIndexOfHomeFeaturesJson)) {
              _tmpHomeFeaturesJson = null;
            } else {
              _tmpHomeFeaturesJson = _cursor.getString(_cursorIndexOfHomeFeaturesJson);
            }
            final String _tmpHomeFeaturesFirmwareVersion;
            if (_cursor.isNull(_cursorIndexOfHomeFeaturesFirmwareVersion)) {
              _tmpHomeFeaturesFirmwareVersion = null;
            } else {
              _tmpHomeFeaturesFirmwareVersion = _cursor.getString(_cursorIndexOfHomeFeaturesFirmwareVersion);
            }
            final Integer _tmpHomeFeaturesHfVer;
            if (_cursor.isNull(_cursorIndexOfHomeFeaturesHfVer)) {
              _tmpHomeFeaturesHfVer = null;
            } else {
              _tmpHomeFeaturesHfVer = _cursor.getInt(_cursorIndexOfHomeFeaturesHfVer);
            }
            final Boolean _tmpSimultaneousTranslationHandsFree;
            final Integer _tmp_10;
            if (_cursor.isNull(_cursorIndexOfSimultaneousTranslationHandsFree)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getInt(_cursorIndexOfSimultaneousTranslationHandsFree);
            }
            _tmpSimultaneousTranslationHandsFree = _tmp_10 == null ? null : _tmp_10 != 0;
            final Boolean _tmpVoiceTonePureLocal;
            final Integer _tmp_11;
            if (_cursor.isNull(_cursorIndexOfVoiceTonePureLocal)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getInt(_cursorIndexOfVoiceTonePureLocal);
            }
            _tmpVoiceTonePureLocal = _tmp_11 == null ? null : _tmp_11 != 0;
            final Boolean _tmpGlassesWifiSettingVisible;
            final Integer _tmp_12;
            if (_cursor.isNull(_cursorIndexOfGlassesWifiSettingVisible)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getInt(_cursorIndexOfGlassesWifiSettingVisible);
            }
            _tmpGlassesWifiSettingVisible = _tmp_12 == null ? null : _tmp_12 != 0;
            final Boolean _tmpVideoResolutionSettingVisible;
            final Integer _tmp_13;
            if (_cursor.isNull(_cursorIndexOfVideoResolutionSettingVisible)) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _cursor.getInt(_cursorIndexOfVideoResolutionSettingVisible);
            }
            _tmpVideoResolutionSettingVisible = _tmp_13 == null ? null : _tmp_13 != 0;
            final Boolean _tmpVideoQualitySettingVisible;
            final Integer _tmp_14;
            if (_cursor.isNull(_cursorIndexOfVideoQualitySettingVisible)) {
              _tmp_14 = null;
            } else {
              _tmp_14 = _cursor.getInt(_cursorIndexOfVideoQualitySettingVisible);
            }
            _tmpVideoQualitySettingVisible = _tmp_14 == null ? null : _tmp_14 != 0;
            final Boolean _tmpVoiceWakeSettingVisible;
            final Integer _tmp_15;
            if (_cursor.isNull(_cursorIndexOfVoiceWakeSettingVisible)) {
              _tmp_15 = null;
            } else {
              _tmp_15 = _cursor.getInt(_cursorIndexOfVoiceWakeSettingVisible);
            }
            _tmpVoiceWakeSettingVisible = _tmp_15 == null ? null : _tmp_15 != 0;
            final Boolean _tmpAppActiveSupported;
            final Integer _tmp_16;
            if (_cursor.isNull(_cursorIndexOfAppActiveSupported)) {
              _tmp_16 = null;
            } else {
              _tmp_16 = _cursor.getInt(_cursorIndexOfAppActiveSupported);
            }
            _tmpAppActiveSupported = _tmp_16 == null ? null : _tmp_16 != 0;
            final Boolean _tmpVoiceActionSupported;
            final Integer _tmp_17;
            if (_cursor.isNull(_cursorIndexOfVoiceActionSupported)) {
              _tmp_17 = null;
            } else {
              _tmp_17 = _cursor.getInt(_cursorIndexOfVoiceActionSupported);
            }
            _tmpVoiceActionSupported = _tmp_17 == null ? null : _tmp_17 != 0;
            final Boolean _tmpVideoDurationSettingVisible;
            final Integer _tmp_18;
            if (_cursor.isNull(_cursorIndexOfVideoDurationSettingVisible)) {
              _tmp_18 = null;
            } else {
              _tmp_18 = _cursor.getInt(_cursorIndexOfVideoDurationSettingVisible);
            }
            _tmpVideoDurationSettingVisible = _tmp_18 == null ? null : _tmp_18 != 0;
            final long _tmpUpdatedAt;
            // updated_at is the final column and is read as a primitive long, so it is never null
            // on a returned entity.
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            // Builds the entity with the same 50-argument order used in getAll; both places must
            // change together with the entity.
            _result = new AiGlassesDeviceConfig(_tmpMacAddress,_tmpVideoDuration,_tmpStorageUsed,_tmpStorageTotal,_tmpStorageUsageRate,_tmpResolutionWidth,_tmpResolutionHeight,_tmpQuality,_tmpLongPress3SUIVisible,_tmpUseBluetoothForTransfer,_tmpVoiceLinkPrioritySettingVisible,_tmpPhotoPostProcessingSupported,_tmpPhotoPostProcessingMode,_tmpPhotoPostProcessingTargetPixels,_tmpWearDetectionSupported,_tmpGeneralParamsSupported,_tmpMediaCaptureSupported,_tmpDefaultBrightnessPct,_tmpDefaultSaturationPct,_tmpLiveCodec,_tmpOtaXfer,_tmpLiveCap,_tmpLiveTrans,_tmpLiveProtoVer,_tmpDefaultSharpnessPct,_tmpDefaultContrastPct,_tmpSkinId,_tmpCapabilityMask0,_tmpRecordingParamsSupported,_tmpRecordingDurationsJson,_tmpDefaultRecordingDuration,_tmpRecordingResolutionsJson,_tmpDefaultTargetWidth,_tmpDefaultTargetHeight,_tmpTouchMappingSupported,_tmpTouchMappingJson,_tmpHomeFeaturesSupported,_tmpHomeFeaturesJson,_tmpHomeFeaturesFirmwareVersion,_tmpHomeFeaturesHfVer,_tmpSimultaneousTranslationHandsFree,_tmpVoiceTonePureLocal,_tmpGlassesWifiSettingVisible,_tmpVideoResolutionSettingVisible,_tmpVideoQualitySettingVisible,_tmpVoiceWakeSettingVisible,_tmpAppActiveSupported,_tmpVoiceActionSupported,_tmpVideoDurationSettingVisible,_tmpUpdatedAt);
          } else {
            // No stored row for this address; the caller receives null instead of an exception.
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor and returns the query object to its pool on every path, including
          // when no row was found.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Saves a configuration, creating a new row or overwriting the existing row that conflicts with
  // it. The whole entity is written, so fields left null in the entity clear the stored values.
  @Override
  public Object insertOrUpdate(final AiGlassesDeviceConfig config,
      final Continuation<? super Unit> $completion) {
    // The true flag runs this write within Room's transaction context; completion or any thrown
    // error reaches the caller through $completion.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The explicit transaction keeps the replace atomic: the delete of the conflicting row and
        // the insert of the new row commit together or not at all.
        __db.beginTransaction();
        try {
          // The adapter prepares or reuses its statement, fills it through bind with all 50
          // values, and executes the insert.
          __insertionAdapterOfAiGlassesDeviceConfig.insert(config);
          // Marked successful only after the insert returns. If bind or the insert throws, this is
          // skipped and the transaction rolls back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Commits or rolls back depending on the success mark, and always ends the transaction
          // before the coroutine resumes.
          __db.endTransaction();
        }
      }
    }, $completion);
  }
}
