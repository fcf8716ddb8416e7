package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.MessageDto

/**
 * What a message row shows, as one string: two messages with the same fingerprint draw alike
 * (identity, body, type, edit/delete/view-once state, reactions and receipts).
 */
internal fun messageListFingerprint(m: MessageDto): CharSequence = buildString {
    append(MessageStableKey(m)).append('|')
    append(m.body.orEmpty()).append('|')
    append(m.type.orEmpty()).append('|')
    append(m.editedAt.orEmpty()).append('|')
    append(m.isDeleted == true).append('|')
    append(m.viewOnceOpened == true).append('|')
    m.reactions.orEmpty().forEach { append(it).append(',') }
    append('|')
    m.receipts.orEmpty().forEach { append(it.deliveredAt.orEmpty()).append('/').append(it.readAt.orEmpty()).append(',') }
}
