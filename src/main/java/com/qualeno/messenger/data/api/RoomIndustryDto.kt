/*
 * Industry entry in which both slug and name are nullable and have no defaults.
 */
package com.qualeno.messenger.data.api

data class RoomIndustryDto(
    val slug: String?,
    val name: String?
)
