/*
 * Holds one person and the screen's shared state, so that a click handler with no arguments can
 * call openStaff for that person.
 */
package com.qualeno.messenger.ui.services

private class OpenStaffForPersonCopy2(
    val person: com.qualeno.messenger.data.api.BusinessDto,
    val scope: kotlinx.coroutines.CoroutineScope,
    val profile: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.BusinessDto?>,
    val step: androidx.compose.runtime.MutableState<com.qualeno.messenger.ui.services.ServicesStep>,
    val loading: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    val commerce: com.qualeno.messenger.data.CommerceRepository,
    val error: androidx.compose.runtime.MutableState<kotlin.String?>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {

    override operator fun invoke() {
        // No state is kept between calls, and each call reads the constructor values and passes
        // them unchanged to openStaff.
        openStaff(scope = scope, profile = profile, step = step, loading = loading, commerce = commerce, error = error, person = person)
    }
}
