/*
 * Fills a grid with one square ImageView per name in the list, each showing the file of that name
 * from one asset folder through the image loader and display options that HomeActivity holds
 * statically. getView reuses a recycled ImageView when it is given one and otherwise builds a
 * padded cell, so size, scaling and padding are set once per view. Every call, whether the view is
 * reused or new, points the view at the current position's asset.
 */
package snap.snapster.photo.editor.Adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import snap.snapster.photo.editor.HomeActivity;

/**
 * Grid of sticker images read from one asset folder.
 */
public class GridAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> names;
    private final String folderName;
    /**
     * Side of each square cell in pixels; at a density of 2.0 it is 128 px, which gives 16 px
     * padding in getView.
     */
    private final int cellSize;

    public GridAdapter(Context context, List<String> names, String folderName) {
        this.context = context;
        this.names = names;
        this.folderName = folderName;
        // 64dp cells, converted to pixels once.
        this.cellSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        return names.size();
    }

    /** Returns the file name inside the asset folder. */
    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // instanceof is false for a null convertView, so the first request for a cell builds a new
        // one.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int pad = cellSize / 8;
            imageView.setPadding(pad, pad, pad, pad);
        }
        // The shared loader reads straight from the assets folder.
        String uri = "assets://" + folderName + "/" + names.get(position);
        // This runs for reused views too, so a recycled cell is given this position's file rather
        // than left on its old one.
        HomeActivity.imgLoader.displayImage(uri, imageView, HomeActivity.options);
        return imageView;
    }
}
