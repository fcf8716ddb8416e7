package com.qualeno.messenger.ui.seller

// Functional Utility: Removes the image path and its corresponding local preview file (at the specific `index`) from their respective MutableState lists. It creates a new list by filtering out the element at the given index, effectively performing removal.
internal class ImageRemoveAction(private val imagePathsState: androidx.compose.runtime.MutableState<List<String>>, private val index: Int, private val localPreviewsState: androidx.compose.runtime.MutableState<List<java.io.File>>) : () -> Unit {
    override fun invoke() {
        // Index 1 turns [a,b,c] into [a,c]; an out-of-range index changes nothing.
        imagePathsState.value = imagePathsState.value.filterIndexed { i, _ -> i != index }
        // The same index is used here, so both lists must stay aligned.
        localPreviewsState.value = localPreviewsState.value.filterIndexed { i, _ -> i != index }
    }
}
