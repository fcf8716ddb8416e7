/*
 * No-argument callback that, on every call, passes null for memberMenuIdState to setMemberMenuId.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class MemberMenuIdReset(
    private val memberMenuIdState: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        setMemberMenuId(memberMenuIdState, null)
    }
}
