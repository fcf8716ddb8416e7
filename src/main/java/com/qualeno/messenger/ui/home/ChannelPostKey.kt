package com.qualeno.messenger.ui.home

import com.qualeno.messenger.data.api.ChannelPostDto

// Stable LazyColumn key — the post uuid, or its hash when the post has no uuid.
internal object ChannelPostKey : (ChannelPostDto) -> Any {
  /**
   * A post with uuid "abc" gets the key "ch-post-abc".
   */
  override fun invoke(p: ChannelPostDto): Any = "ch-post-${p.uuid ?: p.hashCode()}"
}
