/*
 * Function object that maps every item to a null content type.
 */
package com.qualeno.messenger.ui.stickers

public data object ItemsNoContentType : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
