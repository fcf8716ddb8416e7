/*
 * Holds the count read from marked_read in a mark-read reply.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class MarkReadResponse(
    @SerializedName("marked_read") val markedRead: Int?,
)
