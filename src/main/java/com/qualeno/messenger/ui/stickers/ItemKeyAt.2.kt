package com.qualeno.messenger.ui.stickers

public class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<*>) : (Int) -> Any {
  override fun invoke(index: Int): Any {
      // Throws if index is outside items; keys must be unique across the list.
      return key(items[index])
  }
}
