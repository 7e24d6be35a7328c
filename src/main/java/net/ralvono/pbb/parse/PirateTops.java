/*
 * Holds the fixed list of top categories, each pairing a category code with a string resource for
 * its name and a drawable for its icon. Entries sharing a hundreds digit are kept together, most
 * groups start with the code ending in 00, and "all" comes first. Several entries share one icon;
 * for example, every audio subcategory except music uses the audio drawable, and most video
 * subcategories use the video one.
 */
package net.ralvono.pbb.parse;

import com.google.common.collect.ImmutableList;

import net.ralvono.pbb.R;
import net.ralvono.pbb.models.TorrentTops;

/**
 * Buid a list of Tops
 */
public class PirateTops {

   /**
    * ImmutableList.of keeps the order as written, and that order is not numeric: 306 precedes 305
    * and 408 precedes 407, so each Android entry sits before its iOS counterpart. The list rejects
    * null elements and throws on any attempt to change it, so adding or reordering categories
    * means editing this literal.
    */
   public static final ImmutableList<TorrentTops> TOPS = ImmutableList.of(
         new TorrentTops("all", R.string.top_all, R.drawable.all),

         new TorrentTops("100", R.string.top_audio, R.drawable.audio),
         new TorrentTops("101", R.string.top_music, R.drawable.music),
         new TorrentTops("102", R.string.top_audiobooks, R.drawable.audio),
         new TorrentTops("103", R.string.top_soundclips, R.drawable.audio),
         new TorrentTops("104", R.string.top_flac, R.drawable.audio),

         new TorrentTops("200", R.string.top_video, R.drawable.video),
         new TorrentTops("201", R.string.top_movies, R.drawable.video),
         new TorrentTops("202", R.string.top_moviesdvdr, R.drawable.video),
         new TorrentTops("203", R.string.top_musicvideos, R.drawable.video),
         new TorrentTops("204", R.string.top_moviesclips, R.drawable.video),
         new TorrentTops("205", R.string.top_tvshoes, R.drawable.tv),
         new TorrentTops("206", R.string.top_handheld, R.drawable.video),
         new TorrentTops("207", R.string.top_highresmovies, R.drawable.video),
         new TorrentTops("208", R.string.top_highrestvshows, R.drawable.video),
         new TorrentTops("209", R.string.top_3d, R.drawable.video),

         new TorrentTops("300", R.string.top_applications, R.drawable.applications),
         new TorrentTops("301", R.string.top_windows, R.drawable.applications),
         new TorrentTops("302", R.string.top_mac, R.drawable.applications),
         new TorrentTops("303", R.string.top_unix, R.drawable.applications),
         new TorrentTops("304", R.string.top_handheldapps, R.drawable.phone),
         new TorrentTops("306", R.string.top_androidapps, R.drawable.phone),
         new TorrentTops("305", R.string.top_iosapps, R.drawable.phone),
         new TorrentTops("399", R.string.top_otherapps, R.drawable.applications),

         new TorrentTops("400", R.string.top_games, R.drawable.games),
         new TorrentTops("401", R.string.top_pcgames, R.drawable.games),
         new TorrentTops("402", R.string.top_macgames, R.drawable.games),
         new TorrentTops("403", R.string.top_psxgames, R.drawable.games),
         new TorrentTops("404", R.string.top_xboxgames, R.drawable.games),
         new TorrentTops("405", R.string.top_wiigames, R.drawable.games),
         new TorrentTops("406", R.string.top_handheldgames, R.drawable.games),
         new TorrentTops("408", R.string.top_androidgames, R.drawable.games),
         new TorrentTops("407", R.string.top_iosgames, R.drawable.games),

         new TorrentTops("601", R.string.top_ebooks, R.drawable.book),
         new TorrentTops("602", R.string.top_comics, R.drawable.comic),

         new TorrentTops("500", R.string.top_adult, R.drawable.adult)
         );


}
