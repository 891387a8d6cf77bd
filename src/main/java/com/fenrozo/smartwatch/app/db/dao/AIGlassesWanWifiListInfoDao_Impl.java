/*
 * Runs the SQL behind AIGlassesWanWifiListInfoDao against one table keyed by id and looked up by
 * macAddress. Each row keeps a JSON text, a count, two timestamps and a nullable last SSID. The
 * constructor compiles the write statements once. The two insert adapters and the update adapter
 * turn an entity into bound parameters. Shared statements hold the fixed DELETE and UPDATE queries
 * and are acquired and released around each call. Reads acquire a pooled RoomSQLiteQuery, bind it,
 * map the cursor by column name, and release both in finally.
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
import com.fenrozo.smartwatch.app.db.entity.AIGlassesWanWifiListInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of AIGlassesWanWifiListInfoDao over table ai_glasses_wan_wifi_list_info, in the shape Room 2.6.1 generates (see
 * AiGlassesDeviceConfigDao_Impl). Suspend methods run through CoroutinesRoom.execute: writes in a transaction,
 * reads without one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AIGlassesWanWifiListInfoDao_Impl implements AIGlassesWanWifiListInfoDao {
  // The database that every statement and transaction here runs on; the adapters below are built
  // from it and keep using it.
  private final RoomDatabase __db;

  // Used by insert: INSERT OR ABORT, so a row that clashes with a unique key makes the insert fail
  // instead of changing stored data.
  private final EntityInsertionAdapter<AIGlassesWanWifiListInfo> __insertionAdapterOfAIGlassesWanWifiListInfo_1;
  // Used by insertOrUpdate: INSERT OR REPLACE, which deletes any clashing row and writes the new
  // one in its place.
  private final EntityInsertionAdapter<AIGlassesWanWifiListInfo> __insertionAdapterOfAIGlassesWanWifiListInfo;
  // Used by update; it picks the stored row by id only.
  private final EntityDeletionOrUpdateAdapter<AIGlassesWanWifiListInfo> __updateAdapterOfAIGlassesWanWifiListInfo;
  // Each SharedSQLiteStatement compiles its query once and lends it out through acquire and
  // release, so concurrent callers do not share one bound statement mid-use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMacAddress;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastConnectedSsid;

  public AIGlassesWanWifiListInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAIGlassesWanWifiListInfo_1 = new EntityInsertionAdapter<AIGlassesWanWifiListInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity still holding id 0 gets its
        // integer key from SQLite. Any other id is stored as given; e.g. id 5 inserts as 5, or
        // aborts if 5 already exists.
        return "INSERT OR ABORT INTO `ai_glasses_wan_wifi_list_info` (`id`,`macAddress`,`wifiListJson`,`wifiCount`,`createTime`,`updateTime`,`lastConnectedSsid`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final AIGlassesWanWifiListInfo entity) {
        statement.bindLong(1, entity.getId());
        // macAddress and wifiListJson are bound with bindString, which rejects null, so both must
        // be set; lastConnectedSsid is the only column bound as NULL when absent.
        statement.bindString(2, entity.getMacAddress());
        statement.bindString(3, entity.getWifiListJson());
        statement.bindLong(4, entity.getWifiCount());
        statement.bindLong(5, entity.getCreateTime());
        statement.bindLong(6, entity.getUpdateTime());
        if (entity.getLastConnectedSsid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLastConnectedSsid());
        }
      }
    };
    this.__insertionAdapterOfAIGlassesWanWifiListInfo = new EntityInsertionAdapter<AIGlassesWanWifiListInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Same column list and binding as the adapter above; only the conflict clause differs.
        // With REPLACE, an entity whose id already exists replaces the whole row, so any field
        // left at a default overwrites the stored value.
        return "INSERT OR REPLACE INTO `ai_glasses_wan_wifi_list_info` (`id`,`macAddress`,`wifiListJson`,`wifiCount`,`createTime`,`updateTime`,`lastConnectedSsid`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final AIGlassesWanWifiListInfo entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getMacAddress());
        statement.bindString(3, entity.getWifiListJson());
        statement.bindLong(4, entity.getWifiCount());
        statement.bindLong(5, entity.getCreateTime());
        statement.bindLong(6, entity.getUpdateTime());
        if (entity.getLastConnectedSsid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLastConnectedSsid());
        }
      }
    };
    this.__updateAdapterOfAIGlassesWanWifiListInfo = new EntityDeletionOrUpdateAdapter<AIGlassesWanWifiListInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column, id included, is rewritten from the entity; the row to change is chosen by
        // the id bound a second time as parameter 8.
        return "UPDATE OR ABORT `ai_glasses_wan_wifi_list_info` SET `id` = ?,`macAddress` = ?,`wifiListJson` = ?,`wifiCount` = ?,`createTime` = ?,`updateTime` = ?,`lastConnectedSsid` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final AIGlassesWanWifiListInfo entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getMacAddress());
        statement.bindString(3, entity.getWifiListJson());
        statement.bindLong(4, entity.getWifiCount());
        statement.bindLong(5, entity.getCreateTime());
        statement.bindLong(6, entity.getUpdateTime());
        if (entity.getLastConnectedSsid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLastConnectedSsid());
        }
        // If no row has this id, the UPDATE changes nothing and raises no error.
        statement.bindLong(8, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteByMacAddress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every row with the given macAddress, however many there are.
        return "DELETE FROM ai_glasses_wan_wifi_list_info WHERE macAddress = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM ai_glasses_wan_wifi_list_info";
      }
    };
    this.__preparedStmtOfUpdateLastConnectedSsid = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Changes only the SSID and updateTime of the rows for one macAddress; with no matching
        // row it changes nothing and inserts nothing.
        return "UPDATE ai_glasses_wan_wifi_list_info SET lastConnectedSsid = ?, updateTime = ? WHERE macAddress = ?";
      }
    };
  }

  // Writes through the REPLACE adapter, so it both creates a new row and overwrites an existing
  // one with the same key.
  @Override
  public Object insertOrUpdate(final AIGlassesWanWifiListInfo aiGlassesWanWifiListInfo, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // endTransaction in finally commits only when setTransactionSuccessful was reached; if
        // insert throws, the work is rolled back and the exception reaches the suspended caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAIGlassesWanWifiListInfo.insert(aiGlassesWanWifiListInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes through the ABORT adapter, so unlike insertOrUpdate it throws on a key clash, for
  // example when the entity carries an id that is already stored.
  @Override
  public Object insert(final AIGlassesWanWifiListInfo aiGlassesWanWifiListInfo, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAIGlassesWanWifiListInfo_1.insert(aiGlassesWanWifiListInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final AIGlassesWanWifiListInfo aiGlassesWanWifiListInfo, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity and runs the UPDATE; the count of changed rows it returns is
          // dropped, so the caller cannot tell whether any row matched.
          __updateAdapterOfAIGlassesWanWifiListInfo.handle(aiGlassesWanWifiListInfo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the first row found for the MAC, or null when none matches. If several rows share the
  // MAC, the query has no ORDER BY, so SQLite decides which one comes first.
  @Override
  public Object getByMacAddress(final String macAddress, final Continuation<? super AIGlassesWanWifiListInfo> $completion) {
    final String _sql = "SELECT * FROM ai_glasses_wan_wifi_list_info WHERE macAddress = ?";
    // acquire takes a pooled query object sized for one argument; release in the finally block
    // below hands it back, so it must not be used after the read finishes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, macAddress);
    // The signal lets CoroutinesRoom cancel the running query when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AIGlassesWanWifiListInfo>() {
      @Override
      @Nullable
      public AIGlassesWanWifiListInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name, so the mapping does not depend on the table's
          // column order; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfWifiListJson = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiListJson");
          final int _cursorIndexOfWifiCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiCount");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfLastConnectedSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectedSsid");
          final AIGlassesWanWifiListInfo _result;
          if (_cursor.moveToFirst()) {
            // id and wifiCount are read with getInt and the two times with getLong; the SSID is
            // checked with isNull first so a NULL column becomes null.
            _result = new AIGlassesWanWifiListInfo(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfMacAddress), _cursor.getString(_cursorIndexOfWifiListJson), _cursor.getInt(_cursorIndexOfWifiCount), _cursor.getLong(_cursorIndexOfCreateTime), _cursor.getLong(_cursorIndexOfUpdateTime), _cursor.isNull(_cursorIndexOfLastConnectedSsid) ? null : _cursor.getString(_cursorIndexOfLastConnectedSsid));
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

  // Lists every row with the newest updateTime first; an empty table gives an empty list, never
  // null.
  @Override
  public Object getAll(final Continuation<? super List<AIGlassesWanWifiListInfo>> $completion) {
    final String _sql = "SELECT * FROM ai_glasses_wan_wifi_list_info ORDER BY updateTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AIGlassesWanWifiListInfo>>() {
      @Override
      @NonNull
      public List<AIGlassesWanWifiListInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfWifiListJson = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiListJson");
          final int _cursorIndexOfWifiCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiCount");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfLastConnectedSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectedSsid");
          final List<AIGlassesWanWifiListInfo> _result = new ArrayList<AIGlassesWanWifiListInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new AIGlassesWanWifiListInfo(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfMacAddress), _cursor.getString(_cursorIndexOfWifiListJson), _cursor.getInt(_cursorIndexOfWifiCount), _cursor.getLong(_cursorIndexOfCreateTime), _cursor.getLong(_cursorIndexOfUpdateTime), _cursor.isNull(_cursorIndexOfLastConnectedSsid) ? null : _cursor.getString(_cursorIndexOfLastConnectedSsid)));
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
        // The statement is acquired and bound before the transaction starts and released in the
        // outer finally, so it goes back to the shared slot whether the delete succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMacAddress.acquire();
        _stmt.bindString(1, macAddress);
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
          __preparedStmtOfDeleteByMacAddress.release(_stmt);
        }
      }
    }, $completion);
  }

  // Clears the whole table with one statement inside one transaction.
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

  // Returns a count, not a flag: 0 when the MAC is absent, otherwise the number of rows holding
  // it, which can exceed 1 unless the schema forbids duplicates.
  @Override
  public Object existsByMacAddress(final String macAddress, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM ai_glasses_wan_wifi_list_info WHERE macAddress = ?";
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
          // COUNT(*) yields one row even when nothing matches, so moveToFirst succeeds; the else
          // branch returning 0 only guards an empty cursor.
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

  // Total number of rows in the table; 0 when it is empty.
  @Override
  public Object getCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM ai_glasses_wan_wifi_list_info";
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

  // Stamps a new last SSID and updateTime on the rows for a MAC. A null ssid clears the stored
  // value; e.g. (mac, null, 1000) leaves lastConnectedSsid NULL and updateTime 1000. No row is
  // ever created here, so a MAC not yet inserted stays absent.
  @Override
  public Object updateLastConnectedSsid(final String macAddress, final String ssid, final long updateTime, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastConnectedSsid.acquire();
        if (ssid == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, ssid);
        }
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
          __preparedStmtOfUpdateLastConnectedSsid.release(_stmt);
        }
      }
    }, $completion);
  }

  // Reads one column for the MAC. null covers both a missing row and a row whose SSID is NULL, so
  // the caller cannot tell these two cases apart.
  @Override
  public Object getLastConnectedSsid(final String macAddress, final Continuation<? super String> $completion) {
    final String _sql = "SELECT lastConnectedSsid FROM ai_glasses_wan_wifi_list_info WHERE macAddress = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, macAddress);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      @Nullable
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getString(0);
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

  // No TypeConverters are needed because every column maps directly to an int, long or String.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
