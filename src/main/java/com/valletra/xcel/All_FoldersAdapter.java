/*
 * Lists Folders in a RecyclerView, showing each folder name, a folder icon and a song count. The
 * count is not stored in Folders. On every bind, getAllFolders queries MediaStore for audio whose
 * file path contains the folder string and turns the number of matching rows into a label. That
 * query runs synchronously through the stored context's ContentResolver each time a row is bound.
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

public class All_FoldersAdapter extends RecyclerView.Adapter<All_FoldersAdapter.ViewHolder>
{
    List<Folders> foldersList;
    Context context;
    UTILITIES utils;

    All_FoldersAdapter(Context context, List<Folders> foldersList)
    {
        this.foldersList = foldersList;
        this.context = context;
    }

    @Override
    public All_FoldersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_folders_list,parent,false);
        return new All_FoldersAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(All_FoldersAdapter.ViewHolder holder, int position)
    {
        utils = new UTILITIES();
        holder.name.setTextColor(utils.getTextColor(context));
        holder.name.setText(foldersList.get(position).getFolder());
        holder.count.setTextColor(utils.getSubTextColor(context));
        holder.count.setText(getAllFolders(context,foldersList.get(position).getFolder()));
        holder.image.setImageDrawable(utils.accentImage(context, R.drawable.ic_folder));
    }

    public String getAllFolders(Context context,String key)
    {
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] column = {MediaStore.Audio.Media.TITLE};
        // Wrapping the key in % lets LIKE match it anywhere in the file path. The key Music
        // therefore counts /sdcard/Music/a.mp3 and also /sdcard/OldMusic/b.mp3, and any % or _
        // inside the key acts as a wildcard.
        String selection = MediaStore.Audio.Media.DATA +" like ? ";
        String[] selectionArgs = {"%"+key+"%"};
        int count = 0;
        Cursor cursor = context.getContentResolver().query(uri,column,selection,selectionArgs,null);

        String numOfTracks = null;

        // Each pass stores the same getCount() value, so count ends up as the number of matching
        // rows. A null or empty cursor leaves it at 0.
        if(cursor != null && cursor.moveToFirst())
        {
            do
            {
                count = cursor.getCount();
            }
            while (cursor.moveToNext());
        }
        if(cursor != null)
        {
            cursor.close();
        }
        // getCount() is never negative, so one of these branches always sets the label and the
        // initial null is never returned. For example, 7 rows give "7 songs".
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
        return foldersList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView name,count;
        ImageView image;

        ViewHolder(View itemView)
        {
            super(itemView);

            name = itemView.findViewById(R.id.all_folders_name);
            count = itemView.findViewById(R.id.all_folders_count);
            image = itemView.findViewById(R.id.all_folders_image);
        }
    }
}
