/*
 * Wraps a Boolean state as a callback that stores each received value.
 */
package com.qualeno.messenger.ui.onboarding

private class AgeConfirmedSetter(
    private val ageConfirmed: androidx.compose.runtime.MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        ageConfirmed.value = value
    }
}
