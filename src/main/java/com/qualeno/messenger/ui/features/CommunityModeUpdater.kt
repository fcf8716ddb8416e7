/*
 * Callback that replaces membershipMode in the held community through copy; while no community is
 * loaded, the state stays null.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CommunityDto

internal class CommunityModeUpdater(
    private val community: MutableState<CommunityDto?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        community.value = community.value?.copy(membershipMode = it)
    }
}
