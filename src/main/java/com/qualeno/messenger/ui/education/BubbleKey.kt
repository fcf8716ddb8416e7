/*
 * Returns a lambda that maps a list index to that bubble's id.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun bubbleKey(bubbles: SnapshotStateList<ChatBubble>): (Int) -> Any = { index -> bubbles[index].id }
