/*
 * Wraps the screen's refresh function as a no-argument callback. The coroutine scope, the
 * repository and every state holder are stored as fields when the object is built, and invoke
 * forwards them all to FriendsScreen$refresh. Callers therefore only hold a () -> Unit, and the
 * holders themselves, not snapshots of their values, are what get passed.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SocialRepository
import com.qualeno.messenger.data.api.FriendRequestQuotaDto
import com.qualeno.messenger.data.api.FriendshipDto
import com.qualeno.messenger.data.api.PublicUserDto
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.CoroutineScope

/**
 * Function reference to the local `refresh` function of FriendsScreen, with its captured state.
 */
internal class FriendsRefreshAction(
  private val scope: CoroutineScope,
  private val social: SocialRepository,
  private val rows: MutableState<List<FriendshipDto>>,
  private val pendingLoad: MutableState<Boolean>,
  private val friendRequestQuota: MutableState<FriendRequestQuotaDto?>,
  private val errorText: MutableState<String?>,
  private val sendFriendRequestInfo: MutableState<String?>,
  private val suggestions: MutableState<List<PublicUserDto>>,
  private val browseLoading: MutableState<Boolean>,
  private val filterQuery: MutableState<String>,
  private val filterUsers: MutableState<List<PublicUserDto>>,
  private val filterPage: MutableState<Int>,
  private val filterHasMore: MutableState<Boolean>,
  private val filterTotalAll: MutableState<Int?>,
  private val filterGender: MutableState<String?>,
  private val filterLookingFor: MutableState<String?>,
  private val filterPurpose: MutableState<String?>,
  private val sameCityFilter: MutableState<Boolean>
) : FunctionReferenceImpl(
  0,
  Intrinsics.Kotlin::class.java,
  "refresh",
  "FriendsScreen\$refresh(Lkotlinx/coroutines/CoroutineScope;Lcom/qualeno/messenger/data/SocialRepository;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;)V",
  0
), () -> Unit {
  // The arity 0 given to FunctionReferenceImpl matches this parameterless invoke; the name and
  // signature string describe the target function's parameter list.
  override fun invoke() {
    // Arguments go in the same order as the fields and as the parameter types in the signature
    // string. Reordering one without the others makes the description disagree with the actual
    // call.
    `FriendsScreen$refresh`(
      scope, social, rows, pendingLoad, friendRequestQuota, errorText,
      sendFriendRequestInfo, suggestions, browseLoading,
      filterQuery, filterUsers, filterPage, filterHasMore, filterTotalAll,
      filterGender, filterLookingFor, filterPurpose, sameCityFilter
    )
  }
}
