/*
 * Callback that sets the day role state to "sell".
 */
package com.qualeno.messenger.ui.onboarding

private class SetDayRoleSell(
    private val dayRole: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        dayRole.value = "sell"
    }
}
