/*
 * Writes its group into the viewing state on invoke, like ViewStatusAction, but both this class
 * and its setter are private to this file.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.StatusFeedGroupDto

private class ViewStatusFromListAction(
    private val group: StatusFeedGroupDto,
    private val viewing: MutableState<StatusFeedGroupDto?>,
) : Function0<Unit> {
  override fun invoke() {
    setViewing(viewing, group)
  }
}

private fun setViewing(viewing: MutableState<StatusFeedGroupDto?>, value: StatusFeedGroupDto?) { viewing.value = value }
