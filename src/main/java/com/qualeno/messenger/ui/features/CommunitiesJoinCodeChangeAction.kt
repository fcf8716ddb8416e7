/*
 * Forwards each typed join-code string, with the held code state, to the screen setter.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

internal class CommunitiesJoinCodeChangeAction(
    private val joinCode: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        communitiesScreenSetJoinCode(joinCode, it)
    }
}
