/*
 * Caches product details per device MAC in device_product_info with three operations: a whole-row
 * write, a lookup by MAC and a delete by MAC. insertOrUpdate binds the entity into the
 * constructor's INSERT OR REPLACE adapter inside a transaction. getByMac maps the single matching
 * row back and turns NULL columns into null fields. deleteByMac borrows a shared compiled DELETE,
 * runs it inside a transaction and returns it to the shared slot in a finally block.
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
import com.fenrozo.smartwatch.app.db.entity.DeviceProductInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of DeviceProductInfoDao over table device_product_info, in the shape Room 2.6.1 generates (see
 * AiGlassesDeviceConfigDao_Impl). Suspend methods run through CoroutinesRoom.execute: writes in a transaction,
 * reads without one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceProductInfoDao_Impl implements DeviceProductInfoDao {
  private final RoomDatabase __db;

  // Writes whole DeviceProductInfo rows. Only insertOrUpdate uses it.
  private final EntityInsertionAdapter<DeviceProductInfo> __insertionAdapterOfDeviceProductInfo;
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMac;

  public DeviceProductInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceProductInfo = new EntityInsertionAdapter<DeviceProductInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // There is no generated key here, so mac_address is written as given. A write that
        // conflicts with an existing row on a key or unique column replaces that row entirely. Any
        // field that is null in the entity is stored as NULL and does not keep the old value.
        return "INSERT OR REPLACE INTO `device_product_info` (`mac_address`,`customer_code`,`customer_model`,`image_url`,`query_version`,`fetched_at`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DeviceProductInfo entity) {
        // mac_address has no null branch, so it must be non-null. The four text columns after it
        // accept null and are bound as SQL NULL.
        statement.bindString(1, entity.getMacAddress());
        if (entity.getCustomerCode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCustomerCode());
        }
        if (entity.getCustomerModel() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCustomerModel());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getImageUrl());
        }
        if (entity.getQueryVersion() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getQueryVersion());
        }
        // fetched_at comes from a primitive long, so it is always written and has no null case.
        statement.bindLong(6, entity.getFetchedAt());
      }
    };
    this.__preparedStmtOfDeleteByMac = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM device_product_info WHERE mac_address = ?";
      }
    };
  }

  @Override
  public Object insertOrUpdate(final DeviceProductInfo info, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // If the insert throws, the transaction ends without being marked successful, so nothing
          // is written and the exception reaches the caller.
          __insertionAdapterOfDeviceProductInfo.insert(info);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByMac(final String mac, final Continuation<? super DeviceProductInfo> $completion) {
    // LIMIT 1 stops after the first match. When no row has this MAC, the result is null.
    final String _sql = "SELECT * FROM device_product_info WHERE mac_address = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, mac);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DeviceProductInfo>() {
      @Override
      @Nullable
      public DeviceProductInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once, and a column missing from the result throws before
          // any row is read.
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
          final int _cursorIndexOfCustomerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_code");
          final int _cursorIndexOfCustomerModel = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_model");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfQueryVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "query_version");
          final int _cursorIndexOfFetchedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_at");
          final DeviceProductInfo _result;
          if (_cursor.moveToFirst()) {
            // Each nullable column is checked with isNull before it is read, so a stored NULL
            // comes back as null in the entity.
            _result = new DeviceProductInfo(_cursor.getString(_cursorIndexOfMacAddress), _cursor.isNull(_cursorIndexOfCustomerCode) ? null : _cursor.getString(_cursorIndexOfCustomerCode), _cursor.isNull(_cursorIndexOfCustomerModel) ? null : _cursor.getString(_cursorIndexOfCustomerModel), _cursor.isNull(_cursorIndexOfImageUrl) ? null : _cursor.getString(_cursorIndexOfImageUrl), _cursor.isNull(_cursorIndexOfQueryVersion) ? null : _cursor.getString(_cursorIndexOfQueryVersion), _cursor.getLong(_cursorIndexOfFetchedAt));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The cursor is closed before the pooled query is released, and both happen even when
          // mapping throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByMac(final String mac, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMac.acquire();
        _stmt.bindString(1, mac);
        try {
          __db.beginTransaction();
          try {
            // The deleted-row count is discarded, so deleting a MAC that has no row is not an
            // error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByMac.release(_stmt);
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps to a String or a long.
    return Collections.emptyList();
  }
}
