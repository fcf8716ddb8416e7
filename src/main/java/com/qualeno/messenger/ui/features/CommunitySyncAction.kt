/*
 * Runs a community group sync in the given scope and stores either the returned community or an
 * error message. Busy is cleared at the end of both paths.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CommunityDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun communitySyncAction(
    scope: CoroutineScope,
    repo: FeaturesRepository,
    companyId: String,
    community: MutableState<CommunityDto?>,
    selected: MutableState<Set<String>>,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // Set before launching, so the button label shows saving at once.
    busy.value = true
    scope.launch { ->
        val r = runCatching { repo.syncCommunityGroups(companyId, selected.value.toList()) }
        r.onSuccess { c ->
            community.value = c
            // Replaces the selection with the uuids of the returned groups, dropping any uuid not
            // returned; a null community empties it.
            selected.value = c?.groups?.mapNotNull { it.uuid }?.toSet() ?: emptySet()
            error.value = null
        }
        r.onFailure { error.value = ApiError.message(it) }
        busy.value = false
    }
}
