/*
 * Binds one user together with the scope, repository, chat-opening callback and the error and info
 * message states into a zero-argument action; every invocation hands all of them unchanged to the
 * top-level openChat function.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.PublicUserDto

import kotlinx.coroutines.CoroutineScope

internal class OpenChatAction(
	private val user: PublicUserDto,
	private val scope: CoroutineScope,
	private val social: SocialRepository,
	private val onOpenChat: (String, String, String) -> Unit,
	private val error: MutableState<String>,
	private val info: MutableState<String>,
) : () -> Unit {

	override fun invoke() {
		openChat(
			scope = scope,
			social = social,
			onOpenChat = onOpenChat,
			error = error,
			info = info,
			user = user,
		)
	}
}
