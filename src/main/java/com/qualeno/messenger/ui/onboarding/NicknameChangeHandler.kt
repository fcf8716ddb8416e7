/*
 * Callback that writes each received string into the nickname state unchanged.
 */
package com.qualeno.messenger.ui.onboarding

private class NicknameChangeHandler(
    private val nickname: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        nickname.value = it
    }
}
