/*
 * Sorts text items before every other kind.
 */
package com.qualeno.messenger.data

import java.util.Comparator

internal class TextFirstComparator<T> : Comparator<OutboxItem> {
  /**
   * False compares below true, so text items come first, and two items on the same side compare as
   * zero.
   */
  override fun compare(a: OutboxItem, b: OutboxItem): Int =
    compareValues(a.resolvedKind() != "text", b.resolvedKind() != "text")
}
