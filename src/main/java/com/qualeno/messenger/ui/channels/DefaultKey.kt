package com.qualeno.messenger.ui.channels

private object DefaultKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always returns null, for any input.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
