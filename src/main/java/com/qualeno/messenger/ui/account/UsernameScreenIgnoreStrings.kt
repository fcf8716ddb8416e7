package com.qualeno.messenger.ui.account

/**
 * Two-argument callback that ignores its chat id and title and does nothing.
 */
private class UsernameScreenIgnoreStrings : Function2<String, String, Unit> {
    override fun invoke(chatUuid: String, title: String) = Unit
}
