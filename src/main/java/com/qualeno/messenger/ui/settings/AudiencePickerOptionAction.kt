/*
 * Captures an option code and passes it to onSelect each time this is invoked.
 */
package com.qualeno.messenger.ui.settings

internal class AudiencePickerOptionAction(
    private val onSelect: (String) -> Unit,
    private val code: String,
) : Function0<Unit> {
    override fun invoke() {
        onSelect(code)
    }
}
