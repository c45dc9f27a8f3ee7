package com.raltalor.purple.android.ui.web

import android.webkit.WebView
import com.google.gson.Gson
import io.github.oshai.kotlinlogging.KotlinLogging

val gson = Gson()

fun Any.logger() = KotlinLogging.logger(javaClass.name)

fun Exception.toJsonError() = mapOf("message" to message, "type" to javaClass.simpleName)

interface JavaScriptInterface {
    val webView: WebView? get() = null

    fun sendResult(callbackName: String, result: String) { webView?.evaluateJavascript("$callbackName($result)", null) }

    fun sendError(callbackName: String, error: String) { webView?.evaluateJavascript("$callbackName(null, $error)", null) }
}
