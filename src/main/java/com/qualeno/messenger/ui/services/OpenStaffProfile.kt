/*
 * A one-argument callback that receives the BusinessDto at call time and passes it to openStaff
 * along with the stored scope, repository and state holders.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.BusinessDto

internal class OpenStaffProfile(
    val scope: kotlinx.coroutines.CoroutineScope,
    val profile: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.BusinessDto?>,
    val step: androidx.compose.runtime.MutableState<com.qualeno.messenger.ui.services.ServicesStep>,
    val loading: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    val commerce: com.qualeno.messenger.data.CommerceRepository,
    val error: androidx.compose.runtime.MutableState<kotlin.String?>
) : kotlin.jvm.functions.Function1<com.qualeno.messenger.data.api.BusinessDto, kotlin.Unit> {

    /**
     * The person arrives with each call, so one instance can serve every entry in a staff list.
     */
    override operator fun invoke(person: BusinessDto) {
        openStaff(scope = scope, profile = profile, step = step, loading = loading, commerce = commerce, error = error, person = person)
    }
}
