/*
 * Renders one accepted friendship per lazy-list position, looking up the entry by index in the
 * captured list and passing it to AcceptedFriendRow. It follows the same flow as the other
 * accepted-item class, except that the refresh argument comes from friendsRefresh16, given the
 * scope, the repository and all captured state holders. The info and error callbacks come from
 * friendRowInfo16 and friendRowError16 and are kept through the composer's remembered values.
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

/**
 * Holds the list, repository, chat callback, coroutine scope and the screen's state holders.
 * invoke takes item scope, index, composer and change mask, matching arity 4.
 */
class FriendsAcceptedItem16(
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
    if ((changed and 6) == 0) {
      dirty = changed or (if (composer.changed(scope)) 4 else 2)
    }
    if ((changed and 0x30) == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
    // dirty gains 2 or 4 for the scope and 16 or 32 for the index unless the caller already set
    // those bits. Example: changed 0x80 with both unchanged gives 0x80 or 2 or 16 = 146, which
    // passes the test, so a skipping composer jumps to the group end.
    if ((dirty and 0x93) == 146 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      // Tracing calls are made only while a trace is running; the end call below sits under the
      // same check so the two stay paired.
      if (isTraceInProgress()) {
        traceEventStart(
          -632812321, dirty, -1,
          "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
        )
      }
      // index must be within the bounds of accepted or the lookup throws.
      val friendship: FriendshipDto = `$accepted`[index]
      composer.startReplaceGroup(302774578)
      composer.startReplaceGroup(-821515784)
      var rememberedInfo = composer.rememberedValue()
      if (rememberedInfo === Composer.Empty) {
        rememberedInfo = friendRowInfo16(`$sendFriendRequestInfo$delegate`)
        composer.updateRememberedValue(rememberedInfo)
      }
      @Suppress("UNCHECKED_CAST")
      val onInfo = rememberedInfo as (String) -> Unit
      composer.endReplaceGroup()
      composer.startReplaceGroup(-821515292)
      // A fresh slot returns Composer.Empty, in which case friendRowError16 builds the callback
      // from the error and info holders, and it is stored.
      var rememberedError = composer.rememberedValue()
      if (rememberedError === Composer.Empty) {
        rememberedError = friendRowError16(`$errorText$delegate`, `$sendFriendRequestInfo$delegate`)
        composer.updateRememberedValue(rememberedError)
      }
      @Suppress("UNCHECKED_CAST")
      val onError = rememberedError as (String) -> Unit
      composer.endReplaceGroup()
      AcceptedFriendRow(friendship, `$social`, `$onOpenChat`, onInfo, onError, friendsRefresh16(`$scope`, `$social`,
          `$rows$delegate`, `$pendingLoad$delegate`, `$friendRequestQuota$delegate`,
          `$errorText$delegate`, `$sendFriendRequestInfo$delegate`, `$suggestions$delegate`,
          `$browseLoading$delegate`, `$filterQuery$delegate`, `$filterUsers$delegate`,
          `$filterPage$delegate`, `$filterHasMore$delegate`, `$filterTotalAll$delegate`,
          `$filterGender$delegate`, `$filterLookingFor$delegate`, `$filterPurpose$delegate`,
          `$sameCityFilter$delegate`), `$scope`, composer,
          0x206c00 or (SocialRepository.`$stable` shl 3))
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
