/*
 * Stores saved Wi‑Fi style credentials (network name and password) keyed by a device MAC address
 * in table network_connection_info, and looks them up by MAC, by name or in full. The constructor
 * prepares two insert adapters that differ only in conflict policy (ABORT for insert, REPLACE for
 * insertOrUpdate), an update adapter keyed on id, and three shared DELETE statements. Query
 * methods bind their argument before entering the Callable, map rows by column name, and return 0
 * or an empty list when nothing matches. The delete methods bind inside the Callable, keep the
 * shared statement across their transaction, and release it in an outer finally. No method here
 * enforces one row per MAC address; getByMacAddress returns only the first match.
 */
package com.fenrozo.smartwatch.app.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.fenrozo.smartwatch.app.db.entity.NetworkConnectionInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of NetworkConnectionInfoDao over table network_connection_info, in the shape Room 2.6.1 generates (see
 * AiGlassesDeviceConfigDao_Impl). Suspend methods run through CoroutinesRoom.execute: writes in a transaction,
 * reads without one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NetworkConnectionInfoDao_Impl implements NetworkConnectionInfoDao {
  // Every adapter and shared statement below is built on this database, and every transaction here
  // begins and ends on it.
  private final RoomDatabase __db;

  // Used only by insert; its ABORT policy makes a conflicting row throw instead of overwriting.
  private final EntityInsertionAdapter<NetworkConnectionInfo> __insertionAdapterOfNetworkConnectionInfo_1;
  // Used only by insertOrUpdate; its REPLACE policy lets a conflicting row be overwritten.
  private final EntityInsertionAdapter<NetworkConnectionInfo> __insertionAdapterOfNetworkConnectionInfo;
  private final EntityDeletionOrUpdateAdapter<NetworkConnectionInfo> __updateAdapterOfNetworkConnectionInfo;
  // Shared statements are compiled once on first acquire and reused, so each caller must bind,
  // execute and release before another caller can reuse the same one.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMacAddress;
  private final SharedSQLiteStatement __preparedStmtOfDeleteByNetworkName;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public NetworkConnectionInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNetworkConnectionInfo_1 = new EntityInsertionAdapter<NetworkConnectionInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // An id of 0 becomes NULL so SQLite assigns the key. Under ABORT, a clash with an existing
        // key or unique constraint throws, and insert's transaction then ends without being marked
        // successful.
        return "INSERT OR ABORT INTO `network_connection_info` (`id`,`macAddress`,`networkName`,`networkPassword`,`createTime`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final NetworkConnectionInfo entity) {
        // The entity's id is read back with getInt, so it round-trips only within int range;
        // bindLong merely widens it here.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getMacAddress());
        statement.bindString(3, entity.getNetworkName());
        statement.bindString(4, entity.getNetworkPassword());
        statement.bindLong(5, entity.getCreateTime());
        statement.bindLong(6, entity.getUpdateTime());
      }
    };
    this.__insertionAdapterOfNetworkConnectionInfo = new EntityInsertionAdapter<NetworkConnectionInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // REPLACE matters only when the bound id, or a value under some unique constraint,
        // collides with a stored row: that row is deleted and this one takes its place. With an id
        // of 0 there is no key collision, so a new row is added.
        return "INSERT OR REPLACE INTO `network_connection_info` (`id`,`macAddress`,`networkName`,`networkPassword`,`createTime`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final NetworkConnectionInfo entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getMacAddress());
        statement.bindString(3, entity.getNetworkName());
        statement.bindString(4, entity.getNetworkPassword());
        statement.bindLong(5, entity.getCreateTime());
        statement.bindLong(6, entity.getUpdateTime());
      }
    };
    this.__updateAdapterOfNetworkConnectionInfo = new EntityDeletionOrUpdateAdapter<NetworkConnectionInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The match is by id alone, and createTime is overwritten from the entity, so a caller
        // updating a row must carry the original createTime or lose it.
        return "UPDATE OR ABORT `network_connection_info` SET `id` = ?,`macAddress` = ?,`networkName` = ?,`networkPassword` = ?,`createTime` = ?,`updateTime` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final NetworkConnectionInfo entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getMacAddress());
        statement.bindString(3, entity.getNetworkName());
        statement.bindString(4, entity.getNetworkPassword());
        statement.bindLong(5, entity.getCreateTime());
        statement.bindLong(6, entity.getUpdateTime());
        statement.bindLong(7, entity.getId());
      }
    };
    // MAC and network name are compared with plain =, so matching is exact and follows the
    // column's collation.
    this.__preparedStmtOfDeleteByMacAddress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM network_connection_info WHERE macAddress = ?";
      }
    };
    this.__preparedStmtOfDeleteByNetworkName = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM network_connection_info WHERE networkName = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM network_connection_info";
      }
    };
  }

  @Override
  public Object insertOrUpdate(final NetworkConnectionInfo networkConnectionInfo, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Goes through the REPLACE adapter; the rowid is not returned, so callers learn a new
          // key only by reading the row back.
          __insertionAdapterOfNetworkConnectionInfo.insert(networkConnectionInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insert(final NetworkConnectionInfo networkConnectionInfo, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Goes through the ABORT adapter, so unlike insertOrUpdate a conflict surfaces as an
          // exception from this suspend call.
          __insertionAdapterOfNetworkConnectionInfo_1.insert(networkConnectionInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final NetworkConnectionInfo networkConnectionInfo, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The affected count from handle is dropped; an update whose id matches no row finishes
          // silently.
          __updateAdapterOfNetworkConnectionInfo.handle(networkConnectionInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByMacAddress(final String macAddress, final Continuation<? super NetworkConnectionInfo> $completion) {
    final String _sql = "SELECT * FROM network_connection_info WHERE macAddress = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The argument is bound before the Callable runs; the pooled query is released in the
    // Callable's finally, so it must not be reused after execute completes.
    _statement.bindString(1, macAddress);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<NetworkConnectionInfo>() {
      @Override
      @Nullable
      public NetworkConnectionInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "networkName");
          final int _cursorIndexOfNetworkPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "networkPassword");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final NetworkConnectionInfo _result;
          // Only the first row is read, and without ORDER BY which row comes first among duplicate
          // MAC addresses is up to SQLite; no match yields null.
          if (_cursor.moveToFirst()) {
            // The constructor takes id, macAddress, networkName, networkPassword, createTime and
            // updateTime in that order, with id as an int.
            _result = new NetworkConnectionInfo(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfMacAddress), _cursor.getString(_cursorIndexOfNetworkName), _cursor.getString(_cursorIndexOfNetworkPassword), _cursor.getLong(_cursorIndexOfCreateTime), _cursor.getLong(_cursorIndexOfUpdateTime));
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
  public Object getByNetworkName(final String networkName, final Continuation<? super List<NetworkConnectionInfo>> $completion) {
    // Several rows can share a network name, so a list is returned; without ORDER BY their order
    // is whatever SQLite produces.
    final String _sql = "SELECT * FROM network_connection_info WHERE networkName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, networkName);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NetworkConnectionInfo>>() {
      @Override
      @NonNull
      public List<NetworkConnectionInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "networkName");
          final int _cursorIndexOfNetworkPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "networkPassword");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final List<NetworkConnectionInfo> _result = new ArrayList<NetworkConnectionInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new NetworkConnectionInfo(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfMacAddress), _cursor.getString(_cursorIndexOfNetworkName), _cursor.getString(_cursorIndexOfNetworkPassword), _cursor.getLong(_cursorIndexOfCreateTime), _cursor.getLong(_cursorIndexOfUpdateTime)));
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
  public Object getAll(final Continuation<? super List<NetworkConnectionInfo>> $completion) {
    // Most recently updated first, so index 0 is the newest entry; rows with equal updateTime have
    // no defined order between them.
    final String _sql = "SELECT * FROM network_connection_info ORDER BY updateTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NetworkConnectionInfo>>() {
      @Override
      @NonNull
      public List<NetworkConnectionInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "networkName");
          final int _cursorIndexOfNetworkPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "networkPassword");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final List<NetworkConnectionInfo> _result = new ArrayList<NetworkConnectionInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new NetworkConnectionInfo(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfMacAddress), _cursor.getString(_cursorIndexOfNetworkName), _cursor.getString(_cursorIndexOfNetworkPassword), _cursor.getLong(_cursorIndexOfCreateTime), _cursor.getLong(_cursorIndexOfUpdateTime)));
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
        // Acquire comes before the try, so a failing acquire leaves nothing to release; once
        // acquired, the outer finally always releases it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMacAddress.acquire();
        _stmt.bindString(1, macAddress);
        try {
          __db.beginTransaction();
          try {
            // The number of deleted rows is discarded; deleting a MAC that is not stored completes
            // the same way as one that is.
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
  public Object deleteByNetworkName(final String networkName, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByNetworkName.acquire();
        // Bound after acquire and before the transaction, so every row with this exact network
        // name is removed in one statement.
        _stmt.bindString(1, networkName);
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
          __preparedStmtOfDeleteByNetworkName.release(_stmt);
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
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            // Removes every row in one statement inside one transaction, so a failure leaves the
            // table as it was.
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
    // Returns a count rather than a boolean; callers test it against 0, and two rows sharing a MAC
    // give 2.
    final String _sql = "SELECT COUNT(*) FROM network_connection_info WHERE macAddress = ?";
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
          // COUNT(*) always yields exactly one row, so the else branch is a fallback that returns
          // 0 instead of null.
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
  public Object existsByNetworkName(final String networkName, final Continuation<? super Integer> $completion) {
    // Same counting pattern as existsByMacAddress, keyed on networkName; duplicates raise the
    // count above 1.
    final String _sql = "SELECT COUNT(*) FROM network_connection_info WHERE networkName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, networkName);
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
  public Object getCount(final Continuation<? super Integer> $completion) {
    // Counts every stored entry; an empty table gives 0.
    final String _sql = "SELECT COUNT(*) FROM network_connection_info";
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

  // Every column maps to an int, long or String, so no type converters are registered.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
