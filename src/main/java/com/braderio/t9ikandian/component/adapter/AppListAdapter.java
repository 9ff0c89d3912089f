/*
 * Binds a list of RunningAppInfo to RecyclerView rows. Each row is inflated from item_running_app,
 * and its holder looks up the icon and name views once. Binding copies the entry at that position
 * into those views. The list is kept by reference, not copied, so changes the caller makes appear
 * after a notify call on this adapter.
 */
package com.braderio.t9ikandian.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.model.RunningAppInfo;

import java.util.List;

/**
 * The speed-up screen's list of scanned apps: icon and name per row.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {

    private final Context context;
    private final List<RunningAppInfo> apps;

    public AppListAdapter(Context context, List<RunningAppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the parent's layout params apply, while the RecyclerView adds
        // the row itself.
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.item_running_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        RunningAppInfo app = apps.get(position);
        holder.icon.setImageDrawable(app.getIcon());
        holder.name.setText(app.getName());
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppHolder(View itemView) {
            super(itemView);
            // The lookups happen once per holder, so binding, which runs again on every scroll,
            // searches no views.
            icon = itemView.findViewById(R.id.iv_app_icon);
            name = itemView.findViewById(R.id.tv_app_name);
        }
    }
}
