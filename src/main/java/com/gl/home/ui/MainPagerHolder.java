/*
 * Binds one picture cell of the home grid and opens the full-screen viewer when the cell is
 * tapped. The constructor treats the item view as the ImageView itself and registers the holder as
 * its click listener. bind paints the item's placeholder colour as the background, then asks the
 * shared image loader to draw the picture over it with the adapter's display options. A tap reads
 * the adapter's whole meiTus list rather than this one item.
 */
package com.gl.home.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.base.core.MeiTu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.robot.image.ShowImageActivity;

import java.util.ArrayList;

/**
 * One grid cell: the item's colour behind its picture. A tap opens the viewer on every picture
 * of the adapter, each as "url@n-total", at this cell's position.
 */
public class MainPagerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ImageView imageView;
    private final DisplayImageOptions displayOptions;
    private final MainPagerAdapter adapter;

    public MainPagerHolder(View itemView, DisplayImageOptions displayOptions, MainPagerAdapter adapter) {
        super(itemView);
        this.imageView = (ImageView) itemView;
        this.displayOptions = displayOptions;
        this.adapter = adapter;
        itemView.setOnClickListener(this);
    }

    public void bind(MeiTu meiTu) {
        imageView.setBackgroundColor(meiTu.getColor());
        ImageLoader.getInstance().displayImage(meiTu.getUrl(), imageView, displayOptions);
    }

    @Override
    public void onClick(View view) {
        int total = adapter.meiTus.size();
        ArrayList<String> urls = new ArrayList<>(total);
        for (int i = 0; i < total; i++) {
            // For the third of ten pictures this gives "<url>@3-10". The suffix counts from 1,
            // while the position passed below counts from 0 (2).
            urls.add(adapter.meiTus.get(i).getUrl() + "@" + (i + 1) + "-" + total);
        }
        view.getContext().startActivity(ShowImageActivity.createIntent(view.getContext(), urls,
                getAdapterPosition()));
    }
}
