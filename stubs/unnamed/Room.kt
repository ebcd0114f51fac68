// Stand-in for Room's runtime (area R): database base class, open delegate, connection, statement and
// invalidation tracker, handing on to android.database.sqlite.
package unnamed

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

abstract class BaseDatabase {
    private lateinit var sqlite: SQLiteDatabase
    lateinit var tracker: TableTracker
        private set

    abstract fun createTableTracker(): TableTracker
    abstract fun createOpenDelegate(): OpenDelegate
    abstract fun createAutoMigrations(autoMigrationSpecs: LinkedHashMap<*, *>): List<*>
    abstract fun getAutoMigrationSpecClasses(): Set<*>
    abstract fun getRequiredTypeConverterClasses(): LinkedHashMap<*, *>

    // Opens (or creates) the file database `name` in the app's databases dir; a new file gets the delegate's schema.
    fun open(context: Context, name: String) {
        val delegate = createOpenDelegate()
        sqlite = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null)
        if (sqlite.version == 0) inTransaction {
            delegate.createAllTables(SqlConnection(sqlite))
            sqlite.version = delegate.version
        }
        tracker = createTableTracker()
    }

    private fun <T> inTransaction(block: () -> T): T {
        sqlite.beginTransaction()
        try {
            return block().also { sqlite.setTransactionSuccessful() }
        } finally {
            sqlite.endTransaction()
        }
    }

    suspend fun <T> read(block: (SqlConnection) -> T): T = withContext(Dispatchers.IO) { block(SqlConnection(sqlite)) }

    // Runs block in one transaction, then tells the tracker that `table` changed.
    suspend fun <T> write(table: String, block: (SqlConnection) -> T): T =
        withContext(Dispatchers.IO) { inTransaction { block(SqlConnection(sqlite)) } }.also { tracker.changed(table) }
}

abstract class OpenDelegate(val version: Int) {
    abstract fun createAllTables(connection: SqlConnection)
}

class TableTracker(private val db: BaseDatabase, shadowTables: Map<*, *>, viewTables: Map<*, *>, vararg tables: String) {
    private val versions = tables.associateWith { MutableStateFlow(0L) }

    fun changed(table: String) = versions.getValue(table).update { it + 1 }

    // Reads once on collection and again after every write to `table`.
    fun <T> flow(table: String, read: (SqlConnection) -> T): Flow<T> = versions.getValue(table).map { db.read(read) }
}

class SqlConnection(private val db: SQLiteDatabase) {
    fun prepare(sql: String) = SqlStatement(db, sql)
}

// A query runs on the first step or column access; any other statement runs on step, with its bound arguments.
class SqlStatement(private val db: SQLiteDatabase, private val sql: String) : AutoCloseable {
    private val args = ArrayList<Any?>()
    private var opened: Cursor? = null
    private val cursor: Cursor
        get() = opened ?: db.rawQueryWithFactory({ _, driver, table, query ->
            args.forEachIndexed { i, a ->
                when (a) { null -> query.bindNull(i + 1); is Long -> query.bindLong(i + 1, a); else -> query.bindString(i + 1, a as String) }
            }
            SQLiteCursor(driver, table, query)
        }, sql, null, "").also { opened = it }

    private fun bind(index: Int, value: Any?) {
        while (args.size < index) args.add(null)
        args[index - 1] = value
    }
    fun bindLong(index: Int, value: Long) = bind(index, value)
    fun bindText(index: Int, value: String) = bind(index, value)
    fun bindNull(index: Int) = bind(index, null)

    fun step(): Boolean {
        if (DatabaseUtils.getSqlStatementType(sql) == DatabaseUtils.STATEMENT_SELECT) return cursor.moveToNext()
        db.execSQL(sql, args.toTypedArray())
        return false
    }
    val columnNames: Array<String> get() = cursor.columnNames
    fun getLong(index: Int) = cursor.getLong(index)
    fun getText(index: Int): String = cursor.getString(index)
    fun isNull(index: Int) = cursor.isNull(index)
    override fun close() { opened?.close() }
}

object StatementUtils {
    @JvmStatic fun getColumnIndexOrThrow(statement: SqlStatement, name: String): Int =
        statement.columnNames.indexOf(name).also {
            require(it >= 0) { "Column '$name' not found among ${statement.columnNames.toList()}" }
        }
}
