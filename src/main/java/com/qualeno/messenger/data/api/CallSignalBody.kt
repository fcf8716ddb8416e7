/*
 * Request body pairing a signal type string with a payload map whose values may be null.
 */
package com.qualeno.messenger.data.api

data class CallSignalBody(
    val type: String,
    val payload: Map<String, Any?>
)
