package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState
import java.io.File

// Drops the image at [index] from both the stored paths and the local previews.
internal class RemoveImageAction(
    private val imagePaths: MutableState<List<String>>,
    private val index: Int,
    private val localPreviews: MutableState<List<File>>,
) : Function0<Unit> {
    override fun invoke() {
        // Paths and previews are filtered by the same position, so the two lists must stay
        // index-aligned. An index outside a list leaves that list unchanged.
        imagePaths.value = imagePaths.value.filterIndexed { i, _ -> i != index }
        localPreviews.value = localPreviews.value.filterIndexed { i, _ -> i != index }
    }
}
