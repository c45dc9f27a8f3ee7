package com.raltalor.purple.android.content.manager.database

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
