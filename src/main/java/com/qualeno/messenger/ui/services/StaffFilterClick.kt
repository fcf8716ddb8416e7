/*
 * Click handler that reports a null staff UUID to the callback.
 */
package com.qualeno.messenger.ui.services

internal class StaffFilterClick(
    private val onPickStaff: (String?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onPickStaff(null)
    }
}
