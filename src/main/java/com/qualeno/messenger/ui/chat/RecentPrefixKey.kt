/*
 * Keys an emoji as the text "r-" followed by the emoji.
 */
package com.qualeno.messenger.ui.chat

internal object RecentPrefixKey : Function1<String, Any> {
    override fun invoke(emoji: String): Any = "r-$emoji"
}
