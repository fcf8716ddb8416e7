/*
 * Click callback that writes its fixed tab into the shared tab state when invoked.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

internal class SelectTabAction(
    private val tab: CompanyProfileTab,
    private val tabState: MutableState<CompanyProfileTab>,
) : () -> Unit {
    override fun invoke() {
        tabState.value = tab
    }
}
