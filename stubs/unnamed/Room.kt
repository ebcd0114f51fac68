// Stand-in for Room's runtime: database base class, open delegate, connection, statement and
// invalidation tracker, over Android's own SQLite (android.database.sqlite).
package unnamed

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteProgram
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

abstract class BaseDatabase {
    private lateinit var database: SQLiteDatabase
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
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null)
        if (database.version == 0) inTransaction {
            delegate.createAllTables(SqlConnection(database))
            database.version = delegate.version
        }
        tracker = createTableTracker()
    }

    private fun <T> inTransaction(block: () -> T): T {
        database.beginTransaction()
        try {
            return block().also { database.setTransactionSuccessful() }
        } finally {
            database.endTransaction()
        }
    }

    // Android's connection pool lets reads and transactions take turns.
    suspend fun <T> read(block: (SqlConnection) -> T): T =
        withContext(Dispatchers.IO) { block(SqlConnection(database)) }

    // Runs block in one transaction, then tells the tracker that `table` changed.
    suspend fun <T> write(table: String, block: (SqlConnection) -> T): T =
        withContext(Dispatchers.IO) { inTransaction { block(SqlConnection(database)) } }.also { tracker.changed(table) }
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

class SqlConnection(private val database: SQLiteDatabase) {
    fun prepare(sql: String) = SqlStatement(database, sql)
}

// Arguments are kept until the statement runs. A query (SELECT or PRAGMA) runs on its first step or column-name
// read and steps through its rows; any other statement runs on step.
class SqlStatement(private val database: SQLiteDatabase, private val sql: String) : AutoCloseable {
    private val args = HashMap<Int, Any?>()
    private val returnsRows = DatabaseUtils.getSqlStatementType(sql)
        .let { it == DatabaseUtils.STATEMENT_SELECT || it == DatabaseUtils.STATEMENT_PRAGMA }
    private var opened: Cursor? = null
    private val rows: Cursor
        get() = opened ?: database.rawQueryWithFactory({ _, driver, table, query ->
            SQLiteCursor(driver, table, bound(query))
        }, sql, null, "").also { opened = it }

    fun bindLong(index: Int, value: Long) = args.set(index, value)
    fun bindText(index: Int, value: String) = args.set(index, value)
    fun bindNull(index: Int) = args.set(index, null)
    private fun <P : SQLiteProgram> bound(program: P) =
        program.also { args.forEach { (i, value) -> DatabaseUtils.bindObjectToProgram(program, i, value) } }

    fun step(): Boolean {
        if (!returnsRows) {
            database.compileStatement(sql).use { bound(it).execute() }
            return false
        }
        return rows.moveToNext()
    }
    val columnNames: Array<String> get() = rows.columnNames
    fun getLong(index: Int) = rows.getLong(index)
    fun getText(index: Int): String = rows.getString(index)
    fun isNull(index: Int) = rows.isNull(index)
    override fun close() { opened?.close() }
}

object StatementUtils {
    @JvmStatic fun getColumnIndexOrThrow(statement: SqlStatement, name: String): Int =
        statement.columnNames.indexOf(name).also {
            require(it >= 0) { "Column '$name' not found among ${statement.columnNames.toList()}" }
        }
}
