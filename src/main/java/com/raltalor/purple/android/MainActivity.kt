/*
 * Hosts one WebView with JavaScript enabled and exposes a package-state bridge to the page as the
 * global "app", backed by a private SQLite database.
 */
package com.raltalor.purple.android

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import com.raltalor.purple.android.content.manager.database.SQLitePackageDao
import com.raltalor.purple.android.ui.web.AppJavaScriptInterface

class MainActivity : Activity() {
    /**
     * Lazy, so the database and its table are first created when onCreate builds the bridge.
     */
    val packageDao by lazy { SQLitePackageDao(openOrCreateDatabase("content.db", MODE_PRIVATE, null)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply {
            settings.javaScriptEnabled = true
            addJavascriptInterface(AppJavaScriptInterface(this, packageDao), "app")
        })
    }
}
