package com.qualeno.messenger.ui.seller

private class ItemTypeLookup(private val items: List<String>) : Function1<Int, Any?> {
    // All tiles share the default content type.
    override fun invoke(it: Int): Any? {
        // Read only so an out-of-range index throws, like the key lookup.
        items[it]
        return null
    }
}
