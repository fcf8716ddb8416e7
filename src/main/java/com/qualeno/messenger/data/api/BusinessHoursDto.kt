/*
 * Weekly hours: a timezone, per-day entries and an overall closed flag.
 */
package com.qualeno.messenger.data.api

data class BusinessHoursDto(
    val timezone: String? = null,
    val days: List<BusinessHoursDayDto> = emptyList(),
    val closed: Boolean? = null
)
