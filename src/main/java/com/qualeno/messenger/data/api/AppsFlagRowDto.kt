/*
 * Models one flag row; any JSON key left out stays null here.
 */
package com.qualeno.messenger.data.api

data class AppsFlagRowDto(
    val key: String? = null,
    val enabled: Boolean? = null,
    val state: String? = null,
    val meta: Map<String, Any>? = null,
)
