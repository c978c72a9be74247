/*
 * Lists the selectable backgrounds in a RecyclerView, painting each row's layout with its entry's
 * source resource. Tapping a row captures that row as a bitmap through UTILITIES.getScreenShot
 * and, when a bitmap comes back, passes it with the entry's name and drawable to the host
 * activity's run method. The entry's source resource is then sent to setBackground whether or not
 * the capture worked. The constructor's context must be a Theme_SettingsActivity, because the
 * click handler casts it to that type.
 */
package com.valletra.xcel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class BackgroundsAdapter extends RecyclerView.Adapter<BackgroundsAdapter.ViewHolder> {
    Context context;
    /**
     * Kept by reference rather than copied, so getItemCount and the click handler always read the
     * caller's current list.
     */
    List<Backgrounds> backgroundList;
    UTILITIES utils;
    BackgroundsAdapter(Context context,List<Backgrounds> backgroundList){
        this.backgroundList=backgroundList;
        this.context=context;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself when it lays it
        // out.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_backgrounds_list,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.background_art.setBackgroundResource(backgroundList.get(position).getSrc());
                holder.background_art.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The capture is of the tapped row only; a null result skips run but still
                        // applies setBackground below.
                        Bitmap bitmap = UTILITIES.getScreenShot(holder.background_art);
                        if(bitmap!=null){
                            ((Theme_SettingsActivity)context).run(bitmap,backgroundList.get(position).getName(),backgroundList.get(position).getDrawable());
                        }
                        ((Theme_SettingsActivity)context).setBackground(backgroundList.get(position).getSrc());
                    }
                });
    }

    @Override
    public int getItemCount() {
        return backgroundList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ConstraintLayout background_art;
        ViewHolder(View item){
            super(item);
            background_art = item.findViewById(R.id.background_view);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
