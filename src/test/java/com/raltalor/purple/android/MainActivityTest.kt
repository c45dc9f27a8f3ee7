/*
 * Runs the activity under Robolectric and checks the database layer and the page bridge against
 * the same seeded rows. insert writes versions 1 and 2 of package a; the second version's state
 * and cause are given as raw SQL text.
 */
package com.raltalor.purple.android

import android.os.Looper.getMainLooper
import android.webkit.WebView
import com.raltalor.purple.android.content.PackageInstallState.*
import com.raltalor.purple.android.content.manager.database.DownloadFailureCause.STORAGE
import com.raltalor.purple.android.ui.web.AppJavaScriptInterface
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.setupActivity(MainActivity::class.java)
    private val dao = activity.packageDao

    /**
     * Opens the same content.db file the activity uses; the table already exists because
     * setupActivity ran onCreate.
     */
    private fun insert(state: String) = activity.openOrCreateDatabase("content.db", 0, null)
        .use { it.execSQL("INSERT INTO content_package VALUES ('a', 1, 3, 's', 'INSTALLED', NULL), ('a', 2, 4, 's', $state)") }

    @Test
    fun packages() = runBlocking {
        insert("'FAILED', 'NETWORK'")
        val a2 = dao.findPackageVersionSuspend("a", 2)!!
        assertEquals(listOf(a2, a2), listOf(dao.findPackage("a"), dao.getPackagesByStorageAndState("s", FAILED)[0]))
        // Version 3 has no row, so its install state reads UNKNOWN and its revision 0.
        assertEquals(listOf(UNKNOWN, 0, 4, "a"),
            listOf(dao.getInstallState("a", 3), dao.getPackageRevision("a", 3), dao.getPackageRevision("a", 2)) + dao.getAllPackageIds())
        dao.setStateForContentPackageVersion("a", 2, INSTALLED)
        dao.setStateForContentPackageVersion("a", 1, FAILED, STORAGE)
        dao.setStorageIdForPackage("a", 2, "t")
        // Only version 2 moved to storage t, and updating its state without a cause is expected to
        // clear the cause.
        assertEquals(listOf(a2.copy(storageId = "t", state = INSTALLED, cause = null)), dao.getPackagesByStorage("t"))
        assertEquals(STORAGE, dao.findPackageVersion("a", 1)?.cause)
    }

    @Test
    fun pageCalls() {
        // GONE is not a PackageInstallState constant, so reading version 2 fails and the bridge
        // must send the error form.
        insert("'GONE', NULL")
        val webView = shadowOf(shadowOf(activity).contentView as WebView)
        val error = "null, {\"message\":\"No enum constant ${UNKNOWN.javaClass.name}.GONE\",\"type\":\"IllegalArgumentException\"}"
        for ((version, result) in listOf(1 to "\"INSTALLED\"", 3 to "\"UNKNOWN\"", 2 to error)) {
            (webView.getJavascriptInterface("app") as AppJavaScriptInterface).getInstallState("cb", "a", version)
            // Polls up to 200 times, 10 ms apart, idling the main looper each time so the posted
            // evaluateJavascript call runs.
            repeat(200) { if (webView.lastEvaluatedJavascript != "cb($result)") Thread.sleep(10).also { shadowOf(getMainLooper()).idle() } }
            assertEquals("cb($result)", webView.lastEvaluatedJavascript)
        }
    }
}
