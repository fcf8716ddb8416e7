/*
 * Gson-read reply to a view-once screenshot report; missing keys stay null.
 */
package com.qualeno.messenger.data.api

data class ViewOnceScreenshotWrap(
    val recorded: Boolean? = null,
    val message: MessageDto? = null,
    val notice: String? = null,
)
