/*
 * Holds a fixed, in-memory lineup of 60 TV entries and the helpers that split it into category
 * shelves. Each entry is built by the private ch factory from a stream-address constant, a palette
 * color, a canvas kind and short label texts. An entry may carry a live HLS playlist address, a
 * file address for on-demand play, both, or neither. Callers read channels and walk shelfOrder to
 * lay out shelves, calling row or rowFour to fill each one, while neighbors picks the row that
 * surrounds a given channel. The lists are read-only and built once, so every call sees the same
 * entries in the same order.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.ui.graphics.Color
import com.qualeno.messenger.ui.theme.GlColors

/**
 * A Kotlin object is created once, on first access, and then shared. Its properties initialize
 * from top to bottom in declaration order, which is why the palette sits above the channel list.
 */
object TvCatalog {
    /**
     * The stream and file addresses end in either .m3u8 or .mp4. In the entries below, every .m3u8
     * constant is passed as liveUrl and every .mp4 constant as vodUrl. Several entries share one
     * constant, so editing a constant changes every entry that names it. Because these are const,
     * they are inlined at compile time and do not depend on declaration order.
     */
    private const val AJA =
        "https://live-hls-web-aja.getaj.net/AJA/01.m3u8"
    /**
     * This is the vodUrl of four entries: GL-TOON-1, GL-KIDS-1, GL-TOON-1B and GL-TOON-5.
     */
    private const val BBB_MP4 =
        "https://archive.org/download/BigBuckBunny_124/Content/big_buck_bunny_720p_surround.mp4"
    private const val DW_DE =
        "https://dwamdstream103.akamaized.net/hls/live/2015526/dwstream103/index.m3u8"
    /**
     * This is the liveUrl of four entries: GL-EN-1, GL-EN-1B, GL-AR-4 and GL-NEWS-2.
     */
    private const val DW_EN =
        "https://dwamdstream102.akamaized.net/hls/live/2015525/dwstream102/index.m3u8"
    private const val F24_AR =
        "https://static.france24.com/live/F24_AR_HI_HLS/live_web.m3u8"
    /**
     * This is the liveUrl of five entries: GL-NEWS-1, GL-EN-2, GL-IN-2, GL-NEWS-1B and GL-URDU-3.
     * It is the most shared address in the catalog.
     */
    private const val F24_EN =
        "https://static.france24.com/live/F24_EN_HI_HLS/live_web.m3u8"
    private const val F24_ES =
        "https://static.france24.com/live/F24_ES_HI_HLS/live_web.m3u8"
    /**
     * Only GL-EN-3 uses this address, and that entry sits in the English category.
     */
    private const val F24_FR =
        "https://static.france24.com/live/F24_FR_HI_HLS/live_web.m3u8"
    /**
     * These images are passed only as posterUrl. In the current list, every entry with a vodUrl
     * also has a posterUrl, and no entry without a vodUrl has one. POSTER_BBB_IA is used by
     * GL-TOON-1B alone.
     */
    private const val POSTER_BBB =
        "https://peach.blender.org/wp-content/uploads/poster_bunny_small.jpg"
    private const val POSTER_BBB_IA =
        "https://archive.org/services/img/BigBuckBunny_124"
    private const val POSTER_SINTEL =
        "https://media.w3.org/2010/05/sintel/poster.png"
    /**
     * Only GL-SPACE-1 uses this address. It is the one entry on the Space shelf with a stream; the
     * other three Space entries have no address at all.
     */
    private const val SPACE_PUBLIC =
        "https://moctobpltc-i.akamaihd.net/hls/live/571329/eight/playlist.m3u8"
    /**
     * This is the liveUrl of GL-TOON-1, GL-KIDS-1, GL-TOON-1B and GL-TOON-7. Three of those pair
     * it with BBB_MP4 as vodUrl. GL-TOON-7 pairs it with TOON_SINTEL_MP4 instead, so that entry's
     * two addresses point at different content.
     */
    private const val TOON_BBB_HLS =
        "https://test-streams.mux.dev/x36xhzz/x36xhzz.m3u8"
    /**
     * These four file addresses share one directory and appear only as vodUrl. TOON_SINTEL_MP4
     * backs GL-KIDS-2, GL-TOON-2 and GL-TOON-7, and TOON_W3C_HD backs GL-KIDS-3 and GL-TOON-3. The
     * 480 and sample files are each used by a single Cartoons entry.
     */
    private const val TOON_SINTEL_480 =
        "https://storage.example/tvbox/cartoons/sintel_trailer-480p.mp4"
    private const val TOON_SINTEL_MP4 =
        "https://storage.example/tvbox/cartoons/sintel_trailer-720p.mp4"
    private const val TOON_W3C_HD =
        "https://storage.example/tvbox/cartoons/w3c_sintel_hd.mp4"
    private const val TOON_W3C_SAMPLE =
        "https://storage.example/tvbox/cartoons/w3c_sample_300.mp4"
    /**
     * GL-TR-1 uses this address and GL-TR-2 uses the next one. They are the only Turkish entries
     * with streams.
     */
    private const val TRT_HABER =
        "https://tv-trthaber.medya.trt.com.tr/master.m3u8"
    private const val TRT_WORLD =
        "https://tv-trtworld.medya.trt.com.tr/master_720.m3u8"

    /**
     * This is the palette the entries pass as color. Navy, teal, warm, ink and saffron read the
     * shared theme, so a theme change recolors every entry using them; sky, moss, slate, gold and
     * pitch are fixed literals. These are plain vals rather than const, so they must stay declared
     * above channels, which reads them while it is built.
     */
    private val navy = GlColors.primary
    private val teal = GlColors.hubAccent
    private val warm = GlColors.secondaryWarm
    private val sky = Color(0xFF3B82A8)
    private val moss = Color(0xFF3D8B6E)
    private val slate = Color(0xFF1E3A5F)
    private val gold = Color(0xFFB45309)
    private val ink = GlColors.primaryDark
    /**
     * Saffron reads the same theme color as warm, so entries using either name show one color
     * unless one of these two lines changes.
     */
    private val saffron = GlColors.secondaryWarm
    private val pitch = Color(0xFF1B5E3B)

    /**
     * The 60 entries are grouped by category: 4 in each of 13 categories and 8 in Cartoons. Their
     * order matters, because row, rowFour and neighbors keep catalog order, so an entry's position
     * within its category decides its place on a shelf and whether a cap drops it. GL-EN-1B,
     * GL-NEWS-1B and GL-SP-CRB repeat every field of GL-EN-1, GL-NEWS-1 and GL-SP-CR except code
     * and category, putting the same content on a second shelf. Only the code tells them apart, so
     * codes must stay distinct. Entries with neither address carry only canvas, color, badge and
     * honesty text.
     */
    val channels: List<TvChannel> = listOf(
        ch(
            code = "GL-NEWS-1",
            name = "World News 1",
            category = TvCategory.Featured,
            color = navy,
            canvas = TvCanvasKind.Brand,
            liveUrl = F24_EN,
            badge = "LIVE",
            honesty = "Public news · France 24 EN",
        ),
        ch(
            code = "GL-EN-1",
            name = "EN Desk 1",
            category = TvCategory.Featured,
            color = sky,
            canvas = TvCanvasKind.EnDesk,
            liveUrl = DW_EN,
            badge = "LIVE",
            honesty = "Public news · DW English",
        ),
        ch(
            code = "GL-TOON-1",
            name = "Big Buck Bunny",
            category = TvCategory.Featured,
            color = warm,
            canvas = TvCanvasKind.Brand,
            liveUrl = TOON_BBB_HLS,
            vodUrl = BBB_MP4,
            badge = "TOON",
            honesty = "Open toon · CC · BBB HLS / MP4",
            posterUrl = POSTER_BBB,
        ),
        ch(
            code = "GL-SP-CR",
            name = "Cricket Desk",
            category = TvCategory.Featured,
            color = pitch,
            canvas = TvCanvasKind.CricketDesk,
            badge = "DESK",
            honesty = "Cricket news board · not live match / IPL",
        ),
        ch(
            code = "GL-EN-1B",
            name = "EN Desk 1",
            category = TvCategory.English,
            color = sky,
            canvas = TvCanvasKind.EnDesk,
            liveUrl = DW_EN,
            badge = "LIVE",
            honesty = "Public news · DW English",
        ),
        ch(
            code = "GL-EN-2",
            name = "EN Desk 2",
            category = TvCategory.English,
            color = navy,
            canvas = TvCanvasKind.EnDesk,
            liveUrl = F24_EN,
            badge = "LIVE",
            honesty = "Public news · France 24 EN",
        ),
        ch(
            code = "GL-EN-3",
            name = "EN World",
            category = TvCategory.English,
            color = ink,
            canvas = TvCanvasKind.EnDesk,
            liveUrl = F24_FR,
            badge = "LIVE",
            honesty = "Public world · France 24 FR audio/video",
        ),
        ch(
            code = "GL-EN-4",
            name = "EN Calm",
            category = TvCategory.English,
            color = slate,
            canvas = TvCanvasKind.EnDesk,
            badge = "BOARD",
            honesty = "English desk board · not cable",
        ),
        ch(
            code = "GL-IN-1",
            name = "IN Desk 1",
            category = TvCategory.Indian,
            color = saffron,
            canvas = TvCanvasKind.IndianDesk,
            badge = "BOARD",
            honesty = "Indian desk · not cable / not DD logo",
        ),
        ch(
            code = "GL-IN-2",
            name = "IN World",
            category = TvCategory.Indian,
            color = navy,
            canvas = TvCanvasKind.IndianDesk,
            liveUrl = F24_EN,
            badge = "LIVE",
            honesty = "World public feed · France 24 EN",
        ),
        ch(
            code = "GL-IN-3",
            name = "IN Biz",
            category = TvCategory.Indian,
            color = gold,
            canvas = TvCanvasKind.IndianDesk,
            badge = "BOARD",
            honesty = "India markets board · delayed demo",
        ),
        ch(
            code = "GL-IN-4",
            name = "IN Calm",
            category = TvCategory.Indian,
            color = moss,
            canvas = TvCanvasKind.IndianDesk,
            badge = "CALM",
            honesty = "Calm desk · no war / no match TV",
        ),
        ch(
            code = "GL-TR-1",
            name = "TR News",
            category = TvCategory.Turkish,
            color = navy,
            canvas = TvCanvasKind.TrNews,
            liveUrl = TRT_HABER,
            badge = "LIVE",
            honesty = "Public TR news · TRT Haber stream",
        ),
        ch(
            code = "GL-TR-2",
            name = "TR World",
            category = TvCategory.Turkish,
            color = ink,
            canvas = TvCanvasKind.TrWorld,
            liveUrl = TRT_WORLD,
            badge = "LIVE",
            honesty = "Public TR world · TRT World stream",
        ),
        ch(
            code = "GL-TR-3",
            name = "TR Kids",
            category = TvCategory.Turkish,
            color = moss,
            canvas = TvCanvasKind.TrKids,
            badge = "KIDS",
            honesty = "Kids-safe board · not licensed cartoon brands",
        ),
        ch(
            code = "GL-TR-4",
            name = "TR Docs",
            category = TvCategory.Turkish,
            color = slate,
            canvas = TvCanvasKind.TrDocs,
            badge = "BOARD",
            honesty = "Knowledge board · no war footage",
        ),
        ch(
            code = "GL-AR-1B",
            name = "AR News 1",
            category = TvCategory.Arabic,
            color = teal,
            canvas = TvCanvasKind.ArDesk,
            liveUrl = F24_AR,
            badge = "LIVE",
            honesty = "Public news · France 24 AR",
        ),
        ch(
            code = "GL-AR-2",
            name = "AR News 2",
            category = TvCategory.Arabic,
            color = navy,
            canvas = TvCanvasKind.ArDesk,
            liveUrl = AJA,
            badge = "LIVE",
            honesty = "Public Arabic news stream",
        ),
        ch(
            code = "GL-AR-3",
            name = "AR Desk",
            category = TvCategory.Arabic,
            color = ink,
            canvas = TvCanvasKind.ArDesk,
            badge = "BOARD",
            honesty = "Brightwave Arabic desk · no war live",
        ),
        ch(
            code = "GL-AR-4",
            name = "AR World",
            category = TvCategory.Arabic,
            color = sky,
            canvas = TvCanvasKind.Brand,
            liveUrl = DW_EN,
            badge = "LIVE",
            honesty = "Public news · DW English",
        ),
        ch(
            code = "GL-KIDS-1",
            name = "Bunny Live",
            category = TvCategory.Kids,
            color = moss,
            canvas = TvCanvasKind.KidsStory,
            liveUrl = TOON_BBB_HLS,
            vodUrl = BBB_MP4,
            badge = "KIDS",
            honesty = "Open toon · BBB · not Nick / Disney",
            posterUrl = POSTER_BBB,
        ),
        ch(
            code = "GL-KIDS-2",
            name = "Sintel Kids",
            category = TvCategory.Kids,
            color = teal,
            canvas = TvCanvasKind.KidsStory,
            vodUrl = TOON_SINTEL_MP4,
            badge = "KIDS",
            honesty = "GL Cloud pack · CC · not Spacetoon",
            posterUrl = POSTER_SINTEL,
        ),
        ch(
            code = "GL-KIDS-3",
            name = "Sintel HD Kids",
            category = TvCategory.Kids,
            color = navy,
            canvas = TvCanvasKind.KidsStory,
            vodUrl = TOON_W3C_HD,
            badge = "CC",
            honesty = "GL Cloud pack · CC · kids shelf",
            posterUrl = POSTER_SINTEL,
        ),
        ch(
            code = "GL-KIDS-4",
            name = "Learn Board",
            category = TvCategory.Kids,
            color = warm,
            canvas = TvCanvasKind.KidsStory,
            badge = "LEARN",
            honesty = "Kids-safe learning board",
        ),
        ch(
            code = "GL-TOON-1B",
            name = "Bunny Loop",
            category = TvCategory.Cartoons,
            color = warm,
            canvas = TvCanvasKind.Brand,
            liveUrl = TOON_BBB_HLS,
            vodUrl = BBB_MP4,
            badge = "TOON",
            honesty = "Open toon · BBB HLS fallback",
            posterUrl = POSTER_BBB_IA,
        ),
        ch(
            code = "GL-TOON-2",
            name = "Sintel Toon",
            category = TvCategory.Cartoons,
            color = GlColors.secondaryWarm,
            canvas = TvCanvasKind.Brand,
            vodUrl = TOON_SINTEL_MP4,
            badge = "TOON",
            honesty = "GL Cloud pack · CC · not cable",
            posterUrl = POSTER_SINTEL,
        ),
        ch(
            code = "GL-TOON-3",
            name = "Sintel HD Toon",
            category = TvCategory.Cartoons,
            color = moss,
            canvas = TvCanvasKind.KidsStory,
            vodUrl = TOON_W3C_HD,
            badge = "TOON",
            honesty = "GL Cloud pack · CC · not Spacetoon",
            posterUrl = POSTER_SINTEL,
        ),
        ch(
            code = "GL-TOON-4",
            name = "Sample Short",
            category = TvCategory.Cartoons,
            color = slate,
            canvas = TvCanvasKind.KidsStory,
            vodUrl = TOON_W3C_SAMPLE,
            badge = "SAMPLE",
            honesty = "GL Cloud pack · sample · family",
            posterUrl = POSTER_SINTEL,
        ),
        ch(
            code = "GL-TOON-5",
            name = "Bunny Pack",
            category = TvCategory.Cartoons,
            color = teal,
            canvas = TvCanvasKind.KidsStory,
            vodUrl = BBB_MP4,
            badge = "PACK",
            honesty = "Open toon · CC · not cable",
            posterUrl = POSTER_BBB,
        ),
        ch(
            code = "GL-TOON-6",
            name = "Sintel Pack",
            category = TvCategory.Cartoons,
            color = ink,
            canvas = TvCanvasKind.KidsStory,
            vodUrl = TOON_SINTEL_480,
            badge = "PACK",
            honesty = "GL Cloud pack · CC · not cable",
            posterUrl = POSTER_SINTEL,
        ),
        ch(
            code = "GL-TOON-7",
            name = "Bunny + Sintel",
            category = TvCategory.Cartoons,
            color = sky,
            canvas = TvCanvasKind.KidsStory,
            liveUrl = TOON_BBB_HLS,
            vodUrl = TOON_SINTEL_MP4,
            badge = "TOON",
            honesty = "CC pack · loop · BBB fallback",
            posterUrl = POSTER_BBB,
        ),
        ch(
            code = "GL-TOON-8",
            name = "Toon Board",
            category = TvCategory.Cartoons,
            color = Color(0xFF5A6B7D),
            canvas = TvCanvasKind.KidsStory,
            badge = "BOARD",
            honesty = "Calm toon board · family",
        ),
        ch(
            code = "GL-SP-CRB",
            name = "Cricket Desk",
            category = TvCategory.Sports,
            color = pitch,
            canvas = TvCanvasKind.CricketDesk,
            badge = "DESK",
            honesty = "Cricket news board · not live match / IPL",
        ),
        ch(
            code = "GL-SP-FB",
            name = "Football Desk",
            category = TvCategory.Sports,
            color = teal,
            canvas = TvCanvasKind.FootballDesk,
            badge = "DESK",
            honesty = "Football news board · not EPL stream",
        ),
        ch(
            code = "GL-SP-1",
            name = "Sports Desk",
            category = TvCategory.Sports,
            color = navy,
            canvas = TvCanvasKind.SportsDesk,
            badge = "DESK",
            honesty = "Sports news board · not live match",
        ),
        ch(
            code = "GL-SP-2",
            name = "Sports Talk",
            category = TvCategory.Sports,
            color = sky,
            canvas = TvCanvasKind.SportsTalk,
            badge = "TALK",
            honesty = "Talk board · no IPL / EPL stream",
        ),
        ch(
            code = "GL-BIZ-1",
            name = "Biz News",
            category = TvCategory.Business,
            color = ink,
            canvas = TvCanvasKind.BizNews,
            badge = "BOARD",
            honesty = "Business board · not Bloomberg TV",
        ),
        ch(
            code = "GL-BIZ-2",
            name = "Markets Open",
            category = TvCategory.Business,
            color = navy,
            canvas = TvCanvasKind.MarketsOpen,
            badge = "BOARD",
            honesty = "Delayed demo indices",
        ),
        ch(
            code = "GL-BIZ-3",
            name = "Biz Desk",
            category = TvCategory.Business,
            color = slate,
            canvas = TvCanvasKind.BizDesk,
            badge = "DESK",
            honesty = "Brightwave desk · no war feed",
        ),
        ch(
            code = "GL-BIZ-4",
            name = "Money Hour",
            category = TvCategory.Business,
            color = gold,
            canvas = TvCanvasKind.MoneyHour,
            badge = "BOARD",
            honesty = "Money board · not CNBC",
        ),
        ch(
            code = "GL-FX-1B",
            name = "FX Major",
            category = TvCategory.Forex,
            color = sky,
            canvas = TvCanvasKind.FxMajor,
            badge = "BOARD",
            honesty = "Delayed demo · not a broker",
        ),
        ch(
            code = "GL-FX-2",
            name = "FX Cross",
            category = TvCategory.Forex,
            color = teal,
            canvas = TvCanvasKind.FxCross,
            badge = "BOARD",
            honesty = "Delayed demo crosses",
        ),
        ch(
            code = "GL-FX-3",
            name = "FX Board",
            category = TvCategory.Forex,
            color = navy,
            canvas = TvCanvasKind.FxBoard,
            badge = "BOARD",
            honesty = "Brightwave FX board",
        ),
        ch(
            code = "GL-FX-4",
            name = "FX Calm",
            category = TvCategory.Forex,
            color = slate,
            canvas = TvCanvasKind.FxCalm,
            badge = "CALM",
            honesty = "Quiet board · no signals scam",
        ),
        ch(
            code = "GL-COM-1",
            name = "Gold Live",
            category = TvCategory.Commodity,
            color = gold,
            canvas = TvCanvasKind.Gold,
            badge = "BOARD",
            honesty = "Delayed demo XAU · not a dealer",
        ),
        ch(
            code = "GL-COM-2",
            name = "Oil Live",
            category = TvCategory.Commodity,
            color = ink,
            canvas = TvCanvasKind.Oil,
            badge = "BOARD",
            honesty = "Delayed demo oil",
        ),
        ch(
            code = "GL-COM-3",
            name = "Silver",
            category = TvCategory.Commodity,
            color = Color(0xFF5A6B7D),
            canvas = TvCanvasKind.Silver,
            badge = "BOARD",
            honesty = "Delayed demo XAG",
        ),
        ch(
            code = "GL-COM-4",
            name = "Metals Desk",
            category = TvCategory.Commodity,
            color = navy,
            canvas = TvCanvasKind.Metals,
            badge = "DESK",
            honesty = "Metals board · Brightwave",
        ),
        ch(
            code = "GL-NEWS-1B",
            name = "World News 1",
            category = TvCategory.News,
            color = navy,
            canvas = TvCanvasKind.Brand,
            liveUrl = F24_EN,
            badge = "LIVE",
            honesty = "Public news · France 24 EN",
        ),
        ch(
            code = "GL-NEWS-2",
            name = "World News 2",
            category = TvCategory.News,
            color = ink,
            canvas = TvCanvasKind.Brand,
            liveUrl = DW_EN,
            badge = "LIVE",
            honesty = "Public news · DW English",
        ),
        ch(
            code = "GL-NEWS-3",
            name = "World ES",
            category = TvCategory.News,
            color = slate,
            canvas = TvCanvasKind.Brand,
            liveUrl = F24_ES,
            badge = "LIVE",
            honesty = "Public news · France 24 ES",
        ),
        ch(
            code = "GL-NEWS-4",
            name = "World DE",
            category = TvCategory.News,
            color = teal,
            canvas = TvCanvasKind.Brand,
            liveUrl = DW_DE,
            badge = "LIVE",
            honesty = "Public news · DW Deutsch",
        ),
        ch(
            code = "GL-URDU-1",
            name = "Urdu News 1",
            category = TvCategory.Urdu,
            color = teal,
            canvas = TvCanvasKind.UrduDesk,
            badge = "BOARD",
            honesty = "Urdu desk · not Geo / ARY / Hum",
        ),
        ch(
            code = "GL-URDU-2",
            name = "Urdu News 2",
            category = TvCategory.Urdu,
            color = navy,
            canvas = TvCanvasKind.UrduDesk,
            badge = "BOARD",
            honesty = "Urdu desk · public-style board",
        ),
        ch(
            code = "GL-URDU-3",
            name = "Urdu World",
            category = TvCategory.Urdu,
            color = ink,
            canvas = TvCanvasKind.UrduDesk,
            liveUrl = F24_EN,
            badge = "LIVE",
            honesty = "World feed · France 24 EN",
        ),
        ch(
            code = "GL-URDU-4",
            name = "Urdu Calm",
            category = TvCategory.Urdu,
            color = moss,
            canvas = TvCanvasKind.UrduDesk,
            badge = "CALM",
            honesty = "Calm desk · no jang pack",
        ),
        ch(
            code = "GL-SPACE-1",
            name = "Space Live",
            category = TvCategory.Space,
            color = navy,
            canvas = TvCanvasKind.SpaceBoard,
            liveUrl = SPACE_PUBLIC,
            badge = "LIVE",
            honesty = "Public space demo HLS · not cable",
        ),
        ch(
            code = "GL-SPACE-2",
            name = "Space Media",
            category = TvCategory.Space,
            color = ink,
            canvas = TvCanvasKind.SpaceBoard,
            badge = "BOARD",
            honesty = "Space board · Brightwave",
        ),
        ch(
            code = "GL-SPACE-3",
            name = "Earth View",
            category = TvCategory.Space,
            color = sky,
            canvas = TvCanvasKind.SpaceBoard,
            badge = "BOARD",
            honesty = "Earth board · not ISS pirate",
        ),
        ch(
            code = "GL-SPACE-4",
            name = "Space Class",
            category = TvCategory.Space,
            color = teal,
            canvas = TvCanvasKind.SpaceBoard,
            badge = "LEARN",
            honesty = "Class board · kids-safe",
        ),
    )

    /**
     * This sets the order in which shelves are laid out. It is independent of the order categories
     * first appear in channels and of the declaration order of TvCategory. Each of the 14
     * categories listed has at least four entries. A listed category with no entries would produce
     * an empty row, and entries whose category is absent from this list get no shelf from it.
     */
    val shelfOrder: List<TvCategory> = listOf(
        TvCategory.Featured,
        TvCategory.English,
        TvCategory.Indian,
        TvCategory.Turkish,
        TvCategory.Arabic,
        TvCategory.Kids,
        TvCategory.Cartoons,
        TvCategory.Sports,
        TvCategory.Business,
        TvCategory.Forex,
        TvCategory.Commodity,
        TvCategory.News,
        TvCategory.Urdu,
        TvCategory.Space,
    )

    /**
     * This is computed once, at initialization, from each TvCategory's topChip flag. The result
     * keeps enum declaration order, not shelfOrder, and is empty if no category sets the flag.
     */
    val topChips: List<TvCategory> = TvCategory.entries.filter { it.topChip }

    /**
     * It scans all 60 entries on every call, keeps those of the given category in catalog order,
     * and returns at most the first 8 as a new list. A category with no entries gives an empty
     * list. Only Cartoons currently reaches 8, so no row loses entries today. A ninth Cartoons
     * entry would be cut from this row, and neighbors would then fail to find that entry here.
     */
    fun row(category: TvCategory): List<TvChannel> =
        channels.filter { it.category == category }.take(8)

    /**
     * This uses the same scan as row but caps the result at 4. Every category except Cartoons has
     * exactly 4 entries, so only Cartoons is trimmed. For example, rowFour(TvCategory.Cartoons)
     * returns GL-TOON-1B, GL-TOON-2, GL-TOON-3 and GL-TOON-4, and leaves out GL-TOON-5 through
     * GL-TOON-8.
     */
    fun rowFour(category: TvCategory): List<TvChannel> =
        channels.filter { it.category == category }.take(4)

    /**
     * It returns the capped row of current's own category if that row holds an entry with
     * current's code. Membership is tested by code alone, so the other fields of current do not
     * affect the match. For example, GL-TOON-8 is the eighth Cartoons entry, so the full Cartoons
     * row comes back. A channel whose code is absent from its row, such as one built outside this
     * catalog, gets the 4-entry Featured row instead.
     */
    fun neighbors(current: TvChannel): List<TvChannel> {
        // Falls back to the Featured row when the channel is not in its own category row.
        val sameRow = row(current.category)
        // The fallback is returned without checking it, so the result may not contain current.
        // Callers should not assume they can find current's position in the returned list.
        return if (sameRow.any { it.code == current.code }) sameRow else row(TvCategory.Featured)
    }

    /**
     * This private factory lets each catalog entry name its arguments and omit the three optional
     * addresses, which default to null. It then passes everything to TvChannel by position, so the
     * order here must match TvChannel's parameter order. Swapping two arguments of the same type,
     * such as liveUrl and vodUrl, or badge and honesty, would still compile and silently store
     * values in the wrong fields.
     */
    private fun ch(
        code: String,
        name: String,
        category: TvCategory,
        color: Color,
        canvas: TvCanvasKind,
        liveUrl: String? = null,
        vodUrl: String? = null,
        badge: String,
        honesty: String,
        posterUrl: String? = null,
    ): TvChannel =
        TvChannel(
            code,
            name,
            category,
            color,
            canvas,
            liveUrl,
            vodUrl,
            badge,
            honesty,
            posterUrl,
        )
}
