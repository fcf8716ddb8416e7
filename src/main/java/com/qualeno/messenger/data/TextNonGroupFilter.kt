/*
 * Predicate that keeps only non-group items whose resolved kind is "text".
 */
package com.qualeno.messenger.data

private object TextNonGroupFilter : (OutboxItem) -> Boolean {
  override fun invoke(item: OutboxItem): Boolean = item.resolvedKind() == "text" && !item.isGroup
}
