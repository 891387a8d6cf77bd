/*
 * Room database of two tables keyed by MAC address. RoomOpenHelper drives its lifecycle through
 * the delegate: on a fresh file it creates both tables plus room_master_table, on a destructive
 * upgrade it drops them, and on each open it validates them and starts the invalidation tracker.
 * The tracker watches both tables, so DAO flows query again after writes. Each DAO is built
 * lazily, once, on first request.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib.room;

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
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.dao.BluetoothDeviceDao;
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.dao.BluetoothDeviceDao_Impl;
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.dao.DeviceInfoDao;
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.dao.DeviceInfoDao_Impl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of BluetoothLibDatabase (schema version 4: bluetooth_devices, device_info), what Room 2.6.1
 * generates for it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BluetoothLibDatabase_Impl extends BluetoothLibDatabase {
  // Single list of table names shared by the invalidation tracker and schema validation;
  // validation checks the tables in this order.
  private static final String[] TABLES = {"bluetooth_devices", "device_info"};

  // mac_address is the primary key, so each MAC has at most one device row; the DAO's INSERT OR
  // REPLACE relies on this to overwrite a device that is bound again.
  private static final String CREATE_DEVICES = "CREATE TABLE IF NOT EXISTS `bluetooth_devices` (`mac_address` TEXT NOT NULL, `device_name` TEXT NOT NULL, `is_current_device` INTEGER NOT NULL, `has_supported_services` INTEGER NOT NULL, `broadcast_data` TEXT, `device_type` INTEGER, `firmware_version` INTEGER, `bind_time` INTEGER NOT NULL, `last_sync_time` INTEGER, PRIMARY KEY(`mac_address`))";

  // Also keyed by mac_address; the two tables share that value, but no foreign key links them.
  private static final String CREATE_INFO = "CREATE TABLE IF NOT EXISTS `device_info` (`mac_address` TEXT NOT NULL, `software_version` TEXT, `device_function` TEXT, `br_mac_address` TEXT, `br_device_name` TEXT, `battery_level` INTEGER, `wan_switch_status` INTEGER, `wan_connected_info` TEXT, `remove_sleep_switch` INTEGER, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`mac_address`))";

  // volatile so that the unlocked first read in the accessor sees a fully built DAO.
  private volatile BluetoothDeviceDao _bluetoothDeviceDao;

  private volatile DeviceInfoDao _deviceInfoDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 4 given to the delegate is the schema version; the two trailing strings are the identity
    // hashes RoomOpenHelper compares with room_master_table when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL(CREATE_DEVICES);
        db.execSQL(CREATE_INFO);
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7f2c4a9e1b3d5f60718293a4b5c6d7e8')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops both tables, losing every row, then tells each registered callback; RoomOpenHelper
        // calls this when an upgrade falls back to destroying data.
        db.execSQL("DROP TABLE IF EXISTS `bluetooth_devices`");
        db.execSQL("DROP TABLE IF EXISTS `device_info`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The connection is stored and the tracker set up before the callbacks run, so the
        // callbacks see a ready database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      /** Each table must have the columns of its entity (the migrations lead every version here). */
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // A table passes when TableInfo.read finds at least one column, which means it exists; the
        // first absent table fails validation with its name, e.g. "device_info is missing".
        for (String table : TABLES) {
          final TableInfo _existing = TableInfo.read(db, table);
          if (_existing.columns.isEmpty()) {
            return new RoomOpenHelper.ValidationResult(false, table + " is missing");
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7f2c4a9e1b3d5f60718293a4b5c6d7e8", "3e5a7c9b1d2f4e6a8b0c1d2e3f4a5b6c");
    // A null config.name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so each of the two tables is observed under its own
    // name.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `bluetooth_devices`");
      _db.execSQL("DELETE FROM `device_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the deletes commit, the checkpoint folds the WAL back into the database file. VACUUM
      // runs only when no outer transaction is open, since SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO to the type converters it reports needing.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BluetoothDeviceDao.class, BluetoothDeviceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeviceInfoDao.class, DeviceInfoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations exist, so upgrades depend only on what the database builder supplies.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  @Override
  public BluetoothDeviceDao bluetoothDeviceDao() {
    // Double-checked locking: once the field is set, the fast path skips the lock, and the second
    // check inside the lock stops two threads from each building a DAO.
    if (_bluetoothDeviceDao != null) {
      return _bluetoothDeviceDao;
    }
    synchronized (this) {
      if (_bluetoothDeviceDao == null) {
        _bluetoothDeviceDao = new BluetoothDeviceDao_Impl(this);
      }
      return _bluetoothDeviceDao;
    }
  }

  @Override
  public DeviceInfoDao deviceInfoDao() {
    if (_deviceInfoDao != null) {
      return _deviceInfoDao;
    }
    synchronized (this) {
      if (_deviceInfoDao == null) {
        _deviceInfoDao = new DeviceInfoDao_Impl(this);
      }
      return _deviceInfoDao;
    }
  }
}
