/*
 * Renders the cloud file list inside a lazy column, one row per file, with its name, kind and size
 * on the left and a delete icon button on the right. The class is a plain function of
 * LazyListScope, so an instance can be handed to a lazy column as its content block. Each row
 * builds a LockFolderCloudFileAction from its own dto plus all the state holders, API and scope it
 * was given, and uses that as the button's click handler.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.LockFolderCloudDto
import com.qualeno.messenger.data.api.LockFolderCloudFileDto
import com.qualeno.messenger.data.api.MessengerApi

import kotlinx.coroutines.CoroutineScope

internal class LazyColumnItems(
    private val files: MutableState<List<LockFolderCloudFileDto>>,
    private val api: MessengerApi,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val cloud: MutableState<LockFolderCloudDto?>,
    private val error: MutableState<String?>,
    private val coupon: MutableState<String>,
    private val applyCoupon: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {

    override fun invoke(lazyColumn: LazyListScope) {
        // The key lookup, content type lookup and row lambda all index this one snapshot, so they
        // agree on positions for this pass.
        val list = files.value
        lazyColumn.items(
            count = list.size,
            key = LockFolderCloudKeyLookup(LockFolderCloudUuidLookup, list),
            contentType = LockFolderCloudContentTypeLookup(LockFolderCloudNullSelector, list),
        ) { index ->
            val dto = list[index]
            // Each row has no horizontal padding and 4 dp above and below.
            Row(
                modifier = Modifier.fillMaxWidth().padding(0.dp, 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 lets the text column take all the width the button leaves, which keeps
                // the button at the row's end.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // A null name shows as "file".
                    Text(
                        text = dto.name ?: "file",
                        fontWeight = FontWeight.Medium,
                    )
                    // Integer division truncates, so 1536 bytes shows as 1 KB, and anything under
                    // 1024 bytes or a null size shows as 0 KB.
                    Text(
                        text = "${dto.kind} · ${(dto.sizeBytes ?: 0L) / 1024} KB",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The button is disabled whenever busy.value returns true.
                IconButton(
                    onClick = LockFolderCloudFileAction(
                        dto,
                        api,
                        scope,
                        busy,
                        message,
                        cloud,
                        error,
                        files,
                        coupon,
                        applyCoupon,
                    ),
                    enabled = !busy.value,
                    content = { Icon(Icons.Default.Delete, contentDescription = "Delete") },
                )
            }
        }
    }
}
