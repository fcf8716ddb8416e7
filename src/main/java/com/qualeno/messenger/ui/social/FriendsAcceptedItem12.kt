/*
 * Draws one entry of the accepted-friends lazy list: the index picks a FriendshipDto from the
 * captured list, and AcceptedFriendRow renders it. Two callbacks are built from the info and error
 * state holders and remembered, so recompositions reuse the same instances. Every captured holder,
 * together with the scope and repository, is bundled into a FriendsRefreshAction that is handed to
 * the row. Each call first decides whether it may skip, and only then opens composer groups, which
 * must close in reverse order.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicUserDto
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope

class FriendsAcceptedItem12(
  private val `$accepted`: List<FriendshipDto>,
  private val `$social`: SocialRepository,
  private val `$onOpenChat`: Function3<Any?, Any?, Any?, Unit>,
  private val `$scope`: CoroutineScope,
  private val `$sendFriendRequestInfo$delegate`: MutableState<String?>,
  private val `$errorText$delegate`: MutableState<String?>,
  private val `$rows$delegate`: MutableState<List<FriendshipDto>>,
  private val `$pendingLoad$delegate`: MutableState<Boolean>,
  private val `$friendRequestQuota$delegate`: MutableState<FriendRequestQuotaDto?>,
  private val `$suggestions$delegate`: MutableState<List<PublicUserDto>>,
  private val `$browseLoading$delegate`: MutableState<Boolean>,
  private val `$filterQuery$delegate`: MutableState<String>,
  private val `$filterUsers$delegate`: MutableState<List<PublicUserDto>>,
  private val `$filterPage$delegate`: MutableState<Int>,
  private val `$filterHasMore$delegate`: MutableState<Boolean>,
  private val `$filterTotalAll$delegate`: MutableState<Int?>,
  private val `$filterGender$delegate`: MutableState<String?>,
  private val `$filterLookingFor$delegate`: MutableState<String?>,
  private val `$filterPurpose$delegate`: MutableState<String?>,
  private val `$sameCityFilter$delegate`: MutableState<Boolean>
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
    sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
    var dirty = changed
    // When the caller leaves the 6 bits clear, this call works out the scope's state itself: 4 if
    // composer.changed(scope) reports a change, else 2. The index check below does the same with
    // 32 or 16.
    if ((changed and 6) == 0) {
      dirty = changed or (if (composer.changed(scope)) 4 else 2)
    }
    if ((changed and 0x30) == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
    // Skips only if the masked value is 146, meaning bits 2, 16 and 128 are set and bit 1 is
    // clear. Example: changed 0 with nothing changed yields dirty 18, and 18 and 0x93 is 18, so
    // the body runs; changed 128 yields 146 and may skip.
    if ((dirty and 0x93) == 146 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(
          -632812321, dirty, -1,
          "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
        )
      }
      // Throws IndexOutOfBoundsException unless index lies in 0 until accepted.size.
      val friendship: FriendshipDto = `$accepted`[index]
      composer.startReplaceGroup(300873906)
      composer.startReplaceGroup(-821577096)
      // Composer.Empty means nothing is stored in this slot yet, so the callback is created once
      // and saved for later recompositions.
      var rememberedInfo = composer.rememberedValue()
      if (rememberedInfo === Composer.Empty) {
        rememberedInfo = friendRowInfo12(`$sendFriendRequestInfo$delegate`)
        composer.updateRememberedValue(rememberedInfo)
      }
      @Suppress("UNCHECKED_CAST")
      val onInfo = rememberedInfo as (String) -> Unit
      composer.endReplaceGroup()
      composer.startReplaceGroup(-821576604)
      var rememberedError = composer.rememberedValue()
      if (rememberedError === Composer.Empty) {
        rememberedError = friendRowError12(`$errorText$delegate`, `$sendFriendRequestInfo$delegate`)
        composer.updateRememberedValue(rememberedError)
      }
      @Suppress("UNCHECKED_CAST")
      val onError = rememberedError as (String) -> Unit
      composer.endReplaceGroup()
      AcceptedFriendRow(friendship, `$social`, `$onOpenChat`, onInfo, onError, FriendsRefreshAction(`$scope`,
          `$social`, `$rows$delegate`, `$pendingLoad$delegate`, `$friendRequestQuota$delegate`,
          `$errorText$delegate`, `$sendFriendRequestInfo$delegate`, `$suggestions$delegate`,
          `$browseLoading$delegate`, `$filterQuery$delegate`, `$filterUsers$delegate`,
          `$filterPage$delegate`, `$filterHasMore$delegate`, `$filterTotalAll$delegate`,
          `$filterGender$delegate`, `$filterLookingFor$delegate`, `$filterPurpose$delegate`,
          `$sameCityFilter$delegate`), `$scope`, composer,
          0x206c00 or (SocialRepository.`$stable` shl 3))
      // Ends the outer group; each start above is paired with an end in nesting order.
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
