/*
 * Lifecycle states stored by name in the content_package state column.
 */
package com.raltalor.purple.android.content

enum class PackageInstallState { UNKNOWN, DOWNLOADING, INSTALLED, FAILED }
