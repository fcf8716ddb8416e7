/*
 * Keys a message and name pair as uuid, a hyphen, then the name; a null uuid becomes the text
 * "null".
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.MessageDto

internal object PairUuidKey : (Pair<MessageDto, String>) -> String {
    override fun invoke(item: Pair<MessageDto, String>): String {
        val (dto, pName) = item
        return dto.uuid + "-" + pName
    }
}
