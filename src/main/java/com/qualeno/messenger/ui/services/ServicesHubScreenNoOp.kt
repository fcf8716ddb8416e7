/*
 * Shared callback that takes provider and model strings and does nothing; INSTANCE is one reusable
 * object.
 */
package com.qualeno.messenger.ui.services

internal class ServicesHubScreenNoOp : (String, String) -> Unit {
    override fun invoke(
        provider: String,
        model: String,
    ) {
    }

    companion object {
        val INSTANCE: ServicesHubScreenNoOp = ServicesHubScreenNoOp()
    }
}
