/*
 * Two categories an item can belong to: Movie or Cartoon.
 */
package com.qualeno.messenger.ui.tvbox

enum class TvVodKind { Movie, Cartoon }
