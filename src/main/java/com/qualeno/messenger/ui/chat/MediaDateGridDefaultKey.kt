package com.qualeno.messenger.ui.chat

/** Default per-item lambda of the grid `items` call; yields null for every item. */
private object MediaDateGridDefaultKey : (Any?) -> Any? {
    /**
     * Takes Any? so that null items are accepted as well.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
