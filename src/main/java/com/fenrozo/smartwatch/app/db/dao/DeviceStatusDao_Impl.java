/*
 * Keeps per-device settings in device_status, one row per mac_address. Each row holds three on/off
 * flags, two volumes, a voice tone and language, and a server code tied to the tone. Whole rows
 * are written through an INSERT OR REPLACE adapter or an UPDATE adapter. Single settings are
 * changed through fixed SQL statements compiled once in the constructor, and each is borrowed,
 * bound, run inside a transaction and given back. The two statements that change the tone keep the
 * stored server code only while the tone (and, for one of them, the language) stays the same, and
 * clear it otherwise. Every single-setting update returns the number of rows it changed.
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
import com.fenrozo.smartwatch.app.db.entity.DeviceStatus;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room implementation of DeviceStatusDao over table device_status, in the shape Room 2.6.1 generates (see
 * AiGlassesDeviceConfigDao_Impl). Suspend methods run through CoroutinesRoom.execute: writes in a transaction,
 * reads without one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceStatusDao_Impl implements DeviceStatusDao {
  private final RoomDatabase __db;

  // Used by insertOrUpdate for one entity and by insertAll for a list.
  private final EntityInsertionAdapter<DeviceStatus> __insertionAdapterOfDeviceStatus;
  // Rewrites every column of the row whose mac_address matches the entity's. Only update uses it.
  private final EntityDeletionOrUpdateAdapter<DeviceStatus> __updateAdapterOfDeviceStatus;
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMac;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  private final SharedSQLiteStatement __preparedStmtOfUpdateVoiceWake;
  private final SharedSQLiteStatement __preparedStmtOfUpdateWifiEnabled;
  private final SharedSQLiteStatement __preparedStmtOfUpdateWifiAndSleepEnabled;
  private final SharedSQLiteStatement __preparedStmtOfUpdateSleepEnabled;
  private final SharedSQLiteStatement __preparedStmtOfUpdateOtherVolume;
  private final SharedSQLiteStatement __preparedStmtOfUpdateAiVoiceVolume;
  private final SharedSQLiteStatement __preparedStmtOfClearAiVoiceToneServerCode;
  private final SharedSQLiteStatement __preparedStmtOfUpdateAiVoiceLanguage;
  private final SharedSQLiteStatement __preparedStmtOfUpdateAiVoiceTone;
  private final SharedSQLiteStatement __preparedStmtOfUpdateAiVoiceAndTone;
  private final SharedSQLiteStatement __preparedStmtOfUpdateAiVoiceToneAndServerCode;

  public DeviceStatusDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceStatus = new EntityInsertionAdapter<DeviceStatus>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Flags and volumes are nullable, so a row can hold "not known" (NULL) as well as a value.
        // A conflicting INSERT OR REPLACE replaces the whole row, so a field that is null in the
        // entity overwrites the stored value with NULL.
        return "INSERT OR REPLACE INTO `device_status` (`mac_address`,`wifi_enabled`,`sleep_enabled`,`voice_wake_enabled`,`ai_voice_tone`,`other_volume`,`ai_voice_volume`,`ai_voice_language`,`ai_voice_tone_server_code`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DeviceStatus entity) {
        statement.bindString(1, entity.getMacAddress());
        // Boolean to column: true becomes 1, false becomes 0, and null becomes SQL NULL. getByMac
        // and getAll reverse this and read any non-zero value as true.
        final Integer _tmp2 = entity.getWifiEnabled() == null ? null : (entity.getWifiEnabled() ? 1 : 0);
        if (_tmp2 == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp2);
        }
        final Integer _tmp3 = entity.getSleepEnabled() == null ? null : (entity.getSleepEnabled() ? 1 : 0);
        if (_tmp3 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp3);
        }
        final Integer _tmp4 = entity.getVoiceWakeEnabled() == null ? null : (entity.getVoiceWakeEnabled() ? 1 : 0);
        if (_tmp4 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp4);
        }
        // Text and volume columns follow the same rule: a null field is bound as NULL, otherwise
        // its value is bound.
        if (entity.getAiVoiceTone() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAiVoiceTone());
        }
        if (entity.getOtherVolume() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getOtherVolume());
        }
        if (entity.getAiVoiceVolume() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getAiVoiceVolume());
        }
        if (entity.getAiVoiceLanguage() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getAiVoiceLanguage());
        }
        if (entity.getAiVoiceToneServerCode() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getAiVoiceToneServerCode());
        }
      }
    };
    this.__updateAdapterOfDeviceStatus = new EntityDeletionOrUpdateAdapter<DeviceStatus>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR ABORT, a constraint failure aborts this statement and throws. The WHERE clause
        // is keyed on the entity's own MAC, which is also written back unchanged at position 1, so
        // this path cannot move a row to another MAC. An entity whose MAC has no row changes
        // nothing.
        return "UPDATE OR ABORT `device_status` SET `mac_address` = ?,`wifi_enabled` = ?,`sleep_enabled` = ?,`voice_wake_enabled` = ?,`ai_voice_tone` = ?,`other_volume` = ?,`ai_voice_volume` = ?,`ai_voice_language` = ?,`ai_voice_tone_server_code` = ? WHERE `mac_address` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DeviceStatus entity) {
        statement.bindString(1, entity.getMacAddress());
        final Integer _tmp2 = entity.getWifiEnabled() == null ? null : (entity.getWifiEnabled() ? 1 : 0);
        if (_tmp2 == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp2);
        }
        final Integer _tmp3 = entity.getSleepEnabled() == null ? null : (entity.getSleepEnabled() ? 1 : 0);
        if (_tmp3 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp3);
        }
        final Integer _tmp4 = entity.getVoiceWakeEnabled() == null ? null : (entity.getVoiceWakeEnabled() ? 1 : 0);
        if (_tmp4 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp4);
        }
        if (entity.getAiVoiceTone() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAiVoiceTone());
        }
        if (entity.getOtherVolume() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getOtherVolume());
        }
        if (entity.getAiVoiceVolume() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getAiVoiceVolume());
        }
        if (entity.getAiVoiceLanguage() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getAiVoiceLanguage());
        }
        if (entity.getAiVoiceToneServerCode() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getAiVoiceToneServerCode());
        }
        // Parameter 10 feeds the WHERE clause. It is the same MAC that was bound at position 1.
        statement.bindString(10, entity.getMacAddress());
      }
    };
    this.__preparedStmtOfDeleteByMac = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM device_status WHERE mac_address = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM device_status";
      }
    };
    this.__preparedStmtOfUpdateVoiceWake = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // None of these single-column updates inserts a row. Before any row exists for a MAC, they
        // all change 0 rows.
        return "UPDATE device_status SET voice_wake_enabled = ? WHERE mac_address = ?";
      }
    };
    this.__preparedStmtOfUpdateWifiEnabled = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE device_status SET wifi_enabled = ? WHERE mac_address = ?";
      }
    };
    this.__preparedStmtOfUpdateWifiAndSleepEnabled = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE device_status SET wifi_enabled = ?, sleep_enabled = ? WHERE mac_address = ?";
      }
    };
    this.__preparedStmtOfUpdateSleepEnabled = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE device_status SET sleep_enabled = ? WHERE mac_address = ?";
      }
    };
    this.__preparedStmtOfUpdateOtherVolume = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE device_status SET other_volume = ? WHERE mac_address = ?";
      }
    };
    this.__preparedStmtOfUpdateAiVoiceVolume = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE device_status SET ai_voice_volume = ? WHERE mac_address = ?";
      }
    };
    this.__preparedStmtOfClearAiVoiceToneServerCode = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Sets the code to NULL and leaves the tone and language as they are.
        return "UPDATE device_status SET ai_voice_tone_server_code = NULL WHERE mac_address = ?";
      }
    };
    this.__preparedStmtOfUpdateAiVoiceLanguage = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE device_status SET ai_voice_language = ? WHERE mac_address = ?";
      }
    };
    this.__preparedStmtOfUpdateAiVoiceTone = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // SQLite evaluates every SET expression against the row as it was before the update, so
        // the CASE compares with the old tone even though ai_voice_tone is assigned after it.
        // Example: stored tone "A" with code "X". Setting "A" keeps "X", and setting "B" clears
        // the code and stores "B". If the stored tone is NULL, the comparison is not true, so the
        // code is cleared.
        return "UPDATE device_status SET ai_voice_tone_server_code = (CASE WHEN ai_voice_tone = ? THEN ai_voice_tone_server_code ELSE NULL END), ai_voice_tone = ? WHERE mac_address = ?";
      }
    };
    this.__preparedStmtOfUpdateAiVoiceAndTone = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The stored code survives only if both the tone and the language are unchanged. Example:
        // stored tone "A", language "en", code "X". Calling with "A" and "en" keeps "X", while
        // calling with "A" and "fr" sets the code to NULL and the language to "fr". The wake flag
        // is written in the same statement either way.
        return "UPDATE device_status SET ai_voice_tone_server_code = (CASE WHEN ai_voice_tone = ? AND ai_voice_language = ? THEN ai_voice_tone_server_code ELSE NULL END), voice_wake_enabled = ?, ai_voice_tone = ?, ai_voice_language = ? WHERE mac_address = ?";
      }
    };
    this.__preparedStmtOfUpdateAiVoiceToneAndServerCode = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Writes the tone and the code together with no comparison, so the caller decides the
        // pairing. A null code clears the stored one.
        return "UPDATE device_status SET ai_voice_tone = ?, ai_voice_tone_server_code = ? WHERE mac_address = ?";
      }
    };
  }

  @Override
  public Object insertOrUpdate(final DeviceStatus status, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The transaction wraps the single insert. If it throws, endTransaction runs without
          // success and the row is not written.
          __insertionAdapterOfDeviceStatus.insert(status);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<DeviceStatus> statusList, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list goes into one transaction. If any row fails, endTransaction runs
          // without success and rolls back every row from this call. An empty list writes nothing.
          __insertionAdapterOfDeviceStatus.insert(statusList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final DeviceStatus status, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows updated, but that number is dropped here. An update
          // for a MAC with no row silently does nothing, unlike insertOrUpdate, which would create
          // the row.
          __updateAdapterOfDeviceStatus.handle(status);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByMac(final String mac, final Continuation<? super DeviceStatus> $completion) {
    // LIMIT 1 stops after the first match. When no row has this MAC, the result is null.
    final String _sql = "SELECT * FROM device_status WHERE mac_address = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, mac);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DeviceStatus>() {
      @Override
      @Nullable
      public DeviceStatus call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
          final int _cursorIndexOfWifiEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_enabled");
          final int _cursorIndexOfSleepEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "sleep_enabled");
          final int _cursorIndexOfVoiceWakeEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_wake_enabled");
          final int _cursorIndexOfAiVoiceTone = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_voice_tone");
          final int _cursorIndexOfOtherVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "other_volume");
          final int _cursorIndexOfAiVoiceVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_voice_volume");
          final int _cursorIndexOfAiVoiceLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_voice_language");
          final int _cursorIndexOfAiVoiceToneServerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_voice_tone_server_code");
          final DeviceStatus _result;
          if (_cursor.moveToFirst()) {
            // Each nullable column is checked with isNull before it is read, so a NULL flag
            // becomes null rather than false and all three states stay distinct.
            _result = new DeviceStatus(_cursor.getString(_cursorIndexOfMacAddress), _cursor.isNull(_cursorIndexOfWifiEnabled) ? null : _cursor.getInt(_cursorIndexOfWifiEnabled) != 0, _cursor.isNull(_cursorIndexOfSleepEnabled) ? null : _cursor.getInt(_cursorIndexOfSleepEnabled) != 0, _cursor.isNull(_cursorIndexOfVoiceWakeEnabled) ? null : _cursor.getInt(_cursorIndexOfVoiceWakeEnabled) != 0, _cursor.isNull(_cursorIndexOfAiVoiceTone) ? null : _cursor.getString(_cursorIndexOfAiVoiceTone), _cursor.isNull(_cursorIndexOfOtherVolume) ? null : _cursor.getInt(_cursorIndexOfOtherVolume), _cursor.isNull(_cursorIndexOfAiVoiceVolume) ? null : _cursor.getInt(_cursorIndexOfAiVoiceVolume), _cursor.isNull(_cursorIndexOfAiVoiceLanguage) ? null : _cursor.getString(_cursorIndexOfAiVoiceLanguage), _cursor.isNull(_cursorIndexOfAiVoiceToneServerCode) ? null : _cursor.getString(_cursorIndexOfAiVoiceToneServerCode));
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
  public Object getAll(final Continuation<? super List<DeviceStatus>> $completion) {
    // There is no ORDER BY, so the SQL does not fix the row order, and callers should not rely on
    // it.
    final String _sql = "SELECT * FROM device_status";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DeviceStatus>>() {
      @Override
      @NonNull
      public List<DeviceStatus> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "mac_address");
          final int _cursorIndexOfWifiEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_enabled");
          final int _cursorIndexOfSleepEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "sleep_enabled");
          final int _cursorIndexOfVoiceWakeEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_wake_enabled");
          final int _cursorIndexOfAiVoiceTone = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_voice_tone");
          final int _cursorIndexOfOtherVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "other_volume");
          final int _cursorIndexOfAiVoiceVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_voice_volume");
          final int _cursorIndexOfAiVoiceLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_voice_language");
          final int _cursorIndexOfAiVoiceToneServerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_voice_tone_server_code");
          // Sized from the row count. An empty table gives an empty list, not null.
          final List<DeviceStatus> _result = new ArrayList<DeviceStatus>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new DeviceStatus(_cursor.getString(_cursorIndexOfMacAddress), _cursor.isNull(_cursorIndexOfWifiEnabled) ? null : _cursor.getInt(_cursorIndexOfWifiEnabled) != 0, _cursor.isNull(_cursorIndexOfSleepEnabled) ? null : _cursor.getInt(_cursorIndexOfSleepEnabled) != 0, _cursor.isNull(_cursorIndexOfVoiceWakeEnabled) ? null : _cursor.getInt(_cursorIndexOfVoiceWakeEnabled) != 0, _cursor.isNull(_cursorIndexOfAiVoiceTone) ? null : _cursor.getString(_cursorIndexOfAiVoiceTone), _cursor.isNull(_cursorIndexOfOtherVolume) ? null : _cursor.getInt(_cursorIndexOfOtherVolume), _cursor.isNull(_cursorIndexOfAiVoiceVolume) ? null : _cursor.getInt(_cursorIndexOfAiVoiceVolume), _cursor.isNull(_cursorIndexOfAiVoiceLanguage) ? null : _cursor.getString(_cursorIndexOfAiVoiceLanguage), _cursor.isNull(_cursorIndexOfAiVoiceToneServerCode) ? null : _cursor.getString(_cursorIndexOfAiVoiceToneServerCode)));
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

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // This statement has no parameters and empties the whole table in one transaction.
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
  public Object updateVoiceWake(final String mac, final boolean enabled, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVoiceWake.acquire();
        // A primitive boolean is stored as 1 or 0. This path cannot store NULL, so afterwards the
        // flag is known.
        final int _tmp1 = enabled ? 1 : 0;
        _stmt.bindLong(1, _tmp1);
        _stmt.bindString(2, mac);
        try {
          __db.beginTransaction();
          try {
            // The number of rows changed is returned to the caller, and it is 0 when no row has
            // this MAC.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateVoiceWake.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateWifiEnabled(final String mac, final boolean enabled, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWifiEnabled.acquire();
        final int _tmp1 = enabled ? 1 : 0;
        _stmt.bindLong(1, _tmp1);
        _stmt.bindString(2, mac);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateWifiEnabled.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateWifiAndSleepEnabled(final String mac, final boolean wifiEnabled, final boolean sleepEnabled, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWifiAndSleepEnabled.acquire();
        // Both flags are bound as 1 or 0 and set by one statement in one transaction, so readers
        // see either both old values or both new values.
        final int _tmp1 = wifiEnabled ? 1 : 0;
        _stmt.bindLong(1, _tmp1);
        final int _tmp2 = sleepEnabled ? 1 : 0;
        _stmt.bindLong(2, _tmp2);
        // The MAC fills the third placeholder, the one in the WHERE clause. Swapping it with a
        // flag would match no row and return 0.
        _stmt.bindString(3, mac);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateWifiAndSleepEnabled.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateSleepEnabled(final String mac, final boolean enabled, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSleepEnabled.acquire();
        final int _tmp1 = enabled ? 1 : 0;
        _stmt.bindLong(1, _tmp1);
        _stmt.bindString(2, mac);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateSleepEnabled.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateOtherVolume(final String mac, final int volume, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOtherVolume.acquire();
        // The volume is stored exactly as given, with no range check.
        _stmt.bindLong(1, volume);
        _stmt.bindString(2, mac);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateOtherVolume.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateAiVoiceVolume(final String mac, final int volume, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAiVoiceVolume.acquire();
        // The same holds here: the AI voice volume is stored unchecked, and the return value is 0
        // when no row has this MAC.
        _stmt.bindLong(1, volume);
        _stmt.bindString(2, mac);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateAiVoiceVolume.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object clearAiVoiceToneServerCode(final String mac, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAiVoiceToneServerCode.acquire();
        // The MAC is the only argument. The returned count tells whether a row was touched,
        // whether or not it had a code.
        _stmt.bindString(1, mac);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAiVoiceToneServerCode.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateAiVoiceLanguage(final String mac, final String language, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAiVoiceLanguage.acquire();
        // language goes through bindString, so it must be non-null. The tone server code is left
        // untouched here, unlike in updateAiVoiceAndTone.
        _stmt.bindString(1, language);
        _stmt.bindString(2, mac);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateAiVoiceLanguage.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateAiVoiceTone(final String mac, final String tone, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAiVoiceTone.acquire();
        // The same tone fills two placeholders. Position 1 is the comparison inside the CASE, and
        // position 2 is the new value.
        _stmt.bindString(1, tone);
        _stmt.bindString(2, tone);
        _stmt.bindString(3, mac);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateAiVoiceTone.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateAiVoiceAndTone(final String mac, final boolean enabled, final String tone, final String language, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAiVoiceAndTone.acquire();
        // Binding follows the order of the placeholders in the SQL: the tone and language for the
        // CASE comparison, then the wake flag, then the new tone and language, then the MAC. Both
        // tone and language are bound with bindString, so they must be non-null.
        _stmt.bindString(1, tone);
        _stmt.bindString(2, language);
        final int _tmp3 = enabled ? 1 : 0;
        _stmt.bindLong(3, _tmp3);
        _stmt.bindString(4, tone);
        _stmt.bindString(5, language);
        _stmt.bindString(6, mac);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateAiVoiceAndTone.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateAiVoiceToneAndServerCode(final String mac, final String tone, final String serverCode, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAiVoiceToneAndServerCode.acquire();
        _stmt.bindString(1, tone);
        // serverCode may be null, in which case it is bound as SQL NULL and the stored code is
        // cleared while the tone is set. tone has no null branch.
        if (serverCode == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, serverCode);
        }
        _stmt.bindString(3, mac);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateAiVoiceToneAndServerCode.release(_stmt);
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The three Boolean columns are converted to 1 and 0 inline, and every other column is a
    // String or an Integer, so no type converter class is needed.
    return Collections.emptyList();
  }
}
