/*
 * Base RecyclerView adapter that attaches the optional click and long-click listeners to each row
 * view and then hands the row binding to the subclass through onBindItem. The listener fields are
 * read at bind time, so a listener assigned later only affects rows bound after that.
 */
package com.braderio.t9ikandian;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ClickableAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    protected OnItemClickListener itemClickListener = null;
    protected OnItemLongClickListener itemLongClickListener = null;

    public interface OnItemClickListener{
        void onItemClick( RecyclerView.ViewHolder holder, int position);
    }

    public interface OnItemLongClickListener{
        void onItemLongClick( RecyclerView.ViewHolder holder, int position);
    }

    /**
     * Subclasses fill the row here; it runs after the listeners are attached, on every bind.
     */
    public abstract void onBindItem( RecyclerView.ViewHolder holder, int position);

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(itemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The holder's current position, as rows can move without a rebind.
                    itemClickListener.onItemClick(holder, holder.getAdapterPosition());
                }
            });
        }
        if(itemLongClickListener != null){
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(holder, holder.getAdapterPosition());
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire.
                    return true;
                }
            });
        }

        onBindItem(holder, position);
    }
}
