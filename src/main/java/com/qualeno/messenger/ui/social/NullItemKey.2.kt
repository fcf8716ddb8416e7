package com.qualeno.messenger.ui.social

private class NullItemKey : (Any?) -> Nothing? {
    /**
     * Every item gets a null key, so the lazy list falls back to position-based keys.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
