package com.qualeno.messenger.ui.market

internal class PostConfirmAction(
    private val onPost: (Boolean) -> Unit
) : () -> Unit {
    /**
     * Sends true to onPost when confirmed.
     */
    override fun invoke() = onPost(true)
}
