// Stand-in for Room's runtime (area R): database base class, open delegate, connection, statement and
// invalidation tracker, over a bundled SQLite driver (sqlite-jdbc, which also runs on Linux Arm, where
// Robolectric has no native SQLite).
package unnamed

import android.content.Context
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.Types
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

abstract class BaseDatabase {
    private lateinit var connection: Connection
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
        val file = context.getDatabasePath(name).also { it.parentFile?.mkdirs() }
        connection = org.sqlite.JDBC().connect("jdbc:sqlite:" + file.path, Properties())
        val sql = SqlConnection(connection)
        if (sql.prepare("PRAGMA user_version").use { it.step(); it.getLong(0) } == 0L) inTransaction {
            delegate.createAllTables(sql)
            sql.prepare("PRAGMA user_version = " + delegate.version).use { it.step() }
        }
        tracker = createTableTracker()
    }

    // One connection: reads and transactions take turns on it.
    private fun <T> inTransaction(block: () -> T): T = synchronized(this) {
        connection.autoCommit = false
        try {
            block().also { connection.commit() }
        } catch (t: Throwable) {
            connection.rollback()
            throw t
        } finally {
            connection.autoCommit = true
        }
    }

    suspend fun <T> read(block: (SqlConnection) -> T): T =
        withContext(Dispatchers.IO) { synchronized(this@BaseDatabase) { block(SqlConnection(connection)) } }

    // Runs block in one transaction, then tells the tracker that `table` changed.
    suspend fun <T> write(table: String, block: (SqlConnection) -> T): T =
        withContext(Dispatchers.IO) { inTransaction { block(SqlConnection(connection)) } }.also { tracker.changed(table) }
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

class SqlConnection(private val connection: Connection) {
    fun prepare(sql: String) = SqlStatement(connection.prepareStatement(sql))
}

// A query runs on its first step or column-name read; any other statement runs on step.
class SqlStatement(private val statement: PreparedStatement) : AutoCloseable {
    private var opened: ResultSet? = null
    private val rows: ResultSet get() = opened ?: statement.executeQuery().also { opened = it }

    fun bindLong(index: Int, value: Long) = statement.setLong(index, value)
    fun bindText(index: Int, value: String) = statement.setString(index, value)
    fun bindNull(index: Int) = statement.setNull(index, Types.NULL)

    fun step(): Boolean {
        if (opened == null) {
            if (!statement.execute()) return false
            opened = statement.resultSet
        }
        return rows.next()
    }
    val columnNames: Array<String> get() = rows.metaData.run { Array(columnCount) { getColumnName(it + 1) } }
    fun getLong(index: Int) = rows.getLong(index + 1)
    fun getText(index: Int): String = rows.getString(index + 1)
    fun isNull(index: Int) = rows.getObject(index + 1) == null
    override fun close() = statement.close()
}

object StatementUtils {
    @JvmStatic fun getColumnIndexOrThrow(statement: SqlStatement, name: String): Int =
        statement.columnNames.indexOf(name).also {
            require(it >= 0) { "Column '$name' not found among ${statement.columnNames.toList()}" }
        }
}
