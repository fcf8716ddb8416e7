/*
 * Maps one message to its messageListFingerprint value, the same way NextFingerprint does.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.MessageDto

private object PrevFingerprint : (MessageDto) -> CharSequence {
    override fun invoke(it: MessageDto): CharSequence = messageListFingerprint(it)
}
