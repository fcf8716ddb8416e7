/*
 * No-argument callback that binds a fixed memberId, possibly null, and passes it to
 * setMemberMenuId on each call.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class MemberMenuIdSetter(
    private val memberId: Long?,
    private val memberMenuIdState: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        setMemberMenuId(memberMenuIdState, memberId)
    }
}
