/*
 * No-argument callback that sets the day role state to "browse".
 */
package com.qualeno.messenger.ui.onboarding

private class SetDayRoleBrowse(
    private val dayRole: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        dayRole.value = "browse"
    }
}
