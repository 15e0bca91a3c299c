package com.elvafen.remotecontrol.database.dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import androidx.room.util.createCancellationSignal
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

/**
 * What the DAO implementations of this package share, in place of the code Room's annotation
 * processor would generate: the FacilityStore writes of one table, built from its column list,
 * and the running of a DAO's own SQL on Room's runtime.
 *
 * The SQL run here names the tables and columns of the schema that AppDatabase_Impl creates
 * (facilities, facility_modules, ...), which is also what the rows read back are mapped from.
 *
 * @param columns every column of the table, in the order values returns their values
 * @param keyColumns the primary key columns, each one of columns
 * @param values the column values of one entity, already turned into what SQLite stores
 */
internal class TableStore<T>(
    private val db: RoomDatabase,
    table: String,
    private val columns: List<String>,
    keyColumns: List<String>,
    private val values: (T) -> List<Any?>
) : FacilityStore<T> {

    private val keyIndices = keyColumns.map { columns.indexOf(it) }
    private val columnList = columns.joinToString(",") { "`$it`" }
    private val placeholders = columns.joinToString(",") { "?" }
    private val keyCondition = keyColumns.joinToString(" AND ") { "`$it` = ?" }

    // A row whose key is stored already fails this insert and is then updated instead.
    private val insertAdapter = object : EntityInsertionAdapter<T>(db) {
        override fun createQuery() = "INSERT INTO `$table` ($columnList) VALUES ($placeholders)"
        override fun bind(statement: SupportSQLiteStatement, entity: T) = bindAll(statement, values(entity))
    }

    private val updateAdapter = object : EntityDeletionOrUpdateAdapter<T>(db) {
        override fun createQuery() = "UPDATE OR ABORT `$table` SET ${columns.joinToString(",") { "`$it` = ?" }} WHERE $keyCondition"
        override fun bind(statement: SupportSQLiteStatement, entity: T) {
            val row = values(entity)
            bindAll(statement, row + keyIndices.map { row[it] })
        }
    }

    private val deleteAdapter = object : EntityDeletionOrUpdateAdapter<T>(db) {
        override fun createQuery() = "DELETE FROM `$table` WHERE $keyCondition"
        override fun bind(statement: SupportSQLiteStatement, entity: T) {
            val row = values(entity)
            bindAll(statement, keyIndices.map { row[it] })
        }
    }

    private val upsertAdapter = EntityUpsertionAdapter(insertAdapter, updateAdapter)

    override suspend fun insert(item: T) = write { upsertAdapter.upsert(item) }

    override suspend fun insertAll(items: List<T>) = write { upsertAdapter.upsert(items) }

    override suspend fun save(item: T) = write { upsertAdapter.upsert(item) }

    override suspend fun saveAll(items: List<T>) = write { upsertAdapter.upsert(items) }

    override suspend fun store(items: List<T>) = write { upsertAdapter.upsert(items) }

    override suspend fun update(item: T) = write { updateAdapter.handle(item) }

    override suspend fun delete(item: T) = write { deleteAdapter.handle(item) }

    private suspend fun write(block: () -> Any) {
        CoroutinesRoom.execute(db, true, Callable {
            db.beginTransaction()
            try {
                block()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        })
    }
}

/**
 * Binds values to the statement's arguments 1, 2, ... Booleans are stored as 1 or 0, as Room
 * stores them.
 */
internal fun bindAll(program: SupportSQLiteProgram, values: List<Any?>) {
    values.forEachIndexed { i, value ->
        val index = i + 1
        when (value) {
            null -> program.bindNull(index)
            is String -> program.bindString(index, value)
            is Boolean -> program.bindLong(index, if (value) 1L else 0L)
            is Int -> program.bindLong(index, value.toLong())
            is Long -> program.bindLong(index, value)
            is Float -> program.bindDouble(index, value.toDouble())
            is Double -> program.bindDouble(index, value)
            else -> throw IllegalArgumentException("cannot bind ${value.javaClass} to a query argument")
        }
    }
}

/**
 * Replaces each "(?*)" of the SQL by as many placeholders as the list argument has elements, and
 * spreads the list into the arguments. Example: ("a IN (?*)", [listOf(1, 2)]) runs
 * "a IN (?,?)" with 1 and 2.
 */
private fun expand(sql: String, args: List<Any?>): Pair<String, List<Any?>> {
    val builder = StringBuilder()
    val flatArgs = mutableListOf<Any?>()
    var argIndex = 0
    var start = 0
    while (true) {
        val next = sql.indexOf('?', start)
        if (next < 0) {
            builder.append(sql, start, sql.length)
            break
        }
        builder.append(sql, start, next)
        val arg = args[argIndex++]
        if (sql.startsWith("?*", next)) {
            val list = arg as List<*>
            appendPlaceholders(builder, list.size)
            flatArgs.addAll(list)
            start = next + 2
        } else {
            builder.append('?')
            flatArgs.add(arg)
            start = next + 1
        }
    }
    return builder.toString() to flatArgs
}

private fun <R> RoomDatabase.read(sql: String, args: List<Any?>, readCursor: (Cursor) -> R): R {
    val (expandedSql, flatArgs) = expand(sql, args)
    val query = RoomSQLiteQuery.acquire(expandedSql, flatArgs.size)
    bindAll(query, flatArgs)
    val cursor = query(this, query, false, null)
    try {
        return readCursor(cursor)
    } finally {
        cursor.close()
        query.release()
    }
}

private fun <R> readRows(cursor: Cursor, readRow: (Cursor) -> R): List<R> {
    val result = ArrayList<R>(cursor.count)
    while (cursor.moveToNext()) {
        result.add(readRow(cursor))
    }
    return result
}

/** Runs a SELECT off the caller's thread and maps every row. */
internal suspend fun <R> RoomDatabase.queryList(sql: String, args: List<Any?>, readRow: (Cursor) -> R): List<R> =
    CoroutinesRoom.execute(this, false, createCancellationSignal(), Callable {
        read(sql, args) { readRows(it, readRow) }
    })

/** Runs a SELECT off the caller's thread and maps its first row, or gives null without one. */
internal suspend fun <R> RoomDatabase.queryFirst(sql: String, args: List<Any?>, readRow: (Cursor) -> R): R? =
    CoroutinesRoom.execute(this, false, createCancellationSignal(), Callable {
        read(sql, args) { if (it.moveToFirst()) readRow(it) else null }
    })

/** Runs a SELECT on the calling thread, which must not be the main thread. */
internal fun <R> RoomDatabase.queryListNow(sql: String, args: List<Any?>, readRow: (Cursor) -> R): List<R> {
    assertNotSuspendingTransaction()
    return read(sql, args) { readRows(it, readRow) }
}

/**
 * A LiveData that runs the SELECT again whenever one of the tables changes, as Room's own
 * LiveData queries do.
 */
internal fun <R> RoomDatabase.liveList(table: String, sql: String, args: List<Any?>, readRow: (Cursor) -> R): LiveData<List<R>> =
    invalidationTracker.createLiveData(arrayOf(table), false, Callable {
        read(sql, args) { readRows(it, readRow) }
    })

internal fun <R> RoomDatabase.liveFirst(table: String, sql: String, args: List<Any?>, readRow: (Cursor) -> R): LiveData<R?> =
    invalidationTracker.createLiveData(arrayOf(table), false, Callable {
        read(sql, args) { if (it.moveToFirst()) readRow(it) else null }
    })

private fun RoomDatabase.executeNow(sql: String, args: List<Any?>) {
    val (expandedSql, flatArgs) = expand(sql, args)
    val statement = compileStatement(expandedSql)
    bindAll(statement, flatArgs)
    beginTransaction()
    try {
        statement.executeUpdateDelete()
        setTransactionSuccessful()
    } finally {
        endTransaction()
        statement.close()
    }
}

/** Runs an UPDATE, DELETE or INSERT off the caller's thread, in a transaction. */
internal suspend fun RoomDatabase.execute(sql: String, args: List<Any?>) {
    CoroutinesRoom.execute(this, true, Callable { executeNow(sql, args) })
}

/** Runs an UPDATE, DELETE or INSERT on the calling thread, which must not be the main thread. */
internal fun RoomDatabase.executeBlocking(sql: String, args: List<Any?>) {
    executeNow(sql, args)
}

internal fun Cursor.string(column: String): String? =
    getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }

internal fun Cursor.boolean(column: String): Boolean? =
    getColumnIndexOrThrow(column).let { if (isNull(it)) null else getInt(it) != 0 }

internal fun Cursor.int(column: String): Int? =
    getColumnIndexOrThrow(column).let { if (isNull(it)) null else getInt(it) }

internal fun Cursor.long(column: String): Long? =
    getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }

internal fun Cursor.float(column: String): Float? =
    getColumnIndexOrThrow(column).let { if (isNull(it)) null else getFloat(it) }
