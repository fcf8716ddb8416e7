package com.qualeno.messenger.ui.market

internal class PostDismissAction(
    private val onPost: (Boolean) -> Unit
) : () -> Unit {
    /**
     * Sends false to onPost when dismissed.
     */
    override fun invoke() = onPost(false)
}
