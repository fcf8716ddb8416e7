/*
 * Fills a lazy row with the "All" chip followed by one chip per letter from treeLetters(tree), all
 * sharing the letterFilter state.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CategoryTreeDto

private class LetterRowBuilder(
    private val letterFilter: MutableState<String?>,
    private val tree: MutableState<List<CategoryTreeDto>>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // The "All" chip is added as its own item before the letters, so it always comes first.
        lazyRow.item {
            LetterFilterChip(letterFilter)(this)
        }
        val letters = treeLetters(tree)
        lazyRow.items(
            key = { index -> LetterIdentity(letters[index]) },
            count = letters.size,
            contentType = { _ -> null },
            itemContent = { n -> MarketLetterItem(letters, letterFilter)(this, n) },
        )
    }
}
