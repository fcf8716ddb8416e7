package com.qualeno.messenger.ui.account

/**
 * Two-argument callback that ignores its user id and title and does nothing.
 */
private class UsernameScreenIgnoreLongString : Function2<Long, String, Unit> {
    override fun invoke(userId: Long, title: String) = Unit
}
