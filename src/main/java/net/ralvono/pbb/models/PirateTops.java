/*
 * Holds the fixed list of top categories the app offers, and derives from it a second list that
 * interleaves each category with its 48h form. Each TorrentTops entry pairs a string id with a
 * string resource and with a normal and a light drawable, and many entries reuse the same icons.
 * Both lists are immutable static constants built once during class initialization, so callers
 * share them and cannot change them. TOPS is computed from BASE, which is why BASE must stay
 * declared first.
 */
package net.ralvono.pbb.models;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nullable;

import net.ralvono.pbb.R;

/**
 * Has only static members. ImmutableList.of keeps entries in the written order rather than sorting
 * them by id, so "306" precedes "305" and "408" precedes "407". BASE holds 42 entries in all.
 */
public class PirateTops {

    /**
     * Torrent top categories.
     */
    public static final ImmutableList<TorrentTops> BASE = ImmutableList.of(
    		new TorrentTops("all", R.string.top_all, R.drawable.all, R.drawable.all_light),
    	    new TorrentTops("100", R.string.top_audio, R.drawable.audio, R.drawable.audio_light),
    	    new TorrentTops("101", R.string.top_music, R.drawable.music, R.drawable.music_light),
    	    new TorrentTops("102", R.string.top_audiobooks, R.drawable.audio, R.drawable.audio_light),
    	    new TorrentTops("103", R.string.top_soundclips, R.drawable.audio, R.drawable.audio_light),
    	    new TorrentTops("104", R.string.top_flac, R.drawable.audio, R.drawable.audio_light),
    	    new TorrentTops("200", R.string.top_video, R.drawable.movies, R.drawable.movies_light),
    	    new TorrentTops("201", R.string.top_movies, R.drawable.movies, R.drawable.movies_light),
    	    new TorrentTops("202", R.string.top_moviesdvdr, R.drawable.movies, R.drawable.movies_light),
    	    new TorrentTops("203", R.string.top_musicvideos, R.drawable.movies, R.drawable.movies_light),
    	    new TorrentTops("204", R.string.top_moviesclips, R.drawable.movies, R.drawable.movies_light),
    	    new TorrentTops("205", R.string.top_tvshoes, R.drawable.tv, R.drawable.tv_light),
    	    new TorrentTops("206", R.string.top_handheld, R.drawable.movies, R.drawable.movies_light),
    	    new TorrentTops("207", R.string.top_highresmovies, R.drawable.movies, R.drawable.movies_light),
    	    new TorrentTops("208", R.string.top_highrestvshows, R.drawable.movies, R.drawable.movies_light),
    	    new TorrentTops("209", R.string.top_3d, R.drawable.threedee, R.drawable.threedee_light),

		    new TorrentTops("300", R.string.top_applications, R.drawable.applications, R.drawable.applications_light),
		    new TorrentTops("301", R.string.top_windows, R.drawable.applications, R.drawable.applications_light),
		    new TorrentTops("302", R.string.top_mac, R.drawable.applications, R.drawable.applications_light),
		    new TorrentTops("303", R.string.top_unix, R.drawable.applications, R.drawable.applications_light),
		    new TorrentTops("304", R.string.top_handheldapps, R.drawable.phone, R.drawable.phone_light),
		    new TorrentTops("306", R.string.top_androidapps, R.drawable.phone, R.drawable.phone_light),
		    new TorrentTops("305", R.string.top_iosapps, R.drawable.phone, R.drawable.phone_light),
		    new TorrentTops("399", R.string.top_otherapps, R.drawable.applications, R.drawable.applications_light),

		    new TorrentTops("400", R.string.top_games, R.drawable.games, R.drawable.games_light),
		    new TorrentTops("401", R.string.top_pcgames, R.drawable.games, R.drawable.games_light),
		    new TorrentTops("402", R.string.top_macgames, R.drawable.games, R.drawable.games_light),
		    new TorrentTops("403", R.string.top_psxgames, R.drawable.games, R.drawable.games_light),
		    new TorrentTops("404", R.string.top_xboxgames, R.drawable.games, R.drawable.games_light),
		    new TorrentTops("405", R.string.top_wiigames, R.drawable.games, R.drawable.games_light),
		    new TorrentTops("406", R.string.top_handheldgames, R.drawable.games, R.drawable.games_light),
		    new TorrentTops("408", R.string.top_androidgames, R.drawable.games, R.drawable.games_light),
		    new TorrentTops("407", R.string.top_iosgames, R.drawable.games, R.drawable.games_light),

		    new TorrentTops("601", R.string.top_ebooks, R.drawable.book, R.drawable.book_light),
		    new TorrentTops("602", R.string.top_comics, R.drawable.comic, R.drawable.comic_light),

		    new TorrentTops("500", R.string.top_adult, R.drawable.adult, R.drawable.adult_light),
		    new TorrentTops("501", R.string.top_adult_movies, R.drawable.adult, R.drawable.adult_light),
		    new TorrentTops("502", R.string.top_adult_dvdr, R.drawable.adult, R.drawable.adult_light),
		    new TorrentTops("503", R.string.top_adult_pictures, R.drawable.adult, R.drawable.adult_light),
		    new TorrentTops("504", R.string.top_adult_games, R.drawable.adult, R.drawable.adult_light),
		    new TorrentTops("505", R.string.top_adult_hdmovies, R.drawable.adult, R.drawable.adult_light),
		    new TorrentTops("506", R.string.top_adult_movieclips, R.drawable.adult, R.drawable.adult_light)
    );
    
    /**
     * Every base category, each followed by its 48h variant.
     */
    public static final ImmutableList<TorrentTops> TOPS = FluentIterable.from(BASE).transformAndConcat(new Function<TorrentTops, List<TorrentTops>>() {
    	// Called once per BASE entry, in list order, while TOPS is being built. Static
    	// initializers run top to bottom, so BASE is already set here, and moving TOPS above BASE
    	// would hand FluentIterable.from a null. The argument is never null in practice because
    	// ImmutableList rejects null elements.
    	@Nullable
        @Override
        public List<TorrentTops> apply(@Nullable TorrentTops tops) {
            // Returns a two-element list that transformAndConcat flattens into the output. Entry k
            // of BASE lands at index 2k of TOPS and its fortyEight() result at 2k+1, so "100" sits
            // at index 2 and its variant at 3, and TOPS ends with 84 entries. toList() copies into
            // an ImmutableList, which throws if fortyEight() ever returns null.
            return Lists.newArrayList(tops, tops.fortyEight());
        }
    }).toList();
}
