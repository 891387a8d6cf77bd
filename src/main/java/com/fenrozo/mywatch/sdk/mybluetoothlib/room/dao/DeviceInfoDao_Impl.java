/*
 * Stores and reads one DeviceInfo row per MAC in table device_info, and exposes each operation as
 * a suspend call that returns Object in the Kotlin coroutine convention. Writes run through
 * adapterWrite, which wraps the action in a transaction. Reads run through CoroutinesRoom with a
 * cancellation signal and a pooled query that is released after its cursor closes. bindInfo fixes
 * the column order that both write adapters share, and getDeviceInfoByMac reads the same eleven
 * columns back by name.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib.room.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.DeviceInfo;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of DeviceInfoDao over table device_info (what Room 2.6.1 generates for it).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceInfoDao_Impl implements DeviceInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeviceInfo> __insertionAdapterOfDeviceInfo;

  private final EntityDeletionOrUpdateAdapter<DeviceInfo> __updateAdapterOfDeviceInfo;

  public DeviceInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceInfo = new EntityInsertionAdapter<DeviceInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that clashes on a unique or primary key replaces the old one
        // instead of failing, so insertOrUpdate serves both new and known devices. The
        // placeholders follow bindInfo's order.
        return "INSERT OR REPLACE INTO `device_info` (`mac_address`,`software_version`,`device_function`,`br_mac_address`,`br_device_name`,`battery_level`,`wan_switch_status`,`wan_connected_info`,`remove_sleep_switch`,`create_time`,`update_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DeviceInfo entity) {
        bindInfo(statement, entity);
      }
    };
    this.__updateAdapterOfDeviceInfo = new EntityDeletionOrUpdateAdapter<DeviceInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `device_info` SET `mac_address` = ?,`software_version` = ?,`device_function` = ?,`br_mac_address` = ?,`br_device_name` = ?,`battery_level` = ?,`wan_switch_status` = ?,`wan_connected_info` = ?,`remove_sleep_switch` = ?,`create_time` = ?,`update_time` = ? WHERE `mac_address` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DeviceInfo entity) {
        bindInfo(statement, entity);
        // Placeholder 12 is the WHERE key. It is the entity's own MAC, the same value as index 1,
        // so the row is found by its current MAC, and a MAC with no row changes nothing.
        statement.bindString(12, entity.getMacAddress());
      }
    };
  }

  private static void bindText(final SupportSQLiteStatement statement, final int index, final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  // Stores true as 1, false as 0 and null as SQL NULL. On reading, getDeviceInfoByMac treats any
  // non-zero integer as true.
  private static void bindFlag(final SupportSQLiteStatement statement, final int index, final Boolean value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindLong(index, value ? 1 : 0);
    }
  }

  // Binds indexes 1 to 11 in the column order of both adapter queries, so reordering lines here
  // without also changing the queries writes values into the wrong columns. Nullable text, battery
  // and flags bind SQL NULL for null, while MAC and the two times have no null check.
  private static void bindInfo(final SupportSQLiteStatement statement, final DeviceInfo entity) {
    statement.bindString(1, entity.getMacAddress());
    bindText(statement, 2, entity.getSoftwareVersion());
    bindText(statement, 3, entity.getDeviceFunction());
    bindText(statement, 4, entity.getBrMacAddress());
    bindText(statement, 5, entity.getBrDeviceName());
    if (entity.getBatteryLevel() == null) {
      statement.bindNull(6);
    } else {
      statement.bindLong(6, entity.getBatteryLevel());
    }
    bindFlag(statement, 7, entity.getWanSwitchStatus());
    bindText(statement, 8, entity.getWanConnectedInfo());
    bindFlag(statement, 9, entity.getRemoveSleepSwitch());
    statement.bindLong(10, entity.getCreateTime());
    statement.bindLong(11, entity.getUpdateTime());
  }

  // Runs action through CoroutinesRoom on its transaction path, inside an explicit transaction.
  // setTransactionSuccessful is reached only if action returns normally, so an exception rolls the
  // write back and then reaches the suspended caller.
  private Object adapterWrite(final Runnable action, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          action.run();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // A null mac skips binding, which fits the DELETE without a placeholder that deleteAll uses. The
  // affected-row count is discarded, so deleting an unknown MAC succeeds silently.
  private Object delete(final String _sql, final String mac, final Continuation<? super Unit> $completion) {
    return adapterWrite(() -> {
      final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      try {
        if (mac != null) {
          _stmt.bindString(1, mac);
        }
        _stmt.executeUpdateDelete();
      } finally {
        try {
          _stmt.close();
        } catch (IOException ignored) {
          // nothing more to release
        }
      }
    }, $completion);
  }

  // Binds one MAC and reads the first column of the first row, returning 0 if the cursor is empty.
  // The query runs outside a transaction and, through the signal, is cancelled together with the
  // calling coroutine.
  private Object count(final String _sql, final String mac, final Continuation<? super Integer> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, mac);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
          // Released in finally after the cursor closes, so the pooled query goes back to its pool
          // on failure too.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertOrUpdate(final DeviceInfo deviceInfo, final Continuation<? super Unit> $completion) {
    return adapterWrite(() -> __insertionAdapterOfDeviceInfo.insert(deviceInfo), $completion);
  }

  @Override
  public Object update(final DeviceInfo deviceInfo, final Continuation<? super Unit> $completion) {
    // Unlike insertOrUpdate, a MAC that has no row stays absent here.
    return adapterWrite(() -> __updateAdapterOfDeviceInfo.handle(deviceInfo), $completion);
  }

  @Override
  public Object getDeviceInfoByMac(final String macAddress, final Continuation<? super DeviceInfo> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM device_info WHERE mac_address = ?", 1);
    _statement.bindString(1, macAddress);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DeviceInfo>() {
      @Override
      public DeviceInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // No matching row gives null; if several rows match, only the first is read.
          if (!_cursor.moveToFirst()) {
            return null;
          }
          final int _battery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
          final int _wan = CursorUtil.getColumnIndexOrThrow(_cursor, "wan_switch_status");
          final int _sleep = CursorUtil.getColumnIndexOrThrow(_cursor, "remove_sleep_switch");
          // Arguments follow the table's column order. Nullable columns come back as null, and
          // each flag is true for any non-zero value, so a stored 1 gives true and 0 gives false.
          // getColumnIndexOrThrow throws if a column is missing from the result.
          return new DeviceInfo(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address")),
              text(_cursor, "software_version"), text(_cursor, "device_function"), text(_cursor, "br_mac_address"),
              text(_cursor, "br_device_name"), _cursor.isNull(_battery) ? null : _cursor.getInt(_battery),
              _cursor.isNull(_wan) ? null : _cursor.getInt(_wan) != 0, text(_cursor, "wan_connected_info"),
              _cursor.isNull(_sleep) ? null : _cursor.getInt(_sleep) != 0,
              _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "create_time")),
              _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "update_time")));
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  private static String text(final Cursor _cursor, final String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }

  @Override
  public Object deleteByMac(final String macAddress, final Continuation<? super Unit> $completion) {
    return delete("DELETE FROM device_info WHERE mac_address = ?", macAddress, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    // The null MAC makes delete skip binding, and every row of device_info is removed.
    return delete("DELETE FROM device_info", null, $completion);
  }

  @Override
  public Object existsByMac(final String macAddress, final Continuation<? super Integer> $completion) {
    // Resolves to the row count, so 0 means the MAC is absent.
    return count("SELECT COUNT(*) FROM device_info WHERE mac_address = ?", macAddress, $completion);
  }

  @Override
  public Object hasBasicInfoSynced(final String macAddress, final Continuation<? super Integer> $completion) {
    // Counts only rows whose device_function is non-NULL. A row saved with a null function, bound
    // as NULL at index 3, gives 0 here even though existsByMac gives 1.
    return count("SELECT COUNT(*) FROM device_info WHERE mac_address = ?  AND device_function IS NOT NULL", macAddress, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty, because bindInfo maps every field to a plain SQLite type without converters.
    return Collections.emptyList();
  }
}
