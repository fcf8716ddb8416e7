/*
 * Invoking it writes its fixed group into the shared viewing state through a file-private setter;
 * the class is internal, so it can be used anywhere in the module.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusFeedGroupDto

internal class ViewStatusAction(
    private val group: StatusFeedGroupDto,
    private val viewing: MutableState<StatusFeedGroupDto?>,
) : Function0<Unit> {
  override fun invoke() {
    setViewing(viewing, group)
  }
}

private fun setViewing(viewing: MutableState<StatusFeedGroupDto?>, value: StatusFeedGroupDto?) { viewing.value = value }
