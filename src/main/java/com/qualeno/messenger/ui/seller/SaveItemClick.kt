/*
 * Wraps the save action as a no-argument function object, so it can be passed wherever an onClick
 * handler is expected. It holds the form's state holders, the repository, the coroutine scope and
 * the callbacks. Each call forwards them unchanged to save.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.CategoryTreeDto

import kotlinx.coroutines.CoroutineScope

/**
 * Each form field is held as a MutableState reference, not as its value. So each invoke hands save
 * the same holders, whose values are current at click time, rather than copies taken when this
 * object was built.
 */
private class SaveItemClick(
    private val scope: CoroutineScope,
    private val title: MutableState<String>,
    private val error: MutableState<String?>,
    private val country: MutableState<String>,
    private val price: MutableState<String>,
    private val itemInstructions: MutableState<String>,
    private val productLink: MutableState<String>,
    private val itemCode: MutableState<String>,
    private val saving: MutableState<Boolean>,
    private val categoryId: MutableState<Long?>,
    private val commerce: CommerceRepository,
    private val categoryLabel: MutableState<String?>,
    private val tree: MutableState<List<CategoryTreeDto>>,
    private val city: MutableState<String?>,
    private val type: MutableState<String>,
    private val salePrice: MutableState<String>,
    private val description: MutableState<String>,
    private val imagePaths: MutableState<List<String>>,
    private val hideItem: MutableState<Boolean>,
    private val sensitive: MutableState<Boolean>,
    private val onSaved: (String) -> Unit,
    private val createBusyHint: MutableState<String?>,
    private val createErrorHint: MutableState<String?>,
    private val createRetryTip: MutableState<String?>,
) : () -> Unit {
    /**
     * Passes every constructor field by name to save and adds no checks of its own. Unlike
     * MsbSaveTopBarAction, it does not look at saving or uploading before calling.
     */
    override fun invoke() {
        save(
            scope = scope,
            title = title,
            error = error,
            country = country,
            price = price,
            itemInstructions = itemInstructions,
            productLink = productLink,
            itemCode = itemCode,
            saving = saving,
            categoryId = categoryId,
            commerce = commerce,
            categoryLabel = categoryLabel,
            tree = tree,
            city = city,
            type = type,
            salePrice = salePrice,
            description = description,
            imagePaths = imagePaths,
            hideItem = hideItem,
            sensitive = sensitive,
            onSaved = onSaved,
            createBusyHint = createBusyHint,
            createErrorHint = createErrorHint,
            createRetryTip = createRetryTip,
        )
    }
}
