/*
 * Room DAO for ai_glasses_lan_info rows, each pairing a MAC address with an SSID, a password and
 * create/update times. The three writes (insertOrUpdate, deleteByMacAddress, deleteAll) run as
 * suspend calls through CoroutinesRoom with the transaction flag set, each wrapped in an explicit
 * begin, mark-successful and end sequence. The three reads run without that flag and carry a
 * cancellation signal. Write statements are compiled once in the constructor and shared: each
 * write acquires one and releases it in finally. Each read acquires a pooled RoomSQLiteQuery
 * before dispatch and releases it after its cursor closes.
 */
package com.fenrozo.smartwatch.app.db.dao;

import android.database.Cursor;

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

import com.fenrozo.smartwatch.app.db.entity.AIGlassesLanInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AIGlassesLanInfoDao_Impl implements AIGlassesLanInfoDao {
    private final RoomDatabase __db;
    /**
     * Shared compiled statements; pairing each acquire with release lets later calls reuse them
     * instead of recompiling.
     */
    private final SharedSQLiteStatement __deleteAllStatement;
    private final SharedSQLiteStatement __deleteByMacAddressStatement;
    /**
     * Binds an AIGlassesLanInfo into the INSERT OR REPLACE statement for insertOrUpdate.
     */
    private final EntityInsertionAdapter<AIGlassesLanInfo> __insertionAdapterOfAIGlassesLanInfo;

    public AIGlassesLanInfoDao_Impl(@NonNull RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfAIGlassesLanInfo = new EntityInsertionAdapter<AIGlassesLanInfo>(roomDatabase) {
            @Override
            protected void bind(@NonNull SupportSQLiteStatement supportSQLiteStatement, @NonNull AIGlassesLanInfo aIGlassesLanInfo) {
                // Bind indexes 1 to 6 follow the column list in createQuery; reordering either one
                // requires reordering the other.
                supportSQLiteStatement.bindLong(1, aIGlassesLanInfo.getId());
                supportSQLiteStatement.bindString(2, aIGlassesLanInfo.getMacAddress());
                supportSQLiteStatement.bindString(3, aIGlassesLanInfo.getSsid());
                supportSQLiteStatement.bindString(4, aIGlassesLanInfo.getPassword());
                supportSQLiteStatement.bindLong(5, aIGlassesLanInfo.getCreateTime());
                supportSQLiteStatement.bindLong(6, aIGlassesLanInfo.getUpdateTime());
            }

            @Override
            @NonNull
            protected String createQuery() {
                // nullif(?, 0) binds NULL instead of an id of 0, so an entity with id 0 is not
                // written with key 0. OR REPLACE makes a row that clashes on a key or unique
                // constraint replace the existing row rather than fail.
                return "INSERT OR REPLACE INTO `ai_glasses_lan_info` (`id`,`macAddress`,`ssid`,`password`,`createTime`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        this.__deleteByMacAddressStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            @NonNull
            public String createQuery() {
                // The single parameter is bound per call in deleteByMacAddress; every row with
                // that MAC is removed, and none if there is no match.
                return "DELETE FROM ai_glasses_lan_info WHERE macAddress = ?";
            }
        };
        this.__deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            @NonNull
            public String createQuery() {
                return "DELETE FROM ai_glasses_lan_info";
            }
        };
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        // Empty because every column maps directly to an int, long or String without type
        // converters.
        return Collections.emptyList();
    }

    @Override
    public Object insertOrUpdate(AIGlassesLanInfo aIGlassesLanInfo, Continuation<? super Unit> continuation) {
        // The true flag asks Room to run the callable in its transaction context; the explicit
        // transaction inside keeps the insert atomic.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                AIGlassesLanInfoDao_Impl.this.__db.beginTransaction();
                try {
                    AIGlassesLanInfoDao_Impl.this.__insertionAdapterOfAIGlassesLanInfo.insert(aIGlassesLanInfo);
                    // Only marking the transaction successful makes endTransaction commit; an
                    // exception from insert skips this, so the row change is rolled back.
                    AIGlassesLanInfoDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    AIGlassesLanInfoDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByMacAddress(String str, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                // The statement is taken from the shared pool per call and rebound with this
                // call's MAC address.
                SupportSQLiteStatement acquire = AIGlassesLanInfoDao_Impl.this.__deleteByMacAddressStatement.acquire();
                acquire.bindString(1, str);
                try {
                    AIGlassesLanInfoDao_Impl.this.__db.beginTransaction();
                    try {
                        acquire.executeUpdateDelete();
                        AIGlassesLanInfoDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        AIGlassesLanInfoDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    // Releasing in the outer finally returns the shared statement even when the
                    // delete or the commit throws.
                    AIGlassesLanInfoDao_Impl.this.__deleteByMacAddressStatement.release(acquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                SupportSQLiteStatement acquire = AIGlassesLanInfoDao_Impl.this.__deleteAllStatement.acquire();
                try {
                    AIGlassesLanInfoDao_Impl.this.__db.beginTransaction();
                    try {
                        // Deletes every row; the affected-row count returned here is discarded.
                        acquire.executeUpdateDelete();
                        AIGlassesLanInfoDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        AIGlassesLanInfoDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    // Released even on failure, so the next deleteAll can reuse the compiled
                    // statement.
                    AIGlassesLanInfoDao_Impl.this.__deleteAllStatement.release(acquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object getByMacAddress(String str, Continuation<? super AIGlassesLanInfo> continuation) {
        // Acquired and bound on the calling thread before dispatch; released in the callable's
        // finally, so each query object serves exactly one execution.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM ai_glasses_lan_info WHERE macAddress = ?", 1);
        acquire.bindString(1, str);
        // The false flag means no transaction; the cancellation signal lets a cancelled coroutine
        // abort the running query.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<AIGlassesLanInfo>() {
            @Override
            @Nullable
            public AIGlassesLanInfo call() throws Exception {
                AIGlassesLanInfo aIGlassesLanInfo;
                Cursor query = DBUtil.query(AIGlassesLanInfoDao_Impl.this.__db, acquire, false, null);
                try {
                    // Columns are located by name, so SELECT * works whatever the table's column
                    // order; a missing column makes the lookup throw.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "macAddress");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "ssid");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "password");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "createTime");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "updateTime");
                    // Only the first row is read. If several rows share the MAC, the query does
                    // not fix which one comes back; with no match the result is null.
                    if (query.moveToFirst()) {
                        // id is read with getInt, although the insert binds it with bindLong.
                        aIGlassesLanInfo = new AIGlassesLanInfo(query.getInt(columnIndexOrThrow), query.getString(columnIndexOrThrow2), query.getString(columnIndexOrThrow3), query.getString(columnIndexOrThrow4), query.getLong(columnIndexOrThrow5), query.getLong(columnIndexOrThrow6));
                    } else {
                        aIGlassesLanInfo = null;
                    }
                    return aIGlassesLanInfo;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(Continuation<? super List<AIGlassesLanInfo>> continuation) {
        // Most recently updated rows come first; the query has no parameters, hence the argument
        // count of 0.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM ai_glasses_lan_info ORDER BY updateTime DESC", 0);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<AIGlassesLanInfo>>() {
            @Override
            @NonNull
            public List<AIGlassesLanInfo> call() throws Exception {
                Cursor query = DBUtil.query(AIGlassesLanInfoDao_Impl.this.__db, acquire, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "macAddress");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "ssid");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "password");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "createTime");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "updateTime");
                    // getCount presizes the list; an empty table gives an empty list, never null.
                    ArrayList<AIGlassesLanInfo> arrayList = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        arrayList.add(new AIGlassesLanInfo(query.getInt(columnIndexOrThrow), query.getString(columnIndexOrThrow2), query.getString(columnIndexOrThrow3), query.getString(columnIndexOrThrow4), query.getLong(columnIndexOrThrow5), query.getLong(columnIndexOrThrow6)));
                    }
                    return arrayList;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object existsByMacAddress(String str, Continuation<? super Integer> continuation) {
        // COUNT(*) returns a count, not a flag: two rows with the same MAC give 2, so callers
        // should test for a value greater than zero.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ai_glasses_lan_info WHERE macAddress = ?", 1);
        acquire.bindString(1, str);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<Integer>() {
            @Override
            @NonNull
            public Integer call() throws Exception {
                Cursor query = DBUtil.query(AIGlassesLanInfoDao_Impl.this.__db, acquire, false, null);
                try {
                    // COUNT(*) yields one row; the fallback to 0 covers a cursor that has no first
                    // row.
                    Integer valueOf = query.moveToFirst() ? Integer.valueOf(query.getInt(0)) : Integer.valueOf(0);
                    return valueOf;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }
}
