/*
 * Predicate that matches an OutboxItem only when its id equals the captured string.
 */
package com.qualeno.messenger.data

private class OutboxItemIdMatcher(private val id: String) : (OutboxItem) -> Boolean {
  override fun invoke(item: OutboxItem): Boolean = item.id == id
}
