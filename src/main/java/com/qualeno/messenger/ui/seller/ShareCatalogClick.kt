/*
 * Click handler for sharing one catalog to the Market Hub. It checks that the catalog has a uuid
 * and that both the social and chat repositories are present, then launches a
 * ShareCatalogToMarketHub block in the given scope to do the network work.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.CatalogDto
import kotlinx.coroutines.launch

internal class ShareCatalogClick(
    private val item: CatalogDto,
    private val social: SocialRepository?,
    private val chat: ChatRepository?,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val info: MutableState<String?>,
    private val onOpenMarketHub: ((String, String) -> Unit)?,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
            // A catalog without a uuid has nothing to share, so the click is ignored silently.
            val uuid = item.uuid ?: return
            val socialRepo = social
            val chatRepo = chat
            // Without either repository the share can't run, so the user gets an info hint rather
            // than an error.
            if (socialRepo == null || chatRepo == null) {
                info.value = "Share needs chat \u2014 reopen from Me"
                return
            }
            scope.launch(block = ShareCatalogToMarketHub(socialRepo, chatRepo, uuid, onOpenMarketHub, info, error))
        }

}
