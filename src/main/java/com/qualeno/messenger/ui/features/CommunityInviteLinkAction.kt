/*
 * Serves as a no-argument click callback: when a community with a uuid is loaded, it sets
 * inviteBusy and launches CommunityInviteLinkJob in the given scope, passing along the shared
 * state that the job writes.
 */
package com.qualeno.messenger.ui.features

import android.content.Context

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.CommunityDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CommunityInviteLinkAction(
    private val scope: CoroutineScope,
    private val community: MutableState<CommunityDto?>,
    private val inviteBusy: MutableState<Boolean>,
    private val context: Context,
    private val lastShareText: MutableState<String?>,
    private val features: FeaturesRepository,
    private val lastInviteUrl: MutableState<String?>,
    private val inviteBanner: MutableState<String?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Does nothing when no community is loaded or its uuid is null, so inviteBusy is left
        // unchanged.
        community.value?.uuid?.let { uuid ->
            inviteBusy.value = true
            scope.launch(block = CommunityInviteLinkJob(context, lastShareText, features, uuid, lastInviteUrl, inviteBanner, error, inviteBusy))
        }
    }
}
