/*
 * Records whether the last send was encrypted and resets the send tips, showing the clear-text
 * honesty notice only for unencrypted sends and always clearing the queued-outbox tip.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.crypto.ChatE2eeText

internal class SendStateResetHandler(
    private val lastSendEncrypted: MutableState<Boolean>,
    private val sendHonestyTip: MutableState<String?>,
    private val outboxQueuedTip: MutableState<String?>,
) : (Boolean) -> Unit {
    override fun invoke(encrypt: Boolean) {
        lastSendEncrypted.value = encrypt
        sendHonestyTip.value = if (encrypt) null else ChatE2eeText.honestySentClearUntilPeerKeys()
        outboxQueuedTip.value = null
    }

}
