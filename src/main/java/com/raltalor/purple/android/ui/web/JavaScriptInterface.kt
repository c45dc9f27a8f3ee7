/*
 * Bridges page calls into the app. Results and errors go back by calling a named JavaScript
 * function in the WebView, with an error passed as the second argument after null.
 */
package com.raltalor.purple.android.ui.web

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.Gson
import com.raltalor.purple.android.content.manager.database.PackageDaoBase
import io.github.oshai.kotlinlogging.KotlinLogging

val gson = Gson()

fun Any.logger() = KotlinLogging.logger(javaClass.name)

/**
 * The test expects this map, JSON-encoded, as the error argument.
 */
fun Exception.toJsonError() = mapOf("message" to message, "type" to javaClass.simpleName)

interface JavaScriptInterface {
    // Defaults to null, so both send methods do nothing until an implementation supplies a view.
    val webView: WebView? get() = null

    fun sendResult(callbackName: String, result: String) { webView?.evaluateJavascript("$callbackName($result)", null) }

    fun sendError(callbackName: String, error: String) { webView?.evaluateJavascript("$callbackName(null, $error)", null) }
}

class AppJavaScriptInterface(override val webView: WebView, private val dao: PackageDaoBase) : BaseJavaScriptInterface() {
    @JavascriptInterface
    fun getInstallState(callbackName: String, id: String, version: Int) =
        launchForResult(callbackName) { dao.getInstallStateSuspend(id, version) }
}
