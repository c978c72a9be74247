/*
 * Shows a list of AccentColors as tinted circles in a RecyclerView. onCreateViewHolder inflates
 * all_accent_colors, the ViewHolder caches its accent_view ImageView, and onBindViewHolder sets
 * that image from the item at the given position. The constructor stores the given list itself, so
 * getItemCount follows that list's current size.
 */
package com.valletra.xcel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AccentColorsAdapter extends RecyclerView.Adapter<AccentColorsAdapter.ViewHolder>
{
    List<AccentColors> accentColorList;
    Context context;
    UTILITIES utils;

    AccentColorsAdapter(Context context,List<AccentColors> accentList)
    {
        this.accentColorList = accentList;
        this.context = context;
    }

    @Override
    public AccentColorsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_accent_colors,parent,false);
        return new AccentColorsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AccentColorsAdapter.ViewHolder holder, int position)
    {
        utils = new UTILITIES();
        // The drawable comes from utils.imageDynamo, given fab_bg_circle and the item's colour. A
        // new UTILITIES is made on every bind and stored in the shared utils field.
        holder.accentColor.setImageDrawable(utils.imageDynamo(context,R.drawable.fab_bg_circle,accentColorList.get(position).getColor()));

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount()
    {
        return accentColorList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView accentColor;

        ViewHolder(View itemView)
        {
            super(itemView);

            accentColor = itemView.findViewById(R.id.accent_view);
        }
    }
}
