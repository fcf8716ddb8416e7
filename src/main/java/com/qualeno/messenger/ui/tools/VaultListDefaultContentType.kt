package com.qualeno.messenger.ui.tools

/** Default content type for the vault list `items(...)` call: every item gets `null`. */
object VaultListDefaultContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        // Returns null for every item, so all items share one content type.
        return null
    }
}
