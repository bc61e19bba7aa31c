/*
 * Shows a list that the adapter shares with its caller. The constructor keeps the caller's list
 * rather than a copy, and showLoading, hideLoading and addItem change that list and notify the
 * RecyclerView. A scroll listener added in the constructor sets loading and calls onLoadMore once
 * the last visible row nears the end. The caller then adds rows and calls setLoaded to re-arm the
 * check. Each image row loads its asset through Picasso, and a tap opens ImagePreiviewActivity
 * with image_path and file_name extras.
 */
package com.dortabex.diyhomeprojectideas;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows a mixed list of asset images, native ad views and, while a page loads, one loading row
 * (a null entry at the end). Tells its OnLoadMoreListener once when the last rows scroll into
 * view, and again only after setLoaded.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns one of these three values, and onCreateViewHolder maps each one to a
     * layout.
     */
    private static final int VIEW_TYPE_IMAGE = 0;
    private static final int VIEW_TYPE_AD = 1;
    private static final int VIEW_TYPE_LOADING = 2;
    // how many rows before the end the next page is asked for
    private static final int VISIBLE_THRESHOLD = 2;

    /**
     * The caller's own list, so a row added by either side is seen by both.
     */
    private final List<Object> items;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set when onLoadMore is called and cleared only by setLoaded, so further scroll events cannot
     * ask for the same page twice.
     */
    private boolean loading;

    public ItemAdapter(List<Object> items, RecyclerView recyclerView) {
        this.items = items;
        // The RecyclerView must already have a LinearLayoutManager. Any other manager makes this
        // cast fail, and a null manager makes onScrolled fail on its first call.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // Example with 14 rows: a last visible position of 12 gives 12 + 2 >= 14, so it
                // fires. Position 11 gives 13, so it does not.
                if (!loading && onLoadMoreListener != null
                        && lastVisible + VISIBLE_THRESHOLD >= getItemCount()) {
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * A null entry stands for the loading row. Each call adds one null, and hideLoading removes
     * only one.
     */
    public void showLoading() {
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    public void hideLoading() {
        int last = items.size() - 1;
        // Removes the last entry only when it is the null loading marker. On an empty list, last
        // is -1 and nothing happens.
        if (last >= 0 && items.get(last) == null) {
            items.remove(last);
            notifyItemRemoved(last);
        }
    }

    public void addItem(Object item) {
        // Appends after any loading marker that is still present, so hideLoading has to run first
        // to keep the marker at the end.
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item == null) {
            return VIEW_TYPE_LOADING;
        }
        // Any non-null object that is not an ad gets the image type. onBindViewHolder fills only
        // AssetItem rows, so other objects show an unfilled image row.
        return item instanceof NativeExpressAdView ? VIEW_TYPE_AD : VIEW_TYPE_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The loading layout is the fallback for every type other than image or ad.
        int layout = viewType == VIEW_TYPE_IMAGE ? R.layout.item_image
                : viewType == VIEW_TYPE_AD ? R.layout.item_ad : R.layout.item_loading;
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof NativeExpressAdView) {
            NativeExpressAdView adView = (NativeExpressAdView) item;
            FrameLayout container = (FrameLayout) holder.itemView;
            // A recycled container may still hold an earlier ad. A view can have only one parent,
            // so the ad is also detached from its old container before addView.
            container.removeAllViews();
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        } else if (item instanceof AssetItem) {
            final String name = ((AssetItem) item).getName();
            final String imagePath = "file:///android_asset/items/" + name;
            ImageView imageView = holder.itemView.findViewById(R.id.item_image);
            Picasso.with(imageView.getContext()).load(imagePath).into(imageView);
            // The listener is set again on every bind, so a recycled image row opens the item now
            // at its position. Ad and loading rows get no listener here.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ImagePreiviewActivity.class);
                    intent.putExtra("image_path", imagePath);
                    intent.putExtra("file_name", name);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
