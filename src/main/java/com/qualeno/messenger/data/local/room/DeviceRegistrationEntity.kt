package com.qualeno.messenger.data.local.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A push token registered for this device.
 */
@Entity(tableName = "device_registration")
data class DeviceRegistrationEntity(
    @PrimaryKey val token: String
)
