/*
 * Defines the on-disk SQLite schema of the app's Room database and hands out one DAO instance per
 * table family. Room opens the file through the helper built in createOpenHelper: on first
 * creation it runs createAllTables and records the identity hash, and on each open it checks that
 * hash and, after migrations, onValidateSchema compares every table against the expected column
 * and index layout. The same eleven table names are repeated in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so a schema change must be made
 * in all of them together. DAO getters build their implementations lazily, once per database
 * instance, under a lock on the database object.
 */
package com.fenrozo.smartwatch.app.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.fenrozo.smartwatch.app.db.dao.AIGlassesLanInfoDao;
import com.fenrozo.smartwatch.app.db.dao.AIGlassesLanInfoDao_Impl;
import com.fenrozo.smartwatch.app.db.dao.AIGlassesWanWifiListInfoDao;
import com.fenrozo.smartwatch.app.db.dao.AIGlassesWanWifiListInfoDao_Impl;
import com.fenrozo.smartwatch.app.db.dao.AiGlassesDeviceConfigDao;
import com.fenrozo.smartwatch.app.db.dao.AiGlassesDeviceConfigDao_Impl;
import com.fenrozo.smartwatch.app.db.dao.AiVoiceChatMessageDao;
import com.fenrozo.smartwatch.app.db.dao.AiVoiceChatMessageDao_Impl;
import com.fenrozo.smartwatch.app.db.dao.ClassicBluetoothBindInfoDao;
import com.fenrozo.smartwatch.app.db.dao.ClassicBluetoothBindInfoDao_Impl;
import com.fenrozo.smartwatch.app.db.dao.DeviceProductInfoDao;
import com.fenrozo.smartwatch.app.db.dao.DeviceProductInfoDao_Impl;
import com.fenrozo.smartwatch.app.db.dao.DeviceStatusDao;
import com.fenrozo.smartwatch.app.db.dao.DeviceStatusDao_Impl;
import com.fenrozo.smartwatch.app.db.dao.DialogTranslationDao;
import com.fenrozo.smartwatch.app.db.dao.DialogTranslationDao_Impl;
import com.fenrozo.smartwatch.app.db.dao.NetworkConnectionInfoDao;
import com.fenrozo.smartwatch.app.db.dao.NetworkConnectionInfoDao_Impl;
import com.fenrozo.smartwatch.app.db.dao.PhonePositionDao;
import com.fenrozo.smartwatch.app.db.dao.PhonePositionDao_Impl;
import com.fenrozo.smartwatch.app.db.dao.UserAccountDao;
import com.fenrozo.smartwatch.app.db.dao.UserAccountDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete AppDatabase whose abstract DAO accessors and schema hooks are filled in here; the DAO
 * fields below start null and are only assigned inside the synchronized blocks of their getters,
 * so they need no constructor work.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO for the PhonePosition table, filled by gpsDao; volatile so a thread that sees it
  // non-null outside the lock also sees a fully constructed object.
  private volatile PhonePositionDao phonePositionDao;

  // Cache for aiGlassesLanInfoDao(); stays null until that getter is first called, then holds the
  // same instance for the life of this database object.
  private volatile AIGlassesLanInfoDao aiGlassesLanInfoDao;

  // Cache for aiGlassesWanWifiListInfoDao(), written once under the database lock and read without
  // the lock afterwards.
  private volatile AIGlassesWanWifiListInfoDao aiGlassesWanWifiListInfoDao;

  // Cache for userAccountDao(); volatile for the same double-checked read as the other DAO fields.
  private volatile UserAccountDao userAccountDao;

  // Cache for classicBluetoothBindInfoDao(), created on first request rather than when the
  // database opens.
  private volatile ClassicBluetoothBindInfoDao classicBluetoothBindInfoDao;

  // Cache for networkConnectionInfoDao(), assigned once and then returned on every later call.
  private volatile NetworkConnectionInfoDao networkConnectionInfoDao;

  // Cache for deviceStatusDao(); the instance is tied to this database object through the
  // constructor argument.
  private volatile DeviceStatusDao deviceStatusDao;

  // Cache for aiGlassesDeviceConfigDao(), lazily set inside synchronized(this).
  private volatile AiGlassesDeviceConfigDao aiGlassesDeviceConfigDao;

  // Cache for aiVoiceChatMessageDao(), filled on first use and never reset by this class.
  private volatile AiVoiceChatMessageDao aiVoiceChatMessageDao;

  // Cache for deviceProductInfoDao(), written once under the lock.
  private volatile DeviceProductInfoDao deviceProductInfoDao;

  // Cache for dialogTranslationDao(); like the other ten fields it is not cleared when tables are
  // cleared or dropped, because the DAO holds no row data itself.
  private volatile DialogTranslationDao dialogTranslationDao;

  // Builds the SupportSQLiteOpenHelper that Room uses to reach the file: a RoomOpenHelper wraps
  // the schema delegate below and becomes the open callback, and the factory from the
  // configuration turns it into the real helper. Nothing is opened here; the delegate methods run
  // later when a readable or writable database is first requested.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The number given to the Delegate is the schema version; RoomOpenHelper compares it with the
    // version stored in the file and, when they differ, looks for migrations in the configuration
    // before calling onValidateSchema. Raising it without a matching migration path makes the open
    // fail unless destructive fallback is allowed, in which case dropAllTables and createAllTables
    // run instead.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(37) {
      // Runs only for a brand-new database file (or after a destructive drop); the IF NOT EXISTS
      // clauses let it run over a partly created file without failing. Each statement here must
      // match the expectations in onValidateSchema column for column, including NOT NULL and
      // primary-key position.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite never reuse an id of a deleted row, so ids keep rising even
        // after rows are removed; latitude and longitude are stored as REAL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `PhonePosition` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `uniqueMarker` TEXT NOT NULL)");
        // The unique index means two rows with the same uniqueMarker cannot coexist; an insert
        // with a duplicate marker fails or replaces according to the conflict strategy of the DAO
        // method that writes it.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_PhonePosition_uniqueMarker` ON `PhonePosition` (`uniqueMarker`)");
        // One row per device keyed by a unique macAddress (next statement); createTime and
        // updateTime are INTEGER and NOT NULL, so writers must always supply both.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_glasses_lan_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `macAddress` TEXT NOT NULL, `ssid` TEXT NOT NULL, `password` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL)");
        // Unique macAddress index: a second insert for the same address conflicts instead of
        // adding a row.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ai_glasses_lan_info_macAddress` ON `ai_glasses_lan_info` (`macAddress`)");
        // lastConnectedSsid is the only column here without NOT NULL, which is why its expected
        // Column in onValidateSchema has notNull set to false; wifiListJson holds a list as one
        // TEXT value next to its wifiCount.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_glasses_wan_wifi_list_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `macAddress` TEXT NOT NULL, `wifiListJson` TEXT NOT NULL, `wifiCount` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `lastConnectedSsid` TEXT)");
        // Enforces at most one wifi-list row per macAddress.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ai_glasses_wan_wifi_list_info_macAddress` ON `ai_glasses_wan_wifi_list_info` (`macAddress`)");
        // Twenty-one columns; email is the only TEXT column that must be non-null, while numeric
        // settings such as height, targetSteps and the unit fields are NOT NULL integers, and
        // isLoggedIn is stored as an INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_account` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `email` TEXT NOT NULL, `userId` TEXT, `token` TEXT, `mobile` TEXT, `avatar` TEXT, `nickname` TEXT, `gender` TEXT, `birthday` TEXT, `height` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `targetSteps` INTEGER NOT NULL, `targetSleep` INTEGER NOT NULL, `sitRemind` INTEGER NOT NULL, `distanceUnit` INTEGER NOT NULL, `weightUnit` INTEGER NOT NULL, `heightUnit` INTEGER NOT NULL, `deviceId` TEXT, `isLoggedIn` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)");
        // Unique email index, so accounts are distinguished by email and a duplicate email cannot
        // be inserted as a new row.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_user_account_email` ON `user_account` (`email`)");
        // All seven columns are NOT NULL, including deviceName and remark, so writers must pass
        // non-null strings even when nothing is known.
        db.execSQL("CREATE TABLE IF NOT EXISTS `classic_bluetooth_bind_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `macAddress` TEXT NOT NULL, `bindStatus` INTEGER NOT NULL, `bindTime` INTEGER NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `deviceName` TEXT NOT NULL, `remark` TEXT NOT NULL)");
        // Only one bind record may exist per macAddress.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_classic_bluetooth_bind_info_macAddress` ON `classic_bluetooth_bind_info` (`macAddress`)");
        // Same shape as ai_glasses_lan_info but with networkName and networkPassword columns; all
        // NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `network_connection_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `macAddress` TEXT NOT NULL, `networkName` TEXT NOT NULL, `networkPassword` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL)");
        // Unique per macAddress, so updating a device's network details must replace or update the
        // existing row rather than insert another.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_network_connection_info_macAddress` ON `network_connection_info` (`macAddress`)");
        // Keyed directly by mac_address as a TEXT primary key rather than an autoincrement id, so
        // the table holds at most one row per address; every other column is nullable, allowing
        // partial status records.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device_status` (`mac_address` TEXT NOT NULL, `wifi_enabled` INTEGER, `sleep_enabled` INTEGER, `voice_wake_enabled` INTEGER, `ai_voice_tone` TEXT, `other_volume` INTEGER, `ai_voice_volume` INTEGER, `ai_voice_language` TEXT, `ai_voice_tone_server_code` TEXT, PRIMARY KEY(`mac_address`))");
        // Fifty columns keyed by mac_address; apart from the key only updated_at is NOT NULL, so
        // any capability or setting can be stored as unknown. Several values such as
        // recording_durations_json and touch_mapping_json are kept as TEXT blobs.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_glasses_device_config` (`mac_address` TEXT NOT NULL, `video_duration` INTEGER, `storage_used` INTEGER, `storage_total` INTEGER, `storage_usage_rate` INTEGER, `resolution_width` INTEGER, `resolution_height` INTEGER, `quality` INTEGER, `long_press_3s_ui_visible` INTEGER, `use_bluetooth_for_transfer` INTEGER, `voice_link_priority_setting_visible` INTEGER, `photo_post_processing_supported` INTEGER, `photo_post_processing_mode` INTEGER, `photo_post_processing_target_pixels` INTEGER, `wear_detection_supported` INTEGER, `general_params_supported` INTEGER, `media_capture_supported` INTEGER, `default_brightness_pct` INTEGER, `default_saturation_pct` INTEGER, `live_codec` INTEGER, `ota_xfer` INTEGER, `live_cap` INTEGER, `live_trans` INTEGER, `live_proto_ver` INTEGER, `default_sharpness_pct` INTEGER, `default_contrast_pct` INTEGER, `skin_id` INTEGER, `capability_mask0` INTEGER, `recording_params_supported` INTEGER, `recording_durations_json` TEXT, `default_recording_duration` INTEGER, `recording_resolutions_json` TEXT, `default_target_width` INTEGER, `default_target_height` INTEGER, `touch_mapping_supported` INTEGER, `touch_mapping_json` TEXT, `home_features_supported` INTEGER, `home_features_json` TEXT, `home_features_firmware_version` TEXT, `home_features_hf_ver` INTEGER, `simultaneous_translation_hands_free` INTEGER, `voice_tone_pure_local` INTEGER, `glasses_wifi_setting_visible` INTEGER, `video_resolution_setting_visible` INTEGER, `video_quality_setting_visible` INTEGER, `voice_wake_setting_visible` INTEGER, `app_active_supported` INTEGER, `voice_action_supported` INTEGER, `video_duration_setting_visible` INTEGER, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`mac_address`))");
        // Many messages per device: the key is an autoincrement id, and mac_address is an ordinary
        // NOT NULL column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_voice_chat_message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mac_address` TEXT NOT NULL, `role` INTEGER NOT NULL, `type` INTEGER NOT NULL, `content` TEXT NOT NULL, `created_at` INTEGER NOT NULL)");
        // Non-unique composite index on (mac_address, created_at), which lets SQLite serve queries
        // that filter by address and range over or sort by created_at without a full scan;
        // duplicates are allowed.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ai_voice_chat_message_mac_address_created_at` ON `ai_voice_chat_message` (`mac_address`, `created_at`)");
        // One cached product row per mac_address; fetched_at is the only required value besides
        // the key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device_product_info` (`mac_address` TEXT NOT NULL, `customer_code` TEXT, `customer_model` TEXT, `image_url` TEXT, `query_version` TEXT, `fetched_at` INTEGER NOT NULL, PRIMARY KEY(`mac_address`))");
        // Stands alone with no device column; is_left is an INTEGER NOT NULL flag and created_at
        // is required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dialog_translation_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `original_text` TEXT NOT NULL, `translated_text` TEXT NOT NULL, `is_left` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)");
        // Bookkeeping table that RoomOpenHelper reads on later opens to find the stored identity
        // hash.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps exactly one row; the hash written here must
        // equal the first hash string passed to RoomOpenHelper below, or the next open reports a
        // schema mismatch.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fd7c0bdf68c2fbdbccf2c4dd07df7b82')");
      }

      // Called by RoomOpenHelper for destructive migrations; it removes all eleven entity tables,
      // after which createAllTables rebuilds them empty.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The validation code declares no foreign keys for any table, so the drop order does not
        // matter for constraints.
        db.execSQL("DROP TABLE IF EXISTS `PhonePosition`");
        db.execSQL("DROP TABLE IF EXISTS `ai_glasses_lan_info`");
        db.execSQL("DROP TABLE IF EXISTS `ai_glasses_wan_wifi_list_info`");
        db.execSQL("DROP TABLE IF EXISTS `user_account`");
        db.execSQL("DROP TABLE IF EXISTS `classic_bluetooth_bind_info`");
        db.execSQL("DROP TABLE IF EXISTS `network_connection_info`");
        db.execSQL("DROP TABLE IF EXISTS `device_status`");
        db.execSQL("DROP TABLE IF EXISTS `ai_glasses_device_config`");
        db.execSQL("DROP TABLE IF EXISTS `ai_voice_chat_message`");
        db.execSQL("DROP TABLE IF EXISTS `device_product_info`");
        db.execSQL("DROP TABLE IF EXISTS `dialog_translation_record`");
        // Reads mCallbacks into a local once so the null check and the loop see the same list;
        // callbacks learn that all data was just discarded.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a fresh file; only forwards to registered callbacks, which
      // can seed initial rows.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // mCallbacks may be null when no callback was added to the builder, hence the guard before
        // iterating.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every successful open, after any creation, migration and validation, so code in
      // callbacks can rely on a fully valid schema.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open connection so RoomDatabase methods such as beginTransaction work on this
        // handle.
        mDatabase = db;
        // The invalidation tracker is set up before user callbacks run, so observers and writes
        // made inside onOpen callbacks are tracked.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Callbacks receive the same handle that was stored in mDatabase above.
            _callback.onOpen(db);
          }
        }
      }

      // Runs before any migration step; DBUtil.dropFtsSyncTriggers removes full-text sync triggers
      // from the file so migrations can alter tables without those triggers firing.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Called after migrations complete; this schema needs no extra step at that point.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Compares the live schema with the expected one table by table and returns at the first
      // mismatch, so a failure message names only one table even if several differ. RoomOpenHelper
      // turns a false result into an exception that aborts the open; returning true lets onOpen
      // proceed.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Map capacity equals the column count of the table (4 here). Column arguments are name,
        // declared type, notNull, position in the primary key (1 for the first key column, 0 when
        // not part of it), default value, and where the expectation came from.
        final HashMap<String, TableInfo.Column> _columnsPhonePosition = new HashMap<String, TableInfo.Column>(4);
        // id is NOT NULL and primary-key position 1, matching INTEGER PRIMARY KEY AUTOINCREMENT
        // NOT NULL in createAllTables.
        _columnsPhonePosition.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonePosition.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonePosition.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhonePosition.put("uniqueMarker", new TableInfo.Column("uniqueMarker", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No table in this schema declares foreign keys, so every expected foreign-key set is
        // empty and any foreign key found in the file fails validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhonePosition = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhonePosition = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag, column list and sort orders; the name must match
        // the CREATE UNIQUE INDEX statement exactly, because the index is compared by name as well
        // as content.
        _indicesPhonePosition.add(new TableInfo.Index("index_PhonePosition_uniqueMarker", true, Arrays.asList("uniqueMarker"), Arrays.asList("ASC")));
        final TableInfo _infoPhonePosition = new TableInfo("PhonePosition", _columnsPhonePosition, _foreignKeysPhonePosition, _indicesPhonePosition);
        // TableInfo.read inspects the actual table in the open file, reading its columns, foreign
        // keys and indices for comparison.
        final TableInfo _existingPhonePosition = TableInfo.read(db, "PhonePosition");
        // TableInfo.equals compares table name, columns, foreign keys and indices; a missing
        // column, a changed NOT NULL, or a renamed index all count as a mismatch.
        if (!_infoPhonePosition.equals(_existingPhonePosition)) {
          // Message carries table name and entity class plus both layouts, which is what appears
          // in the exception when a migration leaves the table in a different shape.
          return new RoomOpenHelper.ValidationResult(false, "PhonePosition(com.fenrozo.smartwatch.app.db.entity.PhonePosition).\n"
                  + " Expected:\n" + _infoPhonePosition + "\n"
                  + " Found:\n" + _existingPhonePosition);
        }
        // ai_glasses_lan_info expects six columns, all NOT NULL, and one unique index on
        // macAddress.
        final HashMap<String, TableInfo.Column> _columnsAiGlassesLanInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsAiGlassesLanInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesLanInfo.put("macAddress", new TableInfo.Column("macAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesLanInfo.put("ssid", new TableInfo.Column("ssid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesLanInfo.put("password", new TableInfo.Column("password", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesLanInfo.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesLanInfo.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAiGlassesLanInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAiGlassesLanInfo = new HashSet<TableInfo.Index>(1);
        // Unique flag true, matching CREATE UNIQUE INDEX; if a migration created this index
        // without UNIQUE, validation would fail here.
        _indicesAiGlassesLanInfo.add(new TableInfo.Index("index_ai_glasses_lan_info_macAddress", true, Arrays.asList("macAddress"), Arrays.asList("ASC")));
        final TableInfo _infoAiGlassesLanInfo = new TableInfo("ai_glasses_lan_info", _columnsAiGlassesLanInfo, _foreignKeysAiGlassesLanInfo, _indicesAiGlassesLanInfo);
        final TableInfo _existingAiGlassesLanInfo = TableInfo.read(db, "ai_glasses_lan_info");
        if (!_infoAiGlassesLanInfo.equals(_existingAiGlassesLanInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ai_glasses_lan_info(com.fenrozo.smartwatch.app.db.entity.AIGlassesLanInfo).\n"
                  + " Expected:\n" + _infoAiGlassesLanInfo + "\n"
                  + " Found:\n" + _existingAiGlassesLanInfo);
        }
        // ai_glasses_wan_wifi_list_info expects seven columns.
        final HashMap<String, TableInfo.Column> _columnsAiGlassesWanWifiListInfo = new HashMap<String, TableInfo.Column>(7);
        _columnsAiGlassesWanWifiListInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesWanWifiListInfo.put("macAddress", new TableInfo.Column("macAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesWanWifiListInfo.put("wifiListJson", new TableInfo.Column("wifiListJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesWanWifiListInfo.put("wifiCount", new TableInfo.Column("wifiCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesWanWifiListInfo.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesWanWifiListInfo.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull false mirrors the nullable lastConnectedSsid column; a migration that added it
        // as NOT NULL would not pass.
        _columnsAiGlassesWanWifiListInfo.put("lastConnectedSsid", new TableInfo.Column("lastConnectedSsid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAiGlassesWanWifiListInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAiGlassesWanWifiListInfo = new HashSet<TableInfo.Index>(1);
        _indicesAiGlassesWanWifiListInfo.add(new TableInfo.Index("index_ai_glasses_wan_wifi_list_info_macAddress", true, Arrays.asList("macAddress"), Arrays.asList("ASC")));
        final TableInfo _infoAiGlassesWanWifiListInfo = new TableInfo("ai_glasses_wan_wifi_list_info", _columnsAiGlassesWanWifiListInfo, _foreignKeysAiGlassesWanWifiListInfo, _indicesAiGlassesWanWifiListInfo);
        final TableInfo _existingAiGlassesWanWifiListInfo = TableInfo.read(db, "ai_glasses_wan_wifi_list_info");
        if (!_infoAiGlassesWanWifiListInfo.equals(_existingAiGlassesWanWifiListInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ai_glasses_wan_wifi_list_info(com.fenrozo.smartwatch.app.db.entity.AIGlassesWanWifiListInfo).\n"
                  + " Expected:\n" + _infoAiGlassesWanWifiListInfo + "\n"
                  + " Found:\n" + _existingAiGlassesWanWifiListInfo);
        }
        // user_account: capacity 21 for its 21 columns, with eight nullable TEXT fields (userId
        // through birthday, plus deviceId).
        final HashMap<String, TableInfo.Column> _columnsUserAccount = new HashMap<String, TableInfo.Column>(21);
        _columnsUserAccount.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("targetSteps", new TableInfo.Column("targetSteps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("targetSleep", new TableInfo.Column("targetSleep", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("sitRemind", new TableInfo.Column("sitRemind", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("distanceUnit", new TableInfo.Column("distanceUnit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("weightUnit", new TableInfo.Column("weightUnit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("heightUnit", new TableInfo.Column("heightUnit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("isLoggedIn", new TableInfo.Column("isLoggedIn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserAccount.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserAccount = new HashSet<TableInfo.Index>(1);
        // The unique email index is the only index expected on user_account.
        _indicesUserAccount.add(new TableInfo.Index("index_user_account_email", true, Arrays.asList("email"), Arrays.asList("ASC")));
        final TableInfo _infoUserAccount = new TableInfo("user_account", _columnsUserAccount, _foreignKeysUserAccount, _indicesUserAccount);
        final TableInfo _existingUserAccount = TableInfo.read(db, "user_account");
        if (!_infoUserAccount.equals(_existingUserAccount)) {
          return new RoomOpenHelper.ValidationResult(false, "user_account(com.fenrozo.smartwatch.app.db.entity.UserAccount).\n"
                  + " Expected:\n" + _infoUserAccount + "\n"
                  + " Found:\n" + _existingUserAccount);
        }
        // classic_bluetooth_bind_info: seven columns, every one NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsClassicBluetoothBindInfo = new HashMap<String, TableInfo.Column>(7);
        _columnsClassicBluetoothBindInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassicBluetoothBindInfo.put("macAddress", new TableInfo.Column("macAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassicBluetoothBindInfo.put("bindStatus", new TableInfo.Column("bindStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassicBluetoothBindInfo.put("bindTime", new TableInfo.Column("bindTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassicBluetoothBindInfo.put("lastUpdateTime", new TableInfo.Column("lastUpdateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassicBluetoothBindInfo.put("deviceName", new TableInfo.Column("deviceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassicBluetoothBindInfo.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClassicBluetoothBindInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClassicBluetoothBindInfo = new HashSet<TableInfo.Index>(1);
        _indicesClassicBluetoothBindInfo.add(new TableInfo.Index("index_classic_bluetooth_bind_info_macAddress", true, Arrays.asList("macAddress"), Arrays.asList("ASC")));
        final TableInfo _infoClassicBluetoothBindInfo = new TableInfo("classic_bluetooth_bind_info", _columnsClassicBluetoothBindInfo, _foreignKeysClassicBluetoothBindInfo, _indicesClassicBluetoothBindInfo);
        final TableInfo _existingClassicBluetoothBindInfo = TableInfo.read(db, "classic_bluetooth_bind_info");
        if (!_infoClassicBluetoothBindInfo.equals(_existingClassicBluetoothBindInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "classic_bluetooth_bind_info(com.fenrozo.smartwatch.app.db.entity.ClassicBluetoothBindInfo).\n"
                  + " Expected:\n" + _infoClassicBluetoothBindInfo + "\n"
                  + " Found:\n" + _existingClassicBluetoothBindInfo);
        }
        // network_connection_info: six NOT NULL columns and a unique macAddress index.
        final HashMap<String, TableInfo.Column> _columnsNetworkConnectionInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsNetworkConnectionInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkConnectionInfo.put("macAddress", new TableInfo.Column("macAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkConnectionInfo.put("networkName", new TableInfo.Column("networkName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkConnectionInfo.put("networkPassword", new TableInfo.Column("networkPassword", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkConnectionInfo.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetworkConnectionInfo.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNetworkConnectionInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNetworkConnectionInfo = new HashSet<TableInfo.Index>(1);
        _indicesNetworkConnectionInfo.add(new TableInfo.Index("index_network_connection_info_macAddress", true, Arrays.asList("macAddress"), Arrays.asList("ASC")));
        final TableInfo _infoNetworkConnectionInfo = new TableInfo("network_connection_info", _columnsNetworkConnectionInfo, _foreignKeysNetworkConnectionInfo, _indicesNetworkConnectionInfo);
        final TableInfo _existingNetworkConnectionInfo = TableInfo.read(db, "network_connection_info");
        if (!_infoNetworkConnectionInfo.equals(_existingNetworkConnectionInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "network_connection_info(com.fenrozo.smartwatch.app.db.entity.NetworkConnectionInfo).\n"
                  + " Expected:\n" + _infoNetworkConnectionInfo + "\n"
                  + " Found:\n" + _existingNetworkConnectionInfo);
        }
        // device_status: nine columns, of which only the key is required.
        final HashMap<String, TableInfo.Column> _columnsDeviceStatus = new HashMap<String, TableInfo.Column>(9);
        // mac_address is NOT NULL with primary-key position 1, matching PRIMARY KEY(`mac_address`)
        // declared at the end of the CREATE statement.
        _columnsDeviceStatus.put("mac_address", new TableInfo.Column("mac_address", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceStatus.put("wifi_enabled", new TableInfo.Column("wifi_enabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceStatus.put("sleep_enabled", new TableInfo.Column("sleep_enabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceStatus.put("voice_wake_enabled", new TableInfo.Column("voice_wake_enabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceStatus.put("ai_voice_tone", new TableInfo.Column("ai_voice_tone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceStatus.put("other_volume", new TableInfo.Column("other_volume", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceStatus.put("ai_voice_volume", new TableInfo.Column("ai_voice_volume", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceStatus.put("ai_voice_language", new TableInfo.Column("ai_voice_language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceStatus.put("ai_voice_tone_server_code", new TableInfo.Column("ai_voice_tone_server_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceStatus = new HashSet<TableInfo.ForeignKey>(0);
        // Empty index set: device_status has no secondary index, since its key is the primary key
        // itself.
        final HashSet<TableInfo.Index> _indicesDeviceStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceStatus = new TableInfo("device_status", _columnsDeviceStatus, _foreignKeysDeviceStatus, _indicesDeviceStatus);
        final TableInfo _existingDeviceStatus = TableInfo.read(db, "device_status");
        if (!_infoDeviceStatus.equals(_existingDeviceStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "device_status(com.fenrozo.smartwatch.app.db.entity.DeviceStatus).\n"
                  + " Expected:\n" + _infoDeviceStatus + "\n"
                  + " Found:\n" + _existingDeviceStatus);
        }
        // ai_glasses_device_config: 50 columns, capacity 50; a change to any one of them,
        // including a type change from INTEGER to TEXT, fails validation for the whole table.
        final HashMap<String, TableInfo.Column> _columnsAiGlassesDeviceConfig = new HashMap<String, TableInfo.Column>(50);
        // The mac_address primary key is the only NOT NULL column besides updated_at.
        _columnsAiGlassesDeviceConfig.put("mac_address", new TableInfo.Column("mac_address", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("video_duration", new TableInfo.Column("video_duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("storage_used", new TableInfo.Column("storage_used", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("storage_total", new TableInfo.Column("storage_total", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("storage_usage_rate", new TableInfo.Column("storage_usage_rate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("resolution_width", new TableInfo.Column("resolution_width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("resolution_height", new TableInfo.Column("resolution_height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("quality", new TableInfo.Column("quality", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("long_press_3s_ui_visible", new TableInfo.Column("long_press_3s_ui_visible", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("use_bluetooth_for_transfer", new TableInfo.Column("use_bluetooth_for_transfer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("voice_link_priority_setting_visible", new TableInfo.Column("voice_link_priority_setting_visible", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("photo_post_processing_supported", new TableInfo.Column("photo_post_processing_supported", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("photo_post_processing_mode", new TableInfo.Column("photo_post_processing_mode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("photo_post_processing_target_pixels", new TableInfo.Column("photo_post_processing_target_pixels", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("wear_detection_supported", new TableInfo.Column("wear_detection_supported", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("general_params_supported", new TableInfo.Column("general_params_supported", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("media_capture_supported", new TableInfo.Column("media_capture_supported", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("default_brightness_pct", new TableInfo.Column("default_brightness_pct", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("default_saturation_pct", new TableInfo.Column("default_saturation_pct", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("live_codec", new TableInfo.Column("live_codec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("ota_xfer", new TableInfo.Column("ota_xfer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("live_cap", new TableInfo.Column("live_cap", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("live_trans", new TableInfo.Column("live_trans", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("live_proto_ver", new TableInfo.Column("live_proto_ver", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("default_sharpness_pct", new TableInfo.Column("default_sharpness_pct", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("default_contrast_pct", new TableInfo.Column("default_contrast_pct", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("skin_id", new TableInfo.Column("skin_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("capability_mask0", new TableInfo.Column("capability_mask0", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("recording_params_supported", new TableInfo.Column("recording_params_supported", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // JSON-bearing columns are declared TEXT and nullable, as in the CREATE statement.
        _columnsAiGlassesDeviceConfig.put("recording_durations_json", new TableInfo.Column("recording_durations_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("default_recording_duration", new TableInfo.Column("default_recording_duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("recording_resolutions_json", new TableInfo.Column("recording_resolutions_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("default_target_width", new TableInfo.Column("default_target_width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("default_target_height", new TableInfo.Column("default_target_height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("touch_mapping_supported", new TableInfo.Column("touch_mapping_supported", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("touch_mapping_json", new TableInfo.Column("touch_mapping_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("home_features_supported", new TableInfo.Column("home_features_supported", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("home_features_json", new TableInfo.Column("home_features_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("home_features_firmware_version", new TableInfo.Column("home_features_firmware_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("home_features_hf_ver", new TableInfo.Column("home_features_hf_ver", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("simultaneous_translation_hands_free", new TableInfo.Column("simultaneous_translation_hands_free", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("voice_tone_pure_local", new TableInfo.Column("voice_tone_pure_local", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("glasses_wifi_setting_visible", new TableInfo.Column("glasses_wifi_setting_visible", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("video_resolution_setting_visible", new TableInfo.Column("video_resolution_setting_visible", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("video_quality_setting_visible", new TableInfo.Column("video_quality_setting_visible", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("voice_wake_setting_visible", new TableInfo.Column("voice_wake_setting_visible", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("app_active_supported", new TableInfo.Column("app_active_supported", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("voice_action_supported", new TableInfo.Column("voice_action_supported", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiGlassesDeviceConfig.put("video_duration_setting_visible", new TableInfo.Column("video_duration_setting_visible", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // updated_at is the single required non-key column of this table; writers must always set
        // it.
        _columnsAiGlassesDeviceConfig.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAiGlassesDeviceConfig = new HashSet<TableInfo.ForeignKey>(0);
        // No secondary index is expected on ai_glasses_device_config.
        final HashSet<TableInfo.Index> _indicesAiGlassesDeviceConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAiGlassesDeviceConfig = new TableInfo("ai_glasses_device_config", _columnsAiGlassesDeviceConfig, _foreignKeysAiGlassesDeviceConfig, _indicesAiGlassesDeviceConfig);
        final TableInfo _existingAiGlassesDeviceConfig = TableInfo.read(db, "ai_glasses_device_config");
        if (!_infoAiGlassesDeviceConfig.equals(_existingAiGlassesDeviceConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "ai_glasses_device_config(com.fenrozo.smartwatch.app.db.entity.AiGlassesDeviceConfig).\n"
                  + " Expected:\n" + _infoAiGlassesDeviceConfig + "\n"
                  + " Found:\n" + _existingAiGlassesDeviceConfig);
        }
        // ai_voice_chat_message: six NOT NULL columns, autoincrement id as key.
        final HashMap<String, TableInfo.Column> _columnsAiVoiceChatMessage = new HashMap<String, TableInfo.Column>(6);
        _columnsAiVoiceChatMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVoiceChatMessage.put("mac_address", new TableInfo.Column("mac_address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVoiceChatMessage.put("role", new TableInfo.Column("role", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVoiceChatMessage.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVoiceChatMessage.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVoiceChatMessage.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAiVoiceChatMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAiVoiceChatMessage = new HashSet<TableInfo.Index>(1);
        // Unique flag false and two columns in order (mac_address then created_at), both
        // ascending; reversing the column order would be a different index and fail the
        // comparison.
        _indicesAiVoiceChatMessage.add(new TableInfo.Index("index_ai_voice_chat_message_mac_address_created_at", false, Arrays.asList("mac_address", "created_at"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoAiVoiceChatMessage = new TableInfo("ai_voice_chat_message", _columnsAiVoiceChatMessage, _foreignKeysAiVoiceChatMessage, _indicesAiVoiceChatMessage);
        final TableInfo _existingAiVoiceChatMessage = TableInfo.read(db, "ai_voice_chat_message");
        if (!_infoAiVoiceChatMessage.equals(_existingAiVoiceChatMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "ai_voice_chat_message(com.fenrozo.smartwatch.app.db.entity.AiVoiceChatMessage).\n"
                  + " Expected:\n" + _infoAiVoiceChatMessage + "\n"
                  + " Found:\n" + _existingAiVoiceChatMessage);
        }
        // device_product_info: keyed by mac_address; only fetched_at is required besides the key.
        final HashMap<String, TableInfo.Column> _columnsDeviceProductInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsDeviceProductInfo.put("mac_address", new TableInfo.Column("mac_address", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceProductInfo.put("customer_code", new TableInfo.Column("customer_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceProductInfo.put("customer_model", new TableInfo.Column("customer_model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceProductInfo.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceProductInfo.put("query_version", new TableInfo.Column("query_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceProductInfo.put("fetched_at", new TableInfo.Column("fetched_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceProductInfo = new HashSet<TableInfo.ForeignKey>(0);
        // No index beyond the primary key is expected.
        final HashSet<TableInfo.Index> _indicesDeviceProductInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceProductInfo = new TableInfo("device_product_info", _columnsDeviceProductInfo, _foreignKeysDeviceProductInfo, _indicesDeviceProductInfo);
        final TableInfo _existingDeviceProductInfo = TableInfo.read(db, "device_product_info");
        if (!_infoDeviceProductInfo.equals(_existingDeviceProductInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "device_product_info(com.fenrozo.smartwatch.app.db.entity.DeviceProductInfo).\n"
                  + " Expected:\n" + _infoDeviceProductInfo + "\n"
                  + " Found:\n" + _existingDeviceProductInfo);
        }
        // dialog_translation_record: five NOT NULL columns, no index.
        final HashMap<String, TableInfo.Column> _columnsDialogTranslationRecord = new HashMap<String, TableInfo.Column>(5);
        _columnsDialogTranslationRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogTranslationRecord.put("original_text", new TableInfo.Column("original_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogTranslationRecord.put("translated_text", new TableInfo.Column("translated_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogTranslationRecord.put("is_left", new TableInfo.Column("is_left", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogTranslationRecord.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDialogTranslationRecord = new HashSet<TableInfo.ForeignKey>(0);
        // Empty expected index set; any index added in the file would make validation fail.
        final HashSet<TableInfo.Index> _indicesDialogTranslationRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDialogTranslationRecord = new TableInfo("dialog_translation_record", _columnsDialogTranslationRecord, _foreignKeysDialogTranslationRecord, _indicesDialogTranslationRecord);
        final TableInfo _existingDialogTranslationRecord = TableInfo.read(db, "dialog_translation_record");
        if (!_infoDialogTranslationRecord.equals(_existingDialogTranslationRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "dialog_translation_record(com.fenrozo.smartwatch.app.db.entity.DialogTranslationRecord).\n"
                  + " Expected:\n" + _infoDialogTranslationRecord + "\n"
                  + " Found:\n" + _existingDialogTranslationRecord);
        }
        // Reached only when all eleven tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fd7c0bdf68c2fbdbccf2c4dd07df7b82", "4fdb4b6e9d31a44613009c1878adc093");
    // config.name becomes the file name; with a null name the support helper keeps the database in
    // memory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides the concrete SQLite binding; the RoomOpenHelper
    // above receives its create, upgrade and open events through the callback.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker watches the listed tables so observable queries re-run after writes; there are no
  // FTS shadow tables and no views, so both maps are empty.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Table names here must match the CREATE statements exactly; a table missing from this list
    // would not trigger invalidation of queries that read it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PhonePosition","ai_glasses_lan_info","ai_glasses_wan_wifi_list_info","user_account","classic_bluetooth_bind_info","network_connection_info","device_status","ai_glasses_device_config","ai_voice_chat_message","device_product_info","dialog_translation_record");
  }

  // Deletes all rows from every table while keeping the schema, then compacts the file.
  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, because the deletes, checkpoint and VACUUM block
    // on disk work.
    super.assertNotMainThread();
    // Opens or reuses the writable connection before the transaction begins.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes run in one transaction so either every table is emptied or none is.
      super.beginTransaction();
      // DELETE keeps the tables and indices; for AUTOINCREMENT tables SQLite also keeps the
      // sequence counters, so new ids continue after the highest id ever used.
      _db.execSQL("DELETE FROM `PhonePosition`");
      _db.execSQL("DELETE FROM `ai_glasses_lan_info`");
      _db.execSQL("DELETE FROM `ai_glasses_wan_wifi_list_info`");
      _db.execSQL("DELETE FROM `user_account`");
      _db.execSQL("DELETE FROM `classic_bluetooth_bind_info`");
      _db.execSQL("DELETE FROM `network_connection_info`");
      // device_status and the other mac-keyed tables have no autoincrement counter, so
      // re-inserting a previous address after clearing just works.
      _db.execSQL("DELETE FROM `device_status`");
      _db.execSQL("DELETE FROM `ai_glasses_device_config`");
      _db.execSQL("DELETE FROM `ai_voice_chat_message`");
      _db.execSQL("DELETE FROM `device_product_info`");
      _db.execSQL("DELETE FROM `dialog_translation_record`");
      // Without this mark, endTransaction rolls back and all rows remain.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws, so the transaction is never left open; an exception still
      // propagates after the finally block.
      super.endTransaction();
      // Forces a full WAL checkpoint so freed pages are written back to the main file before
      // VACUUM; the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction; if the caller had an outer transaction open,
      // endTransaction above only closed the nested one, so compaction is skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the file to release the space freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Tells RoomDatabase which type converter classes each DAO needs; at initialization Room checks
  // that every listed converter was supplied to the builder.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // One entry per DAO interface (eleven), each list taken from its implementation's static
    // getRequiredConverters.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PhonePositionDao.class, PhonePositionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AIGlassesLanInfoDao.class, AIGlassesLanInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AIGlassesWanWifiListInfoDao.class, AIGlassesWanWifiListInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserAccountDao.class, UserAccountDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ClassicBluetoothBindInfoDao.class, ClassicBluetoothBindInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NetworkConnectionInfoDao.class, NetworkConnectionInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeviceStatusDao.class, DeviceStatusDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AiGlassesDeviceConfigDao.class, AiGlassesDeviceConfigDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AiVoiceChatMessageDao.class, AiVoiceChatMessageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeviceProductInfoDao.class, DeviceProductInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DialogTranslationDao.class, DialogTranslationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are required, so the returned set is empty.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Supplies no automatic migrations; upgrades from an older version rely only on migrations
  // registered in the configuration, or on destructive fallback when it is enabled.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Returns the PhonePosition DAO, creating it at most once per database instance.
  @Override
  public PhonePositionDao gpsDao() {
    // Fast path without locking once the volatile field is set.
    if (phonePositionDao != null) {
      return phonePositionDao;
    } else {
      // Locks on the database object itself; all eleven DAO getters share this monitor, so
      // creating one DAO briefly blocks first-time creation of the others.
      synchronized(this) {
        // Second check inside the lock stops two threads that both saw null from each building an
        // instance.
        if(phonePositionDao == null) {
          phonePositionDao = new PhonePositionDao_Impl(this);
        }
        // Returning inside the lock returns the instance just set or one set by a thread that got
        // there first.
        return phonePositionDao;
      }
    }
  }

  // Same lazy pattern for the LAN info DAO; the implementation receives this database so its
  // queries run on the connection opened above.
  @Override
  public AIGlassesLanInfoDao aiGlassesLanInfoDao() {
    if (aiGlassesLanInfoDao != null) {
      return aiGlassesLanInfoDao;
    } else {
      synchronized(this) {
        if(aiGlassesLanInfoDao == null) {
          aiGlassesLanInfoDao = new AIGlassesLanInfoDao_Impl(this);
        }
        return aiGlassesLanInfoDao;
      }
    }
  }

  // Lazily builds the WAN wifi-list DAO once and then returns the cached object.
  @Override
  public AIGlassesWanWifiListInfoDao aiGlassesWanWifiListInfoDao() {
    if (aiGlassesWanWifiListInfoDao != null) {
      return aiGlassesWanWifiListInfoDao;
    } else {
      synchronized(this) {
        if(aiGlassesWanWifiListInfoDao == null) {
          aiGlassesWanWifiListInfoDao = new AIGlassesWanWifiListInfoDao_Impl(this);
        }
        return aiGlassesWanWifiListInfoDao;
      }
    }
  }

  // Lazily builds the user account DAO; repeated calls return the same instance.
  @Override
  public UserAccountDao userAccountDao() {
    if (userAccountDao != null) {
      return userAccountDao;
    } else {
      synchronized(this) {
        if(userAccountDao == null) {
          userAccountDao = new UserAccountDao_Impl(this);
        }
        return userAccountDao;
      }
    }
  }

  // Lazily builds the classic Bluetooth bind DAO under the shared lock.
  @Override
  public ClassicBluetoothBindInfoDao classicBluetoothBindInfoDao() {
    if (classicBluetoothBindInfoDao != null) {
      return classicBluetoothBindInfoDao;
    } else {
      synchronized(this) {
        if(classicBluetoothBindInfoDao == null) {
          classicBluetoothBindInfoDao = new ClassicBluetoothBindInfoDao_Impl(this);
        }
        return classicBluetoothBindInfoDao;
      }
    }
  }

  // Lazily builds the network connection DAO, checked once without and once with the lock.
  @Override
  public NetworkConnectionInfoDao networkConnectionInfoDao() {
    if (networkConnectionInfoDao != null) {
      return networkConnectionInfoDao;
    } else {
      synchronized(this) {
        if(networkConnectionInfoDao == null) {
          networkConnectionInfoDao = new NetworkConnectionInfoDao_Impl(this);
        }
        return networkConnectionInfoDao;
      }
    }
  }

  // Lazily builds the device status DAO for the mac-keyed device_status table.
  @Override
  public DeviceStatusDao deviceStatusDao() {
    if (deviceStatusDao != null) {
      return deviceStatusDao;
    } else {
      synchronized(this) {
        if(deviceStatusDao == null) {
          deviceStatusDao = new DeviceStatusDao_Impl(this);
        }
        return deviceStatusDao;
      }
    }
  }

  // Lazily builds the DAO for the 50-column ai_glasses_device_config table.
  @Override
  public AiGlassesDeviceConfigDao aiGlassesDeviceConfigDao() {
    if (aiGlassesDeviceConfigDao != null) {
      return aiGlassesDeviceConfigDao;
    } else {
      synchronized(this) {
        if(aiGlassesDeviceConfigDao == null) {
          aiGlassesDeviceConfigDao = new AiGlassesDeviceConfigDao_Impl(this);
        }
        return aiGlassesDeviceConfigDao;
      }
    }
  }

  // Lazily builds the chat message DAO whose table carries the composite mac_address and
  // created_at index.
  @Override
  public AiVoiceChatMessageDao aiVoiceChatMessageDao() {
    if (aiVoiceChatMessageDao != null) {
      return aiVoiceChatMessageDao;
    } else {
      synchronized(this) {
        if(aiVoiceChatMessageDao == null) {
          aiVoiceChatMessageDao = new AiVoiceChatMessageDao_Impl(this);
        }
        return aiVoiceChatMessageDao;
      }
    }
  }

  // Lazily builds the product info DAO for device_product_info.
  @Override
  public DeviceProductInfoDao deviceProductInfoDao() {
    if (deviceProductInfoDao != null) {
      return deviceProductInfoDao;
    } else {
      synchronized(this) {
        if(deviceProductInfoDao == null) {
          deviceProductInfoDao = new DeviceProductInfoDao_Impl(this);
        }
        return deviceProductInfoDao;
      }
    }
  }

  // Lazily builds the DAO for dialog_translation_record, the last of the eleven tables.
  @Override
  public DialogTranslationDao dialogTranslationDao() {
    if (dialogTranslationDao != null) {
      return dialogTranslationDao;
    } else {
      synchronized(this) {
        if(dialogTranslationDao == null) {
          dialogTranslationDao = new DialogTranslationDao_Impl(this);
        }
        return dialogTranslationDao;
      }
    }
  }
}
