package com.qualeno.messenger.ui.market

/** Content type lookup that gives no content type for any item. */
 object NullContentType : (Any) -> Nothing? {

    /**
     * Returning null puts every item in one shared content type.
     */
    override fun invoke(item: Any): Nothing? = null

}
