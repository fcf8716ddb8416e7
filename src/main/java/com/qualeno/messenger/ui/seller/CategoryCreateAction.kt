/*
 * Runs category creation as a (name, parentId) callback: it launches a coroutine on the given
 * scope and calls the repository. On success it writes the returned tree and new id into the
 * shared states. Any thrown failure becomes an error message instead.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CategoryTreeDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Folder(Category)をその場で1件追加し、返却された tree でそのままツリーを差し替える。
 * いま選んだライン配下を選び直させず、追加したフォルダをすぐ選択状態にする。
 */
internal class CategoryCreateAction(
    private val scope: CoroutineScope,
    private val commerce: CommerceRepository,
    private val joinTree: MutableState<List<CategoryTreeDto>>,
    private val profileCategoryId: MutableState<Long?>,
    private val error: MutableState<String>,
) : (String, Long?) -> Unit {
    override fun invoke(name: String, parentId: Long?) {
        scope.launch {
            runCatching { commerce.createCategory(name, parentId) }
                .onSuccess {
                    // An empty tree in the response keeps the current one.
                    if (it.tree.isNotEmpty()) joinTree.value = it.tree
                    val newId = it.category?.id
                    // A missing category id keeps the previous selection.
                    profileCategoryId.value = newId ?: profileCategoryId.value
                }
                .onFailure { error.value = ApiError.message(it) }
        }
    }
}
