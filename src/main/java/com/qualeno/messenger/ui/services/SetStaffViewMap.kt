/*
 * A zero-argument callback that passes the fixed mode "map" to setStaffViewMode with the shared
 * staffViewMode state.
 */
package com.qualeno.messenger.ui.services

internal class SetStaffViewMap(
    val staffViewMode: androidx.compose.runtime.MutableState<kotlin.String>
) : kotlin.jvm.functions.Function0<kotlin.Unit> {

    override operator fun invoke() {
        setStaffViewMode(staffViewMode, "map")
    }
}
