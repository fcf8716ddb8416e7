/*
 * Builds the entries of the channel profile's overflow dropdown menu in Compose, picking which
 * entries to show from the flags on the channel held in `channel`. Entries for followers are built
 * first: one entry when muted, or three when not muted, then an unfollow entry for followers who
 * are not owners. Owners get two more entries that open the compose sheet or the delete
 * confirmation. Every click handler first sets `menuOpen` to false. The mute and unfollow handlers
 * run their work in `scope` and report through `adminFlash` or `error`.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.qualeno.messenger.data.ChannelRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChannelDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All state is passed in as `MutableState` holders, so a write from a click handler or a coroutine
 * reaches the screen that owns the same holders.
 */
internal class ChannelProfileScreenLambda13_3_1_3(
    private val channel: MutableState<ChannelDto?>,
    private val scope: CoroutineScope,
    private val adminBusy: MutableState<Boolean>,
    private val menuOpen: MutableState<Boolean>,
    private val channels: ChannelRepository,
    private val channelUuid: String,
    private val adminFlash: MutableState<String?>,
    private val error: MutableState<String?>,
    private val followBusy: MutableState<Boolean>,
    private val composeOpen: MutableState<Boolean>,
    private val deleteConfirmOpen: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        // Returns early only when the `changed` bits report no changed input and the composer
        // allows skipping, leaving the earlier menu content in place.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }

        if (isTraceInProgress()) {
            traceEventStart(
                957407842,
                changed,
                -1,
                "com.qualeno.messenger.ui.channels.ChannelProfileScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ChannelProfileScreen.kt:269)"
            )
        }

        // This group wraps the follower-only entries even when none are emitted, so later groups
        // keep their slots when following changes.
        composer.startReplaceGroup(1934245867)
        // A null channel makes the `?.` chain null, and null is not true, so no follower entries
        // appear until the channel is loaded.
        if (channelProfileScreenLambda1(channel)?.isFollowing == true) {
            if (channelProfileScreenLambda1(channel)?.isMuted == true) {
                // Each branch uses its own group key, so switching between muted and unmuted
                // replaces the emitted items rather than reusing the other branch's slots.
                composer.startReplaceGroup(-167854545)
                DropdownMenuItem(
                    ComposableSingletonsChannelProfileScreenKt.`lambda8$app_release`,
                    ChannelProfileScreenLambda13_3_1_3_1(
                        scope,
                        adminBusy,
                        menuOpen,
                        channels,
                        channelUuid,
                        channel,
                        adminFlash,
                        error
                    ),
                    null,
                    ComposableSingletonsChannelProfileScreenKt.`lambda9$app_release`,
                    null,
                    false,
                    null,
                    null,
                    null,
                    composer,
                    3078,
                    500
                )
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-167335109)
                // The three unmuted entries share one group, so they are added or removed
                // together.
                DropdownMenuItem(
                    ComposableSingletonsChannelProfileScreenKt.`lambda10$app_release`,
                    ChannelProfileScreenLambda13_3_1_3_2(
                        scope,
                        adminBusy,
                        menuOpen,
                        channels,
                        channelUuid,
                        channel,
                        adminFlash,
                        error
                    ),
                    null,
                    ComposableSingletonsChannelProfileScreenKt.`lambda11$app_release`,
                    null,
                    false,
                    null,
                    null,
                    null,
                    composer,
                    3078,
                    500
                )
                DropdownMenuItem(
                    ComposableSingletonsChannelProfileScreenKt.`lambda12$app_release`,
                    {
                        // This entry and the next differ only in the last argument to
                        // `channelProfileScreenRunMute`: 168 here and null below.
                        channelProfileScreenRunMute(
                            scope,
                            adminBusy,
                            menuOpen,
                            channels,
                            channelUuid,
                            channel,
                            adminFlash,
                            error,
                            168
                        )
                    },
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    composer,
                    6,
                    508
                )
                DropdownMenuItem(
                    ComposableSingletonsChannelProfileScreenKt.`lambda13$app_release`,
                    {
                        channelProfileScreenRunMute(
                            scope,
                            adminBusy,
                            menuOpen,
                            channels,
                            channelUuid,
                            channel,
                            adminFlash,
                            error,
                            null
                        )
                    },
                    null,
                    null,
                    null,
                    false,
                    null,
                    null,
                    null,
                    composer,
                    6,
                    508
                )
                composer.endReplaceGroup()
            }
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1934299142)
        // The `!= true` test also passes when `isOwner` is null, so a follower whose ownership
        // flag is missing still sees the unfollow entry.
        if (channelProfileScreenLambda1(channel)?.isFollowing == true && channelProfileScreenLambda1(
                channel
            )?.isOwner != true
        ) {
            DropdownMenuItem(
                ComposableSingletonsChannelProfileScreenKt.`lambda14$app_release`,
                {
                    // The menu closes on click even when a follow request is already running.
                    channelProfileScreenLambda14(menuOpen, false)
                    // The `followBusy` flag blocks a second unfollow while one is in flight. It is
                    // set before the coroutine launches, so a quick double tap still starts only
                    // one request.
                    if (!channelProfileScreenLambda28(followBusy)) {
                        channelProfileScreenLambda29(followBusy, true)
                        scope.launch {
                            // `runCatching` turns a thrown repository error into a failure, so the
                            // coroutine always reaches the line that clears `followBusy`.
                            runCatching { channels.unfollow(channelUuid) }.onSuccess {
                                // The result of `unfollow` is written back into `channel`, so the
                                // follower entries are rebuilt from the returned flags on the next
                                // recomposition.
                                channelProfileScreenLambda2(channel, it)
                                channelProfileScreenLambda38(adminFlash, "Unfollowed")
                            }.onFailure {
                                // Only `error` is set on failure, and `channel` keeps its previous
                                // value.
                                channelProfileScreenLambda8(error, ApiError.message(it))
                            }
                            // Runs after either outcome, which makes the unfollow entry usable
                            // again.
                            channelProfileScreenLambda29(followBusy, false)
                        }
                    }
                },
                null,
                null,
                null,
                false,
                null,
                null,
                null,
                composer,
                6,
                508
            )
        }
        composer.endReplaceGroup()
        // This block is not inside a follow check, so an owner sees these entries whether or not
        // `isFollowing` is true.
        if (channelProfileScreenLambda1(channel)?.isOwner == true) {
            // Click handlers are remembered so they are created only once per composition slot.
            composer.startReplaceGroup(1934350628)
            // On the first composition at this slot, `rememberedValue` returns `Composer.Empty`,
            // so the lambda is created and stored. Later passes reuse the stored lambda.
            var composeClick = composer.rememberedValue()
            if (composeClick == Composer.Empty) {
                // The handler only flips two state holders, which lets the menu close and the
                // compose sheet open in the same recomposition.
                composeClick = {
                    channelProfileScreenLambda14(menuOpen, false)
                    channelProfileScreenLambda17(composeOpen, true)
                }
                composer.updateRememberedValue(composeClick)
            }
            composer.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            DropdownMenuItem(
                ComposableSingletonsChannelProfileScreenKt.`lambda15$app_release`,
                composeClick as () -> Unit,
                null,
                ComposableSingletonsChannelProfileScreenKt.`lambda16$app_release`,
                null,
                false,
                null,
                null,
                null,
                composer,
                3126,
                500
            )
            composer.startReplaceGroup(1934376682)
            // This uses its own group and remembered slot, so it does not read back the compose
            // handler stored just above.
            var deleteClick = composer.rememberedValue()
            if (deleteClick == Composer.Empty) {
                // Deletion is not started here. The handler only sets `deleteConfirmOpen`, so the
                // user must confirm elsewhere first.
                deleteClick = {
                    channelProfileScreenLambda14(menuOpen, false)
                    channelProfileScreenLambda35(deleteConfirmOpen, true)
                }
                composer.updateRememberedValue(deleteClick)
            }
            composer.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            DropdownMenuItem(
                ComposableSingletonsChannelProfileScreenKt.`lambda17$app_release`,
                deleteClick as () -> Unit,
                null,
                ComposableSingletonsChannelProfileScreenKt.`lambda18$app_release`,
                null,
                false,
                null,
                null,
                null,
                composer,
                3126,
                500
            )
        }
        // This call is paired with `traceEventStart` only when tracing is active, and it is
        // skipped on the early-return path, which never started a trace event.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

}
