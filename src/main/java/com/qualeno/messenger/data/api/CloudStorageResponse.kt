/*
 * Cloud storage reply read by Gson; each field may be absent, leaving null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CloudStorageResponse(
    val storage: CloudStorageDto? = null,
    @SerializedName("drive_status") val driveStatus: String? = null,
    val message: String? = null,
)
