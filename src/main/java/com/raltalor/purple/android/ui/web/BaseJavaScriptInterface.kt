package com.raltalor.purple.android.ui.web

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base JavaScript Interface implementation.
 */
open class BaseJavaScriptInterface : JavaScriptInterface {

    companion object {
        private val log = logger()
    }

    /**
     * Runs [block] and sends its result as JSON to [callbackName] on the main thread,
     * or the error as JSON if the block fails.
     */
    protected fun launchForResult(
        callbackName: String,
        block: suspend CoroutineScope.() -> Any?
    ) {
        // Launched in GlobalScope, so this call returns at once and the work is not tied to any
        // caller's lifecycle.
        GlobalScope.launch {
            try {
                // Serialized before switching to Main, so JSON work stays off the main thread.
                val result: String = block.invoke(this).run {
                    gson.toJson(this)
                }
                withContext(Dispatchers.Main) {
                    sendResult(callbackName, result)
                }
            } catch (e: Exception) {
                // Failures from the block or from serialization are also reported to callbackName,
                // via sendError.
                log.error(Exception(e)) { "Error: ${e.message}: ${e::class.java.simpleName}" }
                withContext(Dispatchers.Main) {
                    val errorResult: String = e.toJsonError().run {
                        gson.toJson(this)
                    }
                    sendError(callbackName, errorResult)
                }
            }
        }
    }
}
