/*
 * Defines package lookups and a SQLite implementation that keeps one content_package row per id
 * and version. Every read goes through query, which maps cursor rows to ContentPackage by column
 * position. Every write goes through update, which appends id and version to the caller's
 * arguments. States and causes are stored as enum names and parsed back with valueOf.
 */
package com.raltalor.purple.android.content.manager.database

import android.database.sqlite.SQLiteDatabase
import com.raltalor.purple.android.content.PackageInstallState

interface PackageDao<T> {
    fun findPackage(id: String): T?
    fun findPackageVersion(id: String, version: Int): T?
    suspend fun findPackageVersionSuspend(id: String, version: Int): T?
    fun getAllPackages(): List<T>
    suspend fun getAllPackageIds(): List<String>
    fun getPackagesByStorage(storageId: String): List<T>
    fun getPackagesByStorageAndState(storageId: String, packageInstallState: PackageInstallState): List<T>
    fun getPackageRevision(id: String, version: Int): Int
    fun setStorageIdForPackage(id: String, version: Int, storageId: String)
}

data class ContentPackage(
    val id: String, val version: Int, val revision: Int, val storageId: String?,
    val state: PackageInstallState, val cause: DownloadFailureCause?
)

enum class DownloadFailureCause { NETWORK, STORAGE }

class SQLitePackageDao(private val db: SQLiteDatabase) : PackageDaoBase() {
    init {
        // Columns are read by position in query, so their order here must match the ContentPackage
        // constructor order.
        db.execSQL("CREATE TABLE IF NOT EXISTS content_package (id, version INTEGER, revision, storage_id, state, cause, PRIMARY KEY (id, version))")
    }

    /**
     * Highest version comes first, so firstOrNull gives the latest version, or null when the id
     * has no rows.
     */
    override fun findPackage(id: String) = query("id = ? ORDER BY version DESC", id).firstOrNull()
    override fun findPackageVersion(id: String, version: Int) = query("id = ? AND version = ?", id, "$version").firstOrNull()
    override suspend fun findPackageVersionSuspend(id: String, version: Int) = findPackageVersion(id, version)
    /**
     * A where clause of 1 matches every row.
     */
    override fun getAllPackages() = query("1")
    /**
     * distinct collapses the one-row-per-version entries, so rows for versions 1 and 2 of a yield
     * just a.
     */
    override suspend fun getAllPackageIds() = getAllPackages().map { it.id }.distinct()
    override fun getPackagesByStorage(storageId: String) = query("storage_id = ?", storageId)
    override fun getPackagesByStorageAndState(storageId: String, packageInstallState: PackageInstallState) =
        query("storage_id = ? AND state = ?", storageId, packageInstallState.name)
    /**
     * A missing version reports revision 0 rather than null.
     */
    override fun getPackageRevision(id: String, version: Int) = findPackageVersion(id, version)?.revision ?: 0
    override fun setStateForContentPackageVersion(id: String, version: Int, state: PackageInstallState, cause: DownloadFailureCause?) =
        update("state = ?, cause = ?", state.name, cause?.name, id, version)
    override fun setStorageIdForPackage(id: String, version: Int, storageId: String) = update("storage_id = ?", storageId, id, version)
    override fun queryInstallState(id: String, version: Int) = findPackageVersion(id, version)?.state
    override suspend fun queryInstallStateSuspend(id: String, version: Int) = queryInstallState(id, version)

    /**
     * An unknown state name makes valueOf throw IllegalArgumentException out of the read, and use
     * still closes the cursor; a null cause column stays null.
     */
    private fun query(where: String, vararg args: String) = db.rawQuery("SELECT * FROM content_package WHERE $where", args).use {
        buildList {
            while (it.moveToNext()) add(ContentPackage(it.getString(0), it.getInt(1), it.getInt(2), it.getString(3),
                PackageInstallState.valueOf(it.getString(4)), it.getString(5)?.let(DownloadFailureCause::valueOf)))
        }
    }

    /**
     * SET arguments must come first, because id and version are appended last to fill the two
     * WHERE placeholders.
     */
    private fun update(set: String, vararg args: Any?) = db.execSQL("UPDATE content_package SET $set WHERE id = ? AND version = ?", args)
}
