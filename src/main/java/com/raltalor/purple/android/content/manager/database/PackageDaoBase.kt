package com.raltalor.purple.android.content.manager.database

import com.raltalor.purple.android.content.PackageInstallState

/**
 * Base class for DAO implementations of type [ContentPackage].
 */
abstract class PackageDaoBase : PackageDao<ContentPackage> {
    abstract override fun findPackage(id: String): ContentPackage?

    abstract override fun findPackageVersion(id: String, version: Int): ContentPackage?

    abstract override suspend fun findPackageVersionSuspend(id: String, version: Int): ContentPackage?

    abstract override fun getAllPackages(): List<ContentPackage>

    abstract override suspend fun getAllPackageIds(): List<String>

    abstract override fun getPackagesByStorage(storageId: String): List<ContentPackage>

    abstract override fun getPackagesByStorageAndState(
        storageId: String,
        packageInstallState: PackageInstallState
    ): List<ContentPackage>

    abstract override fun getPackageRevision(id: String, version: Int): Int

    /**
     * Declared here rather than in the interface; cause defaults to null, so callers setting a
     * non-failure state can omit it.
     */
    abstract fun setStateForContentPackageVersion(
        id: String,
        version: Int,
        state: PackageInstallState,
        cause: DownloadFailureCause? = null
    )

    abstract override fun setStorageIdForPackage(
        id: String,
        version: Int,
        storageId: String
    )

    /**
     * Returns null when no state can be read; getInstallState maps that null to UNKNOWN.
     */
    protected abstract fun queryInstallState(
        id: String,
        version: Int
    ): PackageInstallState?

    protected abstract suspend fun queryInstallStateSuspend(
        id: String,
        version: Int
    ): PackageInstallState?

    /**
     * Get the [PackageInstallState] for the given content package [id] and [version].
     *
     * @param[id] The id of the content package for which to get the [PackageInstallState].
     * @param[version] The version of the content package for which to get the [PackageInstallState].
     *
     * @return the [PackageInstallState] or [PackageInstallState.UNKNOWN] if the state can't be retrieved.
     */
    open fun getInstallState(id: String, version: Int): PackageInstallState {
        // Null becomes UNKNOWN, so callers never have to handle a missing state.
        return queryInstallState(id, version)
            ?: PackageInstallState.UNKNOWN
    }

    /**
     * Gets the [PackageInstallState] for the given content package [id] and [version] asynchronously.
     *
     * @param[id] The id of the content package for which to get the [PackageInstallState].
     * @param[version] The version of the content package for which to get the [PackageInstallState].
     *
     * @return the [PackageInstallState] or [PackageInstallState.UNKNOWN] if the state can't be retrieved.
     */
    open suspend fun getInstallStateSuspend(id: String, version: Int): PackageInstallState {
        // Same null-to-UNKNOWN mapping as getInstallState, so both variants give the same result
        // for the same stored data.
        return queryInstallStateSuspend(id, version)
            ?: PackageInstallState.UNKNOWN
    }
}
