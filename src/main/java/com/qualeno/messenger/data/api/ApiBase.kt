package com.qualeno.messenger.data.api

/**
 * The one setting that points the app at its backend: the system property `messenger.api.base`
 * (e.g. `-Dmessenger.api.base=http://127.0.0.1:8080/api/v1/messenger/`) when a run or test sets
 * it, else the URL that the calling code gives.
 */
object ApiBase {
    fun url(default: String): String =
        System.getProperty("messenger.api.base")?.takeIf { it.isNotBlank() } ?: default
}
