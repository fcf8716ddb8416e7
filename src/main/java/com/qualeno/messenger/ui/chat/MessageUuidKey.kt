/*
 * Keys a message by its uuid, using an empty string when null.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.MessageDto

internal object MessageUuidKey : (MessageDto) -> Any {
    override fun invoke(message: MessageDto): Any = message.uuid ?: ""
}
