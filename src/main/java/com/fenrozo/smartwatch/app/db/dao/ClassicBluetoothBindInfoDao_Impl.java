/*
 * Stores one row per classic Bluetooth binding in classic_bluetooth_bind_info and reads rows back
 * as ClassicBluetoothBindInfo objects. The constructor builds the insert adapter and four fixed
 * SQL statements once. Each write method borrows one of these, binds its arguments and runs it
 * inside a transaction, then hands the statement back. Each read builds a pooled RoomSQLiteQuery,
 * looks up column positions by name and maps cursor rows into entities, and it closes the cursor
 * and releases the query even when mapping throws. From Java, every method takes a Continuation
 * and returns whatever CoroutinesRoom.execute returns, which is how a Kotlin suspend function
 * looks from this side.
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
import com.fenrozo.smartwatch.app.db.entity.ClassicBluetoothBindInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of ClassicBluetoothBindInfoDao over table classic_bluetooth_bind_info, in the shape Room 2.6.1 generates (see
 * AiGlassesDeviceConfigDao_Impl). Suspend methods run through CoroutinesRoom.execute: writes in a transaction,
 * reads without one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClassicBluetoothBindInfoDao_Impl implements ClassicBluetoothBindInfoDao {
  // Every adapter and statement below is tied to this database, and the write methods also use it
  // directly to begin, mark and end their transactions.
  private final RoomDatabase __db;

  // Writes whole entities with INSERT OR REPLACE. Only insertOrUpdate uses it.
  private final EntityInsertionAdapter<ClassicBluetoothBindInfo> __insertionAdapterOfClassicBluetoothBindInfo;
  // Each shared statement holds one fixed SQL string and is compiled once. acquire hands out the
  // compiled statement and release gives it back so later calls can reuse it, so every acquire
  // must be matched by a release, which the write methods do in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMacAddress;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  private final SharedSQLiteStatement __preparedStmtOfUpdateBindStatus;
  private final SharedSQLiteStatement __preparedStmtOfUpdateDeviceName;

  public ClassicBluetoothBindInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClassicBluetoothBindInfo = new EntityInsertionAdapter<ClassicBluetoothBindInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity that has not been saved yet is not
        // written with key 0 and SQLite picks the key. Any other id is written as given. Under OR
        // REPLACE, a row that conflicts on a key or unique column is removed and the new one takes
        // its place.
        return "INSERT OR REPLACE INTO `classic_bluetooth_bind_info` (`id`,`macAddress`,`bindStatus`,`bindTime`,`lastUpdateTime`,`deviceName`,`remark`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ClassicBluetoothBindInfo entity) {
        // Bind positions follow the column list in the INSERT: 1 id, 2 macAddress, 3 bindStatus, 4
        // bindTime, 5 lastUpdateTime, 6 deviceName, 7 remark. If either side is reordered without
        // the other, values land silently in the wrong columns.
        statement.bindLong(1, entity.getId());
        // macAddress, deviceName and remark are bound with bindString and have no null branch, so
        // the entity must carry non-null values in all three.
        statement.bindString(2, entity.getMacAddress());
        statement.bindLong(3, entity.getBindStatus());
        statement.bindLong(4, entity.getBindTime());
        statement.bindLong(5, entity.getLastUpdateTime());
        statement.bindString(6, entity.getDeviceName());
        statement.bindString(7, entity.getRemark());
      }
    };
    this.__preparedStmtOfDeleteByMacAddress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM classic_bluetooth_bind_info WHERE macAddress = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM classic_bluetooth_bind_info";
      }
    };
    this.__preparedStmtOfUpdateBindStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Changes only the status and the timestamp, leaving bindTime, deviceName and remark as
        // they are. A MAC with no row matches nothing, and no row is created for it.
        return "UPDATE classic_bluetooth_bind_info SET bindStatus = ?, lastUpdateTime = ? WHERE macAddress = ?";
      }
    };
    this.__preparedStmtOfUpdateDeviceName = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE classic_bluetooth_bind_info SET deviceName = ?, lastUpdateTime = ? WHERE macAddress = ?";
      }
    };
  }

  // If insert throws before setTransactionSuccessful, endTransaction in the finally block rolls
  // the write back and the exception reaches the caller through the coroutine.
  @Override
  public Object insertOrUpdate(final ClassicBluetoothBindInfo classicBluetoothBindInfo, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfClassicBluetoothBindInfo.insert(classicBluetoothBindInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByMacAddress(final String macAddress, final Continuation<? super ClassicBluetoothBindInfo> $completion) {
    final String _sql = "SELECT * FROM classic_bluetooth_bind_info WHERE macAddress = ?";
    // The pooled query is sized for one argument. It is released in the finally block below after
    // the cursor is closed, which returns it to Room's pool for reuse.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, macAddress);
    // Handed to CoroutinesRoom.execute so that cancelling the calling coroutine can cancel the
    // pending read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ClassicBluetoothBindInfo>() {
      @Override
      @Nullable
      public ClassicBluetoothBindInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved once, before any row is read. getColumnIndexOrThrow
          // fails straight away if the result lacks a column that the entity constructor needs.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
          final int _cursorIndexOfBindTime = CursorUtil.getColumnIndexOrThrow(_cursor, "bindTime");
          final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
          final ClassicBluetoothBindInfo _result;
          // The SQL has no LIMIT, yet only the first row the cursor yields is mapped, so if
          // several rows share the MAC the others are ignored. When no row matches, the result is
          // null.
          if (_cursor.moveToFirst()) {
            _result = new ClassicBluetoothBindInfo(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfMacAddress), _cursor.getInt(_cursorIndexOfBindStatus), _cursor.getLong(_cursorIndexOfBindTime), _cursor.getLong(_cursorIndexOfLastUpdateTime), _cursor.getString(_cursorIndexOfDeviceName), _cursor.getString(_cursorIndexOfRemark));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByBindStatus(final int bindStatus, final Continuation<? super List<ClassicBluetoothBindInfo>> $completion) {
    final String _sql = "SELECT * FROM classic_bluetooth_bind_info WHERE bindStatus = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, bindStatus);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ClassicBluetoothBindInfo>>() {
      @Override
      @NonNull
      public List<ClassicBluetoothBindInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
          final int _cursorIndexOfBindTime = CursorUtil.getColumnIndexOrThrow(_cursor, "bindTime");
          final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
          // The list is sized from the row count so it does not need to grow. A status with no
          // matching rows gives an empty list, not null.
          final List<ClassicBluetoothBindInfo> _result = new ArrayList<ClassicBluetoothBindInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new ClassicBluetoothBindInfo(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfMacAddress), _cursor.getInt(_cursorIndexOfBindStatus), _cursor.getLong(_cursorIndexOfBindTime), _cursor.getLong(_cursorIndexOfLastUpdateTime), _cursor.getString(_cursorIndexOfDeviceName), _cursor.getString(_cursorIndexOfRemark)));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<ClassicBluetoothBindInfo>> $completion) {
    // Newest update first. For example, rows with lastUpdateTime 200 and 100 come back in that
    // order. Rows with equal times have no defined order between them.
    final String _sql = "SELECT * FROM classic_bluetooth_bind_info ORDER BY lastUpdateTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ClassicBluetoothBindInfo>>() {
      @Override
      @NonNull
      public List<ClassicBluetoothBindInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
          final int _cursorIndexOfBindTime = CursorUtil.getColumnIndexOrThrow(_cursor, "bindTime");
          final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
          // An empty table gives an empty list.
          final List<ClassicBluetoothBindInfo> _result = new ArrayList<ClassicBluetoothBindInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new ClassicBluetoothBindInfo(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfMacAddress), _cursor.getInt(_cursorIndexOfBindStatus), _cursor.getLong(_cursorIndexOfBindTime), _cursor.getLong(_cursorIndexOfLastUpdateTime), _cursor.getString(_cursorIndexOfDeviceName), _cursor.getString(_cursorIndexOfRemark)));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByMacAddress(final String macAddress, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The compiled DELETE is borrowed before the transaction opens. The outer finally returns
        // it even if binding later fails, the delete throws or the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMacAddress.acquire();
        _stmt.bindString(1, macAddress);
        try {
          __db.beginTransaction();
          try {
            // The deleted-row count is discarded, so deleting a MAC that has no row is not an
            // error and still returns Unit.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByMacAddress.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // This statement has no parameters, so nothing is bound before it runs. It empties the
        // table in one transaction.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object existsByMacAddress(final String macAddress, final Continuation<? super Integer> $completion) {
    // The result is a count rather than a boolean. 0 means no row has this MAC, 1 means one row
    // does, and a value above 1 means the MAC is stored more than once.
    final String _sql = "SELECT COUNT(*) FROM classic_bluetooth_bind_info WHERE macAddress = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, macAddress);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) without GROUP BY always produces one row, so the 0 fallback covers only an
          // empty cursor.
          if (_cursor.moveToFirst()) {
            _result = _cursor.getInt(0);
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateBindStatus(final String macAddress, final int bindStatus, final long updateTime, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBindStatus.acquire();
        // Bind order must follow the placeholders in the UPDATE: 1 the new status, 2 the
        // timestamp, 3 the MAC in the WHERE clause.
        _stmt.bindLong(1, bindStatus);
        _stmt.bindLong(2, updateTime);
        _stmt.bindString(3, macAddress);
        try {
          __db.beginTransaction();
          try {
            // The changed-row count is dropped, so a caller cannot tell whether the MAC existed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateBindStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getBoundDeviceCount(final Continuation<? super Integer> $completion) {
    // The status being counted is written into the SQL, so the query takes no arguments and the
    // pooled query is sized 0.
    final String _sql = "SELECT COUNT(*) FROM classic_bluetooth_bind_info WHERE bindStatus = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            _result = _cursor.getInt(0);
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateDeviceName(final String macAddress, final String deviceName, final long updateTime, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeviceName.acquire();
        // deviceName goes through bindString with no null branch, so it must be non-null.
        // updateTime also becomes the row's lastUpdateTime, which moves the row within getAll's
        // ordering.
        _stmt.bindString(1, deviceName);
        _stmt.bindLong(2, updateTime);
        _stmt.bindString(3, macAddress);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateDeviceName.release(_stmt);
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps to a primitive or a String.
    return Collections.emptyList();
  }
}
