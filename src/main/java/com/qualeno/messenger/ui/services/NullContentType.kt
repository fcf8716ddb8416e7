/*
 * Gives null as the content type for every item, whatever it is.
 */
package com.qualeno.messenger.ui.services

public object NullContentType : (Any?) -> Nothing? {

  override fun invoke(item: Any?): Nothing? = null

}
