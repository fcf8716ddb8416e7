package com.qualeno.messenger.ui.tools

/** Default content type for the vault grid `items(...)` call: every item gets `null`. */
object VaultGridDefaultContentType : Function1<Any?, Any?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
