/*
 * Maps BluetoothDevice entities to and from bluetooth_devices rows. Entity writes go through three
 * Room adapters that share bindDevice, and SQL writes go through write; both run inside a
 * transaction on Room's write path. One-shot reads go through queryList and queryOne, which bind
 * at most one argument and release the pooled statement after reading. The two flows keep their
 * statement across every re-query and release it only when their Callable is finalized. readAll
 * and readDevice turn each cursor row into an entity.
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
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.entity.BluetoothDevice;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room implementation of BluetoothDeviceDao over table bluetooth_devices (what Room 2.6.1 generates for it): suspend
 * methods run through CoroutinesRoom.execute, writes in a transaction; flows re-query when the table changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BluetoothDeviceDao_Impl implements BluetoothDeviceDao {
  // The table name that both flows register with the invalidation tracker.
  private static final String TABLE = "bluetooth_devices";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BluetoothDevice> __insertionAdapterOfBluetoothDevice;

  private final EntityDeletionOrUpdateAdapter<BluetoothDevice> __deletionAdapterOfBluetoothDevice;

  private final EntityDeletionOrUpdateAdapter<BluetoothDevice> __updateAdapterOfBluetoothDevice;

  public BluetoothDeviceDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE: a device whose MAC already exists replaces the old row whole, including
    // is_current_device and last_sync_time.
    this.__insertionAdapterOfBluetoothDevice = new EntityInsertionAdapter<BluetoothDevice>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `bluetooth_devices` (`mac_address`,`device_name`,`is_current_device`,`has_supported_services`,`broadcast_data`,`device_type`,`firmware_version`,`bind_time`,`last_sync_time`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final BluetoothDevice entity) {
        bindDevice(statement, entity);
      }
    };
    // Deletes by primary key only; the other fields of the passed entity play no part.
    this.__deletionAdapterOfBluetoothDevice = new EntityDeletionOrUpdateAdapter<BluetoothDevice>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `bluetooth_devices` WHERE `mac_address` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final BluetoothDevice entity) {
        statement.bindString(1, entity.getMacAddress());
      }
    };
    // UPDATE OR ABORT matched by the entity's MAC, so a device with no row changes nothing. The
    // MAC is both set and matched, so this adapter never changes the key itself.
    this.__updateAdapterOfBluetoothDevice = new EntityDeletionOrUpdateAdapter<BluetoothDevice>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `bluetooth_devices` SET `mac_address` = ?,`device_name` = ?,`is_current_device` = ?,`has_supported_services` = ?,`broadcast_data` = ?,`device_type` = ?,`firmware_version` = ?,`bind_time` = ?,`last_sync_time` = ? WHERE `mac_address` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final BluetoothDevice entity) {
        bindDevice(statement, entity);
        // Parameter 10 is the WHERE key; it comes after the nine SET values that bindDevice binds.
        statement.bindString(10, entity.getMacAddress());
      }
    };
  }

  // Binds parameters 1 to 9 in the column order of both the insert and the update SQL. Booleans
  // become 1 or 0, and null values bind SQL NULL, e.g. a device never synced stores NULL in
  // last_sync_time.
  private static void bindDevice(final SupportSQLiteStatement statement, final BluetoothDevice entity) {
    statement.bindString(1, entity.getMacAddress());
    statement.bindString(2, entity.getDeviceName());
    statement.bindLong(3, entity.isCurrentDevice() ? 1 : 0);
    statement.bindLong(4, entity.getHasSupportedServices() ? 1 : 0);
    if (entity.getBroadcastData() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getBroadcastData());
    }
    if (entity.getDeviceType() == null) {
      statement.bindNull(6);
    } else {
      statement.bindLong(6, entity.getDeviceType());
    }
    if (entity.getFirmwareVersion() == null) {
      statement.bindNull(7);
    } else {
      statement.bindLong(7, entity.getFirmwareVersion());
    }
    statement.bindLong(8, entity.getBindTime());
    if (entity.getLastSyncTime() == null) {
      statement.bindNull(9);
    } else {
      statement.bindLong(9, entity.getLastSyncTime());
    }
  }

  // getColumnIndexOrThrow throws if a column is absent, which cannot happen with the SELECT *
  // queries here. Any nonzero integer reads back as true, and nullable columns are checked with
  // isNull first, so NULL stays null instead of becoming a number.
  private static BluetoothDevice readDevice(final Cursor _cursor) {
    final int _mac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
    final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
    final int _current = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current_device");
    final int _supported = CursorUtil.getColumnIndexOrThrow(_cursor, "has_supported_services");
    final int _broadcast = CursorUtil.getColumnIndexOrThrow(_cursor, "broadcast_data");
    final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
    final int _firmware = CursorUtil.getColumnIndexOrThrow(_cursor, "firmware_version");
    final int _bind = CursorUtil.getColumnIndexOrThrow(_cursor, "bind_time");
    final int _sync = CursorUtil.getColumnIndexOrThrow(_cursor, "last_sync_time");
    return new BluetoothDevice(_cursor.getString(_mac), _cursor.getString(_name), _cursor.getInt(_current) != 0,
        _cursor.getInt(_supported) != 0, _cursor.isNull(_broadcast) ? null : _cursor.getString(_broadcast),
        _cursor.isNull(_type) ? null : _cursor.getInt(_type), _cursor.isNull(_firmware) ? null : _cursor.getInt(_firmware),
        _cursor.getLong(_bind), _cursor.isNull(_sync) ? null : _cursor.getLong(_sync));
  }

  /** Runs a query of this table and reads every row. */
  private List<BluetoothDevice> readAll(final RoomSQLiteQuery _statement, final boolean release) {
    // The cursor is closed on every path, even when reading a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<BluetoothDevice> _result = new ArrayList<BluetoothDevice>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readDevice(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      // One-shot queries release the pooled statement here. Flows pass false because their
      // Callable runs again on each table change and needs the statement until finalize.
      if (release) {
        _statement.release();
      }
    }
  }

  private Object queryList(final String _sql, final Long arg, final Continuation<? super List<BluetoothDevice>> $completion) {
    // The argument count is 0 or 1, and a non-null arg is bound to parameter 1, e.g.
    // getDevicesAfterTime(1000) binds 1000 to bind_time >= ?.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, arg == null ? 0 : 1);
    if (arg != null) {
      _statement.bindLong(1, arg);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag reads outside a transaction; the cancellation signal lets Room abort the
    // query if the coroutine is cancelled.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BluetoothDevice>>() {
      @Override
      public List<BluetoothDevice> call() throws Exception {
        return readAll(_statement, true);
      }
    }, $completion);
  }

  private Object queryOne(final String _sql, final String arg, final Continuation<? super BluetoothDevice> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, arg == null ? 0 : 1);
    if (arg != null) {
      _statement.bindString(1, arg);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<BluetoothDevice>() {
      @Override
      public BluetoothDevice call() throws Exception {
        final List<BluetoothDevice> _rows = readAll(_statement, true);
        // Returns the first row, or null when no row matched.
        return _rows.isEmpty() ? null : _rows.get(0);
      }
    }, $completion);
  }

  /** Runs one write statement in a transaction; args are bound in order (String or Long). */
  private Object write(final String _sql, final Object[] args, final Continuation<? super Unit> $completion) {
    // The statement is compiled before the transaction and closed after it ends; any arg that is
    // not a Long is cast to String, so an arg of another type would throw.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        for (int i = 0; i < args.length; i++) {
          // The long syncTime from updateLastSyncTime arrives boxed as a Long, so it binds as a
          // number.
          if (args[i] instanceof Long) {
            _stmt.bindLong(i + 1, (Long) args[i]);
          } else {
            _stmt.bindString(i + 1, (String) args[i]);
          }
        }
        __db.beginTransaction();
        try {
          // The affected-row count is discarded, so an update for a MAC with no row is a no-op.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          _stmt.close();
        }
      }
    }, $completion);
  }

  private Object adapterWrite(final Runnable action, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If the action throws, the transaction is never marked successful, so endTransaction
        // rolls it back.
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

  @Override
  public Object insert(final BluetoothDevice device, final Continuation<? super Unit> $completion) {
    return adapterWrite(() -> __insertionAdapterOfBluetoothDevice.insert(device), $completion);
  }

  @Override
  public Object update(final BluetoothDevice device, final Continuation<? super Unit> $completion) {
    // handle returns the number of rows changed, but that count is dropped, so a device that does
    // not exist raises no error.
    return adapterWrite(() -> __updateAdapterOfBluetoothDevice.handle(device), $completion);
  }

  @Override
  public Object delete(final BluetoothDevice device, final Continuation<? super Unit> $completion) {
    return adapterWrite(() -> __deletionAdapterOfBluetoothDevice.handle(device), $completion);
  }

  @Override
  public Object getDeviceByMac(final String macAddress, final Continuation<? super BluetoothDevice> $completion) {
    // The MAC is the primary key, so at most one row matches.
    return queryOne("SELECT * FROM bluetooth_devices WHERE mac_address = ?", macAddress, $completion);
  }

  @Override
  public Flow<List<BluetoothDevice>> getAllDevices() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bluetooth_devices", 0);
    // createFlow runs the Callable once when collected, and again whenever the invalidation
    // tracker reports a write to bluetooth_devices, so each emission is a fresh full list.
    return CoroutinesRoom.createFlow(__db, false, new String[] {TABLE}, new Callable<List<BluetoothDevice>>() {
      @Override
      public List<BluetoothDevice> call() throws Exception {
        return readAll(_statement, false);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getCurrentDevice(final Continuation<? super BluetoothDevice> $completion) {
    // updateCurrentDevice does not clear the other flags, so more than one row can be current
    // unless clearCurrentDevice ran first. With no ORDER BY, LIMIT 1 then returns whichever
    // matching row SQLite yields.
    return queryOne("SELECT * FROM bluetooth_devices WHERE is_current_device = 1 LIMIT 1", null, $completion);
  }

  @Override
  public Flow<BluetoothDevice> getCurrentDeviceFlow() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bluetooth_devices WHERE is_current_device = 1 LIMIT 1", 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {TABLE}, new Callable<BluetoothDevice>() {
      @Override
      public BluetoothDevice call() throws Exception {
        final List<BluetoothDevice> _rows = readAll(_statement, false);
        // Emits null while no row is flagged current, e.g. after clearCurrentDevice.
        return _rows.isEmpty() ? null : _rows.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object updateLastSyncTime(final String macAddress, final long syncTime, final Continuation<? super Unit> $completion) {
    return write("UPDATE bluetooth_devices SET last_sync_time = ? WHERE mac_address = ?", new Object[] {syncTime, macAddress}, $completion);
  }

  @Override
  public Object updateServiceSupported(final String macAddress, final Continuation<? super Unit> $completion) {
    return write("UPDATE bluetooth_devices SET has_supported_services = 1 WHERE mac_address = ?", new Object[] {macAddress}, $completion);
  }

  @Override
  public Object resetServiceSupported(final String macAddress, final Continuation<? super Unit> $completion) {
    return write("UPDATE bluetooth_devices SET has_supported_services = 0 WHERE mac_address = ?", new Object[] {macAddress}, $completion);
  }

  @Override
  public Object clearCurrentDevice(final Continuation<? super Unit> $completion) {
    // With no WHERE clause, this resets every row. It and updateCurrentDevice are separate
    // transactions, so a flow may see the state between them with no current device.
    return write("UPDATE bluetooth_devices SET is_current_device = 0", new Object[0], $completion);
  }

  @Override
  public Object updateCurrentDevice(final String macAddress, final Continuation<? super Unit> $completion) {
    return write("UPDATE bluetooth_devices SET is_current_device = 1 WHERE mac_address = ?", new Object[] {macAddress}, $completion);
  }

  @Override
  public Object getLastConnectedDevice(final Continuation<? super BluetoothDevice> $completion) {
    // rowid normally grows with each insert, so this returns the most recently inserted row.
    // INSERT OR REPLACE inserts the row anew, so binding a known device again moves it last, while
    // UPDATE statements keep its rowid.
    return queryOne("SELECT * FROM bluetooth_devices ORDER BY rowid DESC LIMIT 1", null, $completion);
  }

  @Override
  public Object getAllDevicesSync(final Continuation<? super List<BluetoothDevice>> $completion) {
    return queryList("SELECT * FROM bluetooth_devices", null, $completion);
  }

  @Override
  public Object getDevicesAfterTime(final long startTime, final Continuation<? super List<BluetoothDevice>> $completion) {
    // The bound is inclusive and newest comes first: rows bound at 900, 1000 and 1500 with
    // startTime 1000 give 1500, then 1000.
    return queryList("SELECT * FROM bluetooth_devices WHERE bind_time >= ? ORDER BY bind_time DESC", startTime, $completion);
  }

  @Override
  public Object getAllDevicesOrderByBindTime(final Continuation<? super List<BluetoothDevice>> $completion) {
    return queryList("SELECT * FROM bluetooth_devices ORDER BY bind_time DESC", null, $completion);
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    // Deletes every device row in one statement; device_info is left untouched.
    return write("DELETE FROM bluetooth_devices", new Object[0], $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty because every column maps directly to a string or a number.
    return Collections.emptyList();
  }
}
