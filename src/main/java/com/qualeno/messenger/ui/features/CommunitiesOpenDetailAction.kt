/*
 * Wraps the openDetail callback as a Function0 click action without adding behavior.
 */
package com.qualeno.messenger.ui.features

internal class CommunitiesOpenDetailAction(
    private val openDetail: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        openDetail()
    }
}
