/*
 * Fills a lazy list with a leading filter chip, then one MarketLetterItem for each letter taken
 * from the category tree.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CategoryTreeDto

internal class MarketLetterRowBuilder(
    private val letterFilter: MutableState<String?>,
    private val tree: MutableState<List<CategoryTreeDto>>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Added first, so it always sits ahead of the letter chips.
        scope.item(content = LetterFilterChip(letterFilter))
        val letters = treeLetters(tree)
        val keySelector: (String) -> Any = LetterIdentity
        // Lazy lists reject repeated keys, so the letters must be distinct; the content type is
        // always null.
        scope.items(
            letters.size,
            // Each chip is keyed by its letter.
            { index -> keySelector(letters[index]) },
            { null },
            MarketLetterItem(letters, letterFilter),
        )
    }
}
