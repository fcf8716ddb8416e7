/*
 * Returns each emoji string unchanged, so it serves as its own key.
 */
package com.qualeno.messenger.ui.chat

internal object IdentityKey : Function1<String, Any> {
    override fun invoke(emoji: String): Any = emoji
}
