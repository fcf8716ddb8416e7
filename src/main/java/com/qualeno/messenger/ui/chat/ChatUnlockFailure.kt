/*
 * On unlock failure, shows the given message as a long toast, then leaves the chat via onBack.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import android.widget.Toast

internal class ChatUnlockFailure(
    private val chatContext: Context,
    private val actions: ChatScreenActions
) : (String) -> Unit {
    override fun invoke(it: String) {
        Toast.makeText(chatContext, it, Toast.LENGTH_LONG).show()
        actions.onBack()
    }
}
