/*
 * Supplies the loading-indicator row for a multitype list: each LoadingModel item shows the static
 * loading_layout, and binding does nothing because the row carries no data.
 */
package com.dratara.pracg.Entity.provider;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratara.pracg.R;
import com.dratara.pracg.mvp.m.LoadingModel;

import me.drakeet.multitype.ItemViewProvider;

public class LoadingProvider extends ItemViewProvider<LoadingModel,LoadingProvider.ViewHolder> {
    @NonNull
    @Override
    protected LoadingProvider.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new LoadingProvider.ViewHolder(inflater.inflate(R.layout.loading_layout, parent, false));
    }

    /**
     * Left empty since the layout looks the same for every LoadingModel.
     */
    @Override
    protected void onBindViewHolder(@NonNull LoadingProvider.ViewHolder holder, @NonNull LoadingModel loadingModel) {

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
