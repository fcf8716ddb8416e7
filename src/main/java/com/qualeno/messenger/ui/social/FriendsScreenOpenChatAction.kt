/*
 * Wraps the chat-opening click for one user as a function object, handing its stored scope,
 * repository, callback and error and info states to openChat on each invoke.
 */
package com.qualeno.messenger.ui.social

internal class FriendsScreenOpenChatAction(
    private val user: com.qualeno.messenger.data.api.PublicUserDto,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val social: com.qualeno.messenger.data.SocialRepository,
    private val onOpenChat: (String, String, String) -> Unit,
    private val error: androidx.compose.runtime.MutableState<String>,
    private val info: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() = openChat(scope, social, onOpenChat, error, info, user)
}
