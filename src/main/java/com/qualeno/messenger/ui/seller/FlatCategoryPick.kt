/*
 * Holds a category choice as a numeric id paired with its display label.
 */
package com.qualeno.messenger.ui.seller

data class FlatCategoryPick(val id: Long, val label: String)
