/*
 * Defines two bottom-sheet dialogs styled through UTILITIES colour helpers. setAccentColor shows a
 * four-column grid of preset colours. Picking one stores it as the accent, recolours the sheet's
 * title and sends a Constants.RE_RENDER broadcast. main_Btm_sheet offers six buttons that each
 * start a library activity. Each icon is tinted from the album art of the "album_id" argument when
 * possible, and falls back to an accent-tinted drawable when that fails or throws.
 */
package com.valletra.xcel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class FRAGMENTS {
   /**
    * Colour picker sheet; the list, adapter and click handling all index the same accentColorList,
    * so positions stay in step.
    */
   public static class setAccentColor extends BottomSheetDialogFragment{
        RecyclerView Ra_recycler;
        AccentColorsAdapter adapter;
        List<AccentColors> accentColorList;
        TextView textView;
        CardView cardView;
        UTILITIES utils;
        RelativeLayout cover;
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.accent_pop_up, container, false);
            // Created first because the title colour, card colour and cover background below all
            // read the current saved theme through it.
            utils = new UTILITIES();
            cover = view.findViewById(R.id.accent_popup_cover);
            cardView = view.findViewById(R.id.accent_popup_title);
            textView = view.findViewById(R.id.accent_popup_name);
            textView.setTextColor(utils.getAccentColor(getActivity()));
            cardView.setCardBackgroundColor(utils.getDominantColor(getActivity()));
            utils.setBackground(getActivity(),cover);
            // The list is filled before the adapter is built and handed over, so the first layout
            // already shows all twenty colours.
            accentColorList = new ArrayList<>();
            initColors();
            Ra_recycler = view.findViewById(R.id.accent_recycler);
            adapter = new AccentColorsAdapter(getActivity(),accentColorList);
            Ra_recycler.setAdapter(adapter);
            // Four columns, so the twenty presets form five rows.
            Ra_recycler.setLayoutManager(new GridLayoutManager(getActivity(),4));
            // Clicks are caught by a touch listener on the RecyclerView rather than inside the
            // adapter; position maps straight into accentColorList.
            Ra_recycler.addOnItemTouchListener(new RecyclerClickListener(getActivity(), Ra_recycler, new onItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    utils.setAccentColor(getActivity(),accentColorList.get(position).getColor());
                    // Reads the colour back after storing it, so the title shows whatever value
                    // the setter actually saved.
                    textView.setTextColor(utils.getAccentColor(getActivity()));
                    // The broadcast has no extras; receivers for RE_RENDER must read the new
                    // accent from storage themselves.
                    Intent re_render = new Intent(Constants.RE_RENDER);
                    getActivity().sendBroadcast(re_render);
                }


            }));
            return view;
        }

        /**
         * Color.parseColor accepts #RRGGBB (full alpha) and #AARRGGBB; for example "#F44336"
         * becomes 0xFFF44336, and "#FF18F118" already gives alpha FF. Insertion order is grid
         * order.
         */
        private void initColors() {
            accentColorList.add(new AccentColors(Color.parseColor("#F44336")));
            accentColorList.add(new AccentColors(Color.parseColor("#FF18F118")));
            accentColorList.add(new AccentColors(Color.parseColor("#E91E63")));
            accentColorList.add(new AccentColors(Color.parseColor("#9C27B0")));
            accentColorList.add(new AccentColors(Color.parseColor("#FF00FFBF")));
            accentColorList.add(new AccentColors(Color.parseColor("#673AB7")));
            accentColorList.add(new AccentColors(Color.parseColor("#3F518B")));
            accentColorList.add(new AccentColors(Color.parseColor("#09DE72")));
            accentColorList.add(new AccentColors(Color.parseColor("#2196F3")));
            accentColorList.add(new AccentColors(Color.parseColor("#00FFFF")));
            accentColorList.add(new AccentColors(Color.parseColor("#4CAF50")));
            accentColorList.add(new AccentColors(Color.parseColor("#FF00B0FF")));
            accentColorList.add(new AccentColors(Color.parseColor("#03A9F4")));
            accentColorList.add(new AccentColors(Color.parseColor("#8BC34A")));
            accentColorList.add(new AccentColors(Color.parseColor("#FFFF0000")));
            accentColorList.add(new AccentColors(Color.parseColor("#FFC107")));
            accentColorList.add(new AccentColors(Color.parseColor("#FF9800")));
            accentColorList.add(new AccentColors(Color.parseColor("#FF5722")));
            accentColorList.add(new AccentColors(Color.parseColor("#FFFFFF")));
            accentColorList.add(new AccentColors(Color.parseColor("#000000")));

        }
    }

    /**
     * Navigation sheet: each button starts one library activity and the sheet stays open, since no
     * click calls dismiss.
     */
    public static class main_Btm_sheet extends BottomSheetDialogFragment {
        UTILITIES utils;
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // Arguments may be absent; then args is null and every getLong below throws, which the
            // surrounding catch blocks turn into the accent-icon fallback.
            Bundle args = getArguments();
            utils = new UTILITIES();
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.main_pop_up_bts, container, false);
            CardView cardView = view.findViewById(R.id.popup_cover);
            // Card colour follows the saved dominant colour, like the accent sheet's title card.
            cardView.setCardBackgroundColor(utils.getDominantColor(getActivity()));
            ImageButton all_songs_button = view.findViewById(R.id.goto_all_songs_activity);
            TextView all_songs_text = view.findViewById(R.id.popup_all_songs_title);
            all_songs_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each listener builds an explicit Intent from the host activity, so the sheet
                    // must be attached when clicked.
                    Intent all_songs = new Intent(getActivity(),All_songsActivity.class);
                    startActivity(all_songs);
                }
            });

            ImageButton all_albums_button = view.findViewById(R.id.goto_all_albums_activity);
            TextView all_albums_text = view.findViewById(R.id.popup_all_albums_title);
            all_albums_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent all_albums = new Intent(getActivity(),All_albumsActivity.class);
                    startActivity(all_albums);
                }
            });

            ImageButton all_playlist_button = view.findViewById(R.id.goto_all_playlist_activity);
            TextView all_playlist_text = view.findViewById(R.id.popup_all_playlist_title);
            all_playlist_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent all_playlist = new Intent(getActivity(),All_playlistActivity.class);
                    startActivity(all_playlist);
                }
            });

            ImageButton all_artists_button = view.findViewById(R.id.goto_all_artists_activity);
            TextView all_artists_text = view.findViewById(R.id.popup_all_artists_title);
            all_artists_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent all_artists = new Intent(getActivity(),All_artistsActivity.class);
                    startActivity(all_artists);
                }
            });

            ImageButton all_genre_button = view.findViewById(R.id.goto_all_genres_activity);
            TextView all_genre_text = view.findViewById(R.id.popup_all_genres_title);
            all_genre_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent all_genre = new Intent(getActivity(),All_genresActivity.class);
                    startActivity(all_genre);
                }
            });


            ImageButton all_folders_button = view.findViewById(R.id.goto_all_folders_activity);
            TextView all_folders_text = view.findViewById(R.id.popup_all_folders_title);
            all_folders_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent all_folders = new Intent(getActivity(),All_foldersActivity.class);
                    startActivity(all_folders);
                }
            });
            // Same pattern for each button: dynamicAccentImage returns false when it could not
            // style the button from the album art, and any exception, including a null args, leads
            // to the same accent-tinted fallback. With no arguments, for example, args.getLong
            // throws, the catch runs, and the songs button gets the accent-tinted ic_audio_red.
            try{
                // The album art is looked up again for every button, six lookups in all for the
                // same album_id; a missing key makes getLong return 0.
                if(!utils.dynamicAccentImage(getActivity(),utils.albumArt(getActivity(),args.getLong("album_id")),all_songs_button,R.drawable.ic_audio_red)){
                    all_songs_button.setImageDrawable(utils.accentImage(getActivity(),R.drawable.ic_audio_red));
                }
            }catch (Exception e){
                all_songs_button.setImageDrawable(utils.accentImage(getActivity(),R.drawable.ic_audio_red));
            }

            // Label colours come from the saved text colour, independent of whether the icon was
            // tinted from album art.
            all_songs_text.setTextColor(utils.getTextColor(getActivity()));

            try{
                if(!utils.dynamicAccentImage(getActivity(),utils.albumArt(getActivity(),args.getLong("album_id")),all_albums_button,R.drawable.ic_album)){
                    all_albums_button.setImageDrawable(utils.accentImage(getActivity(),R.drawable.ic_album));
                }
            }catch (Exception e){
                all_albums_button.setImageDrawable(utils.accentImage(getActivity(),R.drawable.ic_album));
            }
            all_albums_text.setTextColor(utils.getTextColor(getActivity()));

            try{
                if(!utils.dynamicAccentImage(getActivity(),utils.albumArt(getActivity(),args.getLong("album_id")),all_playlist_button,R.drawable.ic_playlist)){
                    all_playlist_button.setImageDrawable(utils.accentImage(getActivity(),R.drawable.ic_playlist));
                }
            }catch (Exception e){
                all_playlist_button.setImageDrawable(utils.accentImage(getActivity(),R.drawable.ic_playlist));
            }
            all_playlist_text.setTextColor(utils.getTextColor(getActivity()));

            try{
                if(!utils.dynamicAccentImage(getActivity(),utils.albumArt(getActivity(),args.getLong("album_id")),all_artists_button,R.drawable.ic_person)){
                    all_artists_button.setImageDrawable(utils.accentImage(getActivity(), R.drawable.ic_person));
                }
            }catch (Exception e){
                all_artists_button.setImageDrawable(utils.accentImage(getActivity(),R.drawable.ic_person));
            }
            all_artists_text.setTextColor(utils.getTextColor(getActivity()));

            // The genre icon is first set to the accent image, then possibly replaced by the
            // album-art version below.
            all_genre_button.setImageDrawable(utils.accentImage(getActivity(),R.drawable.ic_genre));
            try{

                if(!utils.dynamicAccentImage(getActivity(),utils.albumArt(getActivity(),args.getLong("album_id")),all_genre_button,R.drawable.ic_genre)){
                    all_genre_button.setImageDrawable(utils.accentImage(getActivity(),R.drawable.ic_genre));
                }

            }catch (Exception e){
                all_genre_button.setImageDrawable(utils.accentImage(getActivity(),R.drawable.ic_genre));
            }

            all_genre_text.setTextColor(utils.getTextColor(getActivity()));
            // The folders button is the last to be styled; its label colour is set just after.
            try{
                if(!utils.dynamicAccentImage(getActivity(),utils.albumArt(getActivity(),args.getLong("album_id")),all_folders_button,R.drawable.ic_folder)){
                    all_folders_button.setImageDrawable(utils.accentImage(getActivity(),R.drawable.ic_folder));
                }
            }catch (Exception e){
                all_folders_button.setImageDrawable(utils.accentImage(getActivity(),R.drawable.ic_folder));
            }


            all_folders_text.setTextColor(utils.getTextColor(getActivity()));
            // The view is returned only after all six buttons have their icons and label colours.
            return view;
        }

        private void gotoPlayLists(View view) {
        }

        private void gotoAlbum(View view) {
        }

        private void gotoAllArtists(View view) {
        }

        private void gotoAllGenre(View view) {
        }

        private void gotoAllFolders(View view) {
        }

        private void gotoAllSongs(View view) {
        }
    }
}
