/*
 * One day's opening and closing times as strings, or a closed flag.
 */
package com.qualeno.messenger.data.api

data class BusinessHoursDayDto(
    val day: String? = null,
    val open: String? = null,
    val close: String? = null,
    val closed: Boolean? = null
)
