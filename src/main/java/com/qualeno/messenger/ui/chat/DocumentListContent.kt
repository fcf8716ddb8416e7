/*
 * Supplies the LazyListScope content for a chat's documents list. It adds one row per document
 * message, keyed by the message uuid, and derives each row's title and a type · size · date
 * subtitle. It also attaches an open action for the file's absolute URL and, when the message has
 * a uuid, a remembered action that passes that uuid to onOpenMessage.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.runtime.remember
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.api.MessageDto

// ── Documents list ────────────────────────────────────────────────────────────

internal class DocumentListContent(
    private val docs: List<MessageDto>,
    private val context: Context,
    private val onOpenMessage: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Messages without a uuid fall back to their index as the key.
        scope.items(
            count = docs.size,
            key = { idx -> docs[idx].uuid ?: idx },
        ) { index ->
            val dto = docs[index]
            val raw = MediaUrlHelper.absolute(dto.mediaUrl)
            val fileName = dto.payload?.fileName ?: dto.body ?: "Document"
            val mime     = dto.payload?.mime ?: ""
            val sizeStr  = formatGalleryDocSize(dto.payload?.size)
            // Checks run in order and the first match wins, so a spreadsheet MIME type containing
            // "officedocument" is labelled DOC, not XLS.
            val typeLabel = when {
                mime.contains("pdf",      ignoreCase = true) -> "PDF"
                mime.contains("word",     ignoreCase = true) ||
                mime.contains("document", ignoreCase = true) -> "DOC"
                mime.contains("sheet",    ignoreCase = true) ||
                mime.contains("excel",    ignoreCase = true) -> "XLS"
                mime.contains("zip",      ignoreCase = true) ||
                mime.contains("rar",      ignoreCase = true) -> "ZIP"
                mime.contains("text",     ignoreCase = true) -> "TXT"
                // Any other MIME type uses its subtype, uppercased and capped at six characters:
                // "image/jpeg" gives "JPEG".
                mime.isNotBlank() -> mime.substringAfterLast('/').uppercase().take(6)
                else -> "FILE"
            }
            val dateLabel = galleryDateSubtitle(dto.createdAt)
            val subtitle  = listOfNotNull(
                typeLabel,
                sizeStr,
                dateLabel.takeIf { it.isNotBlank() },
            ).joinToString(" · ")
            // The row is disabled when no absolute URL could be built.
            MediaListRow(
                title    = fileName,
                subtitle = subtitle,
                icon     = Icons.Default.Description,
                enabled  = !raw.isNullOrBlank(),
                onOpen   = OpenDocumentAction(raw, context),
                onOpenInChat = dto.uuid?.let { id ->
                    remember(onOpenMessage, id) { InvokeOpenMessage(onOpenMessage, id) }
                },
            )
        }
    }
}
