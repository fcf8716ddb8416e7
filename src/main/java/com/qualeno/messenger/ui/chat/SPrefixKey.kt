/*
 * Keys an emoji as the text "s-" followed by the emoji.
 */
package com.qualeno.messenger.ui.chat

internal object SPrefixKey : (String) -> Any {
    override fun invoke(emoji: String): Any = "s-$emoji"
}
