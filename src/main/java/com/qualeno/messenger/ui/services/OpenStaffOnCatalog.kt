/*
 * A one-argument callback that takes a CatalogDto and calls openStaff with the BusinessDto and
 * shared state fixed at construction.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.CatalogDto

private class OpenStaffOnCatalog(
    val person: com.qualeno.messenger.data.api.BusinessDto,
    val scope: kotlinx.coroutines.CoroutineScope,
    val profile: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.BusinessDto?>,
    val step: androidx.compose.runtime.MutableState<com.qualeno.messenger.ui.services.ServicesStep>,
    val loading: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    val commerce: com.qualeno.messenger.data.CommerceRepository,
    val error: androidx.compose.runtime.MutableState<kotlin.String?>
) : kotlin.jvm.functions.Function1<com.qualeno.messenger.data.api.CatalogDto, kotlin.Unit> {

    /**
     * Whatever CatalogDto is passed in, the person sent to openStaff is always the one from the
     * constructor, so the callback fits any catalog-item slot for that person.
     */
    override operator fun invoke(it: CatalogDto) {
        openStaff(scope = scope, profile = profile, step = step, loading = loading, commerce = commerce, error = error, person = person)
    }
}
