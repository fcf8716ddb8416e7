/*
 * Binds one option code to onSelect, so invoking this reports that code.
 */
package com.qualeno.messenger.ui.settings

internal class AudiencePickerNestedOptionAction(
    private val onSelect: (String) -> Unit,
    private val code: String,
) : Function0<Unit> {
    override fun invoke() {
        onSelect(code)
    }
}
