/*
 * Request body holding one message UUID, serialized under the JSON key message_uuid.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class StarMessageBody(
    @SerializedName("message_uuid") val messageUuid: String
)
