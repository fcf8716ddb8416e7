/*
 * Maps a list index to its item's content type through contentType.
 */
package com.qualeno.messenger.ui.channels

class ItemContentTypeAt(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
