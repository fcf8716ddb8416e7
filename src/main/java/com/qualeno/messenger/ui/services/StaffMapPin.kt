/*
 * Map pin record; as a data class, equality compares all five fields.
 */
package com.qualeno.messenger.ui.services

internal data class StaffMapPin(
    val uuid: String,
    val name: String,
    val lat: Double,
    val lng: Double,
    val approximate: Boolean,
)
