/*
 * Fetches the services taxonomy for an audience and, on success, puts it in Compose state and
 * saves it; a failed fetch is swallowed and leaves both untouched.
 */
package com.qualeno.messenger.ui.services

import android.content.Context

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.ServicesTaxonomyStore
import com.qualeno.messenger.data.api.ServicesTaxonomyResponse

internal suspend fun loadServicesCatalog(
    repository: CommerceRepository,
    audience: String,
    appContext: Context,
    taxonomySnapshot: MutableState<ServicesTaxonomyResponse?>,
) {
    runCatching { repository.servicesTaxonomy(audience) }
        .onSuccess {
            // The state is set before saving, so the screen updates even if persisting is slow.
            taxonomySnapshot.value = it
            ServicesTaxonomyStore.saveTaxonomy(appContext, audience, it)
        }
}
