/*
 * Lists Genres in a RecyclerView with the genre name, a genre icon and a track count. Colours come
 * from UTILITIES. The count is computed on every bind by getSpecificGenre, which queries the
 * MediaStore members table for the genre's id and labels the number of rows returned.
 */
package com.valletra.xcel;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class All_GenresAdapter extends RecyclerView.Adapter<All_GenresAdapter.ViewHolder>
{
    List<Genres> genreList;
    Context context;
    UTILITIES utils;

    All_GenresAdapter(Context context, List<Genres> genreList)
    {
        this.genreList = genreList;
        this.context = context;
    }

    @Override
    public All_GenresAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_genres_list,parent,false);
        return new All_GenresAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(All_GenresAdapter.ViewHolder holder, int position)
    {
        utils = new UTILITIES();
        holder.name.setTextColor(utils.getTextColor(context));
        holder.name.setText(genreList.get(position).getGenre());
        // The Long id from Genres is passed to getContentUri, which takes a primitive long, so a
        // null id would throw when it is unboxed.
        holder.count.setText(getSpecificGenre(context, genreList.get(position).getId()));
        holder.count.setTextColor(utils.getSubTextColor(context));
        holder.image.setImageDrawable(utils.accentImage(context,R.drawable.ic_genre));
    }

    private String getSpecificGenre(Context context,Long id)
    {
        // Builds the URI of the genre's members on external storage, so each returned row is one
        // track in that genre.
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", id);
        String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA };
        Cursor c = context.getContentResolver().query(uri, projection, null, null, null);

        String numOfTracks = "";
        int count = 0;
        // The loop only keeps reassigning getCount(), so count ends as the row total, or 0 when
        // the query returns null or no rows.
        if (c!= null && c.moveToFirst())
        {
            do
            {
                count = c.getCount();
            } while (c.moveToNext());

        }
        if (c != null)
        {
            c.close();
        }
        // getCount() is non-negative, so the empty-string start value is always replaced. For
        // example, 1 row gives "1 song" and 12 rows give "12 songs".
        if(count == 0)
        {
            numOfTracks = "0 songs";
        }
        else if(count == 1)
        {
            numOfTracks = "1 song";
        }
        else if(count > 1)
        {
            numOfTracks = Integer.toString(count) +" songs";
        }
        return numOfTracks;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount()
    {
        return genreList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView name,count;
        ImageView image;

        ViewHolder(View itemView)
        {
            super(itemView);

            name = itemView.findViewById(R.id.all_genres_name);
            count = itemView.findViewById(R.id.all_genres_count);
            image = itemView.findViewById(R.id.all_genres_image);
        }
    }
}
