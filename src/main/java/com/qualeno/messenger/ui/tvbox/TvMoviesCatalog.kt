/*
 * Defines two fixed shelves of on-demand video entries, movies and cartoons, each built when the
 * object is first used by passing named arguments through the private vod helper into a TvVodItem.
 * The combined list all joins movies then cartoons, and both lookups, byId and search, scan only
 * that list, so its order sets their result order. Object properties initialize in source order,
 * so the color values must stay above the shelves that read them and all must stay below both
 * shelves; the string constants are compile-time constants and can sit anywhere.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.ui.graphics.Color
import com.qualeno.messenger.ui.theme.GlColors

/**
 * TVBox **Movies** and **Cartoons** shelves — **Creative Commons open films and public samples only**.
 * Honesty line on every card.
 */
object TvMoviesCatalog {

    /** Object-storage copies for the movies shelf. */
    private const val GL_MOV_480 =
        "https://storage.example/tvbox/movies/sintel_trailer-480p.mp4"
    /**
     * Each of these copies backs exactly one movie id: 720p for GL-MOV-SINTEL, HD for
     * GL-MOV-SINTEL-HD, 480p for GL-MOV-SINTEL-480 and the sample for GL-MOV-W3C.
     */
    private const val GL_MOV_720 =
        "https://storage.example/tvbox/movies/sintel_trailer-720p.mp4"
    private const val GL_MOV_HD =
        "https://storage.example/tvbox/movies/w3c_sintel_hd.mp4"
    private const val GL_MOV_SAMPLE =
        "https://storage.example/tvbox/movies/w3c_sample_300.mp4"

    /**
     * This one file is shared across shelves, since GL-MOV-BBB, GL-TOON-BBB and GL-TOON-BBB2 all
     * play it, so entries are told apart by id, not by url.
     */
    private const val BBB_MP4 =
        "https://archive.org/download/BigBuckBunny_124/Content/big_buck_bunny_720p_surround.mp4"
    private const val TOS_MOV =
        "https://download.blender.org/demo/movies/ToS/tears_of_steel_720p.mov"
    /**
     * Used as the poster for every Sintel entry and also for both sample clips, which have no
     * poster of their own.
     */
    private const val POSTER_SINTEL = "https://media.w3.org/2010/05/sintel/poster.png"
    private const val POSTER_BBB =
        "https://peach.blender.org/wp-content/uploads/poster_bunny_small.jpg"
    /**
     * Only the cartoons entry GL-TOON-BBB2 uses this splash image, which gives it a different card
     * from GL-TOON-BBB despite the shared video.
     */
    private const val POSTER_BBB_SPLASH =
        "https://peach.blender.org/wp-content/uploads/bbb-splash.png"

    /**
     * Card colors; navy, teal, warm, ink and saffron read from the theme, so changing GlColors
     * changes these cards too.
     */
    private val navy = GlColors.primary
    private val teal = GlColors.hubAccent
    private val warm = GlColors.secondaryWarm
    private val sky = Color(0xFF3B82A8)
    private val moss = Color(0xFF3D8B6E)
    private val slate = Color(0xFF1E3A5F)
    private val ink = GlColors.primaryDark
    /**
     * Saffron reads the same theme color as warm, so cards tinted with either look alike.
     */
    private val saffron = GlColors.secondaryWarm

    /**
     * Six movie entries, all of kind Movie and badged CC except the sample clip; GL-MOV-TOS passes
     * no posterUrl, so its item holds null there.
     */
    val movies: List<TvVodItem> = listOf(
        vod(
            id = "GL-MOV-SINTEL",
            title = "Sintel Trailer",
            genres = listOf("Animation", "Fantasy", "CC"),
            description = "Blender open-movie trailer on Nimbus Cloud. Creative Commons — not a studio catalog.",
            url = GL_MOV_720,
            kind = TvVodKind.Movie,
            color = navy,
            badge = "CC",
            honesty = "GL Cloud pack · CC · not Netflix",
            posterUrl = POSTER_SINTEL,
        ),
        vod(
            id = "GL-MOV-BBB",
            title = "Big Buck Bunny",
            genres = listOf("Animation", "Comedy", "CC"),
            description = "Blender Peach open movie (CC BY). Public Archive.org mirror — not cable kids TV.",
            url = BBB_MP4,
            kind = TvVodKind.Movie,
            color = warm,
            badge = "CC",
            honesty = "Open movie · CC BY · not Nick",
            posterUrl = POSTER_BBB,
        ),
        vod(
            id = "GL-MOV-SINTEL-HD",
            title = "Sintel HD",
            genres = listOf("Animation", "Fantasy", "CC"),
            description = "Sintel HD trailer on Nimbus Object Storage.",
            url = GL_MOV_HD,
            kind = TvVodKind.Movie,
            color = slate,
            badge = "CC",
            honesty = "GL Cloud pack · CC · not cable",
            posterUrl = POSTER_SINTEL,
        ),
        vod(
            id = "GL-MOV-TOS",
            title = "Tears of Steel",
            genres = listOf("Sci-Fi", "CC"),
            description = "Blender Mango open movie (CC BY). Progressive download from blender.org demo.",
            url = TOS_MOV,
            kind = TvVodKind.Movie,
            color = ink,
            badge = "CC",
            honesty = "Blender open movie · CC · not Hotstar",
        ),
        vod(
            id = "GL-MOV-SINTEL-480",
            title = "Sintel 480",
            genres = listOf("Animation", "CC"),
            description = "Lighter Sintel trailer on GL Cloud for offline Wi\u2011Fi tests.",
            url = GL_MOV_480,
            kind = TvVodKind.Movie,
            color = teal,
            badge = "CC",
            honesty = "GL Cloud pack · CC · 480p",
            posterUrl = POSTER_SINTEL,
        ),
        vod(
            id = "GL-MOV-W3C",
            title = "W3C Demo Clip",
            genres = listOf("Sample", "Demo"),
            description = "W3C public sample mirrored on Nimbus Cloud — not a commercial film.",
            url = GL_MOV_SAMPLE,
            kind = TvVodKind.Movie,
            color = sky,
            badge = "SAMPLE",
            honesty = "GL Cloud pack · sample · not Hotstar",
            posterUrl = POSTER_SINTEL,
        ),
    )

    /** Object-storage copies and open films for the kids shelf. */
    private const val GL_TOON_480 =
        "https://storage.example/tvbox/cartoons/sintel_trailer-480p.mp4"
    /**
     * Being const, these values are inlined where used, so declaring them after the movies list
     * leaves nothing unset during initialization.
     */
    private const val GL_TOON_720 =
        "https://storage.example/tvbox/cartoons/sintel_trailer-720p.mp4"
    private const val GL_TOON_HD =
        "https://storage.example/tvbox/cartoons/w3c_sintel_hd.mp4"
    private const val GL_TOON_SAMPLE =
        "https://storage.example/tvbox/cartoons/w3c_sample_300.mp4"
    private const val POSTER_BBB_IA =
        "https://archive.org/services/img/BigBuckBunny_124"

    /**
     * Six cartoon entries, all of kind Cartoon; the badge still varies between TOON, CC, PACK and
     * SAMPLE.
     */
    val cartoons: List<TvVodItem> = listOf(
        vod(
            id = "GL-TOON-BBB",
            title = "Big Buck Bunny",
            genres = listOf("Kids", "Comedy", "CC"),
            description = "Classic Blender bunny (CC BY) — cartoons shelf. Not Doraemon / not Nick.",
            url = BBB_MP4,
            kind = TvVodKind.Cartoon,
            color = warm,
            badge = "TOON",
            honesty = "Open toon · CC BY · not cable",
            posterUrl = POSTER_BBB_IA,
        ),
        vod(
            id = "GL-TOON-SINTEL",
            title = "Sintel · Kids",
            genres = listOf("Kids", "Fantasy", "CC"),
            description = "Sintel trailer on cartoons shelf — GL Cloud CC pack.",
            url = GL_TOON_720,
            kind = TvVodKind.Cartoon,
            color = moss,
            badge = "TOON",
            honesty = "GL Cloud pack · CC · not Spacetoon",
            posterUrl = POSTER_SINTEL,
        ),
        vod(
            id = "GL-TOON-SINTEL2",
            title = "Sintel HD · Kids",
            genres = listOf("Kids", "Fantasy", "CC"),
            description = "Sintel HD on GL Cloud cartoons prefix.",
            url = GL_TOON_HD,
            kind = TvVodKind.Cartoon,
            color = navy,
            badge = "CC",
            honesty = "GL Cloud pack · CC · family",
            posterUrl = POSTER_SINTEL,
        ),
        vod(
            id = "GL-TOON-BBB2",
            title = "Bunny Splash",
            genres = listOf("Kids", "CC"),
            description = "Same BBB open movie — denser kids carousel with Peach splash art.",
            url = BBB_MP4,
            kind = TvVodKind.Cartoon,
            color = teal,
            badge = "TOON",
            honesty = "Open toon · CC · not Disney",
            posterUrl = POSTER_BBB_SPLASH,
        ),
        vod(
            id = "GL-TOON-480",
            title = "Sintel Fun Pack",
            genres = listOf("Kids", "CC"),
            description = "Sintel 480p on GL Cloud — lighter offline pack.",
            url = GL_TOON_480,
            kind = TvVodKind.Cartoon,
            color = saffron,
            badge = "PACK",
            honesty = "GL Cloud pack · CC · not cable",
            posterUrl = POSTER_SINTEL,
        ),
        vod(
            id = "GL-TOON-DEMO",
            title = "Kids Demo Clip",
            genres = listOf("Kids", "Sample"),
            description = "GL Cloud W3C sample — downloadable offline for kids tests.",
            url = GL_TOON_SAMPLE,
            kind = TvVodKind.Cartoon,
            color = slate,
            badge = "SAMPLE",
            honesty = "GL Cloud pack · sample · kids-safe",
            posterUrl = POSTER_SINTEL,
        ),
    )

    /**
     * Movies come first, so search returns movie matches ahead of cartoon matches; this line must
     * stay after both lists, or it would read lists not yet set.
     */
    val all: List<TvVodItem> = movies + cartoons

    /**
     * Returns the first entry whose id equals the argument exactly, case included, or null when
     * none does; the ids in both shelves are distinct, so at most one can match.
     */
    fun byId(id: String): TvVodItem? = all.find { it.id == id }

    /**
     * Matches case-insensitively as a substring against the title, any genre or the description.
     * For example, "kids" returns GL-MOV-BBB, whose description contains "kids", followed by all
     * six cartoons, each of which has the genre Kids.
     */
    fun search(q: String): List<TvVodItem> {
        val needle = q.trim().lowercase()
        // An empty or whitespace-only query returns the whole catalog rather than nothing.
        if (needle.isEmpty()) return all
        return all.filter {
            it.title.lowercase().contains(needle) ||
                it.genres.any { genre -> genre.lowercase().contains(needle) } ||
                it.description.lowercase().contains(needle)
        }
    }

    /**
     * Forwards every argument positionally, so the order here must match the TvVodItem
     * constructor's parameter order; posterUrl defaults to null for entries without art.
     */
    private fun vod(
        id: String,
        title: String,
        genres: List<String>,
        description: String,
        url: String,
        kind: TvVodKind,
        color: Color,
        badge: String,
        honesty: String,
        posterUrl: String? = null,
    ): TvVodItem = TvVodItem(id, title, genres, description, url, kind, color, badge, honesty, posterUrl)
}
