/*
 * Feeds an ItemsModelList into a RecyclerView meant for a staggered grid. Items without first text
 * become full-span section headers, the rest half-width entries whose layout depends on their cell
 * type. Each created view adjusts its own grid layout params once, just before its first draw.
 * Each bound view passes clicks, with its position and URL, to the InterfaceDrawerAdapterClicked
 * delegate, and swap replaces the list and refreshes every row.
 */
package de.zalrivel.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import de.zalrivel.R;

public class RecycleViewAdapter
        extends RecyclerView.Adapter<RecycleViewAdapter.ViewHolder> {

    /**
     * Holds the row's root view and its R.id.title TextView; every inflated layout needs that id,
     * since onBindViewHolder writes text into it for each view type.
     */
    public static class ViewHolder
            extends RecyclerView.ViewHolder {
        public TextView firstText;

        public View view;
        public Button details;
        public int type;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            firstText = (TextView) view.findViewById(R.id.title);


        }
    }

    RecycleViewAdapter(ItemsModelList data, InterfaceDrawerAdapterClicked delegate) {
        this.delegate = delegate;
        this.data = data;
    }

    private ItemsModelList data;
    private InterfaceDrawerAdapterClicked delegate;
    private static final int TYPE_FULL = 0;
    private static final int TYPE_HALF = 1;
    private static final int TYPE_HALF_DARK_TEXT = 2;
    private static final int TYPE_QUARTER = 3;


    /**
     * Replaces the backing list and rebinds all rows; no per-item change is computed.
     */
    public void swap(ItemsModelList data) {
        this.data = data;
        notifyDataSetChanged();
    }


    /**
     * A null first text gives a header, cell type 1 the dark-text half item, and any other cell
     * type the plain half item; e.g. an item with first text and cell type 0 is TYPE_HALF.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        ItemsModel itemsModel = data.getItem(position);

        if (itemsModel.getFirstText() == null) {
            viewType = TYPE_FULL;
        } else {
            if (itemsModel.getCellType() == 1)
                viewType = TYPE_HALF_DARK_TEXT;
            else
                viewType = TYPE_HALF;
        }

        return viewType;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View itemView;

        // Plain half items and any other type share one layout; only headers and dark-text items
        // have their own.
        switch (viewType) {
            case TYPE_FULL:
                itemView = LayoutInflater.
                        from(viewGroup.getContext()).
                        inflate(R.layout.nav_drawer_section_header, viewGroup, false);
                break;

            case TYPE_HALF_DARK_TEXT:
                itemView = LayoutInflater.
                        from(viewGroup.getContext()).
                        inflate(R.layout.nav_drawer_item_darken_text, viewGroup, false);
                break;

            default:
                itemView = LayoutInflater.
                        from(viewGroup.getContext()).
                        inflate(R.layout.nav_drawer_item, viewGroup, false);
                break;
        }

        // calculate layout sizes
        // The span and size are set just before the first draw, because measured sizes are only
        // known then. A header height grows by half, so 40 px becomes 60 px.
        itemView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                        // Spans can only be set on StaggeredGridLayoutManager params, so with
                        // another layout manager the params stay as inflated.
                        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                            StaggeredGridLayoutManager.LayoutParams sglp =
                                    (StaggeredGridLayoutManager.LayoutParams) lp;
                            switch (viewType) {
                                case TYPE_FULL:
                                    sglp.setFullSpan(true);
                                    sglp.height = (int) (itemView.getHeight() * 1.5);
                                    break;
                                case TYPE_HALF:
                                    sglp.setFullSpan(false);
                                    // Half items take half of the measured width, e.g. 300 px
                                    // becomes 150 px, and stay in one column.
                                    sglp.width = itemView.getWidth() / 2;
                                    break;
                                case TYPE_HALF_DARK_TEXT:
                                    sglp.setFullSpan(false);
                                    sglp.width = itemView.getWidth() / 2;
                                    break;
                                // Quarter items halve both measured width and height.
                                case TYPE_QUARTER:
                                    sglp.setFullSpan(false);
                                    sglp.width = itemView.getWidth() / 2;
                                    sglp.height = itemView.getHeight() / 2;
                                    break;
                                default:
                                    break;
                            }
                            itemView.setLayoutParams(sglp);
                        }

                        // sizes are adjusted only once per view
                        itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Returning true lets this first draw go ahead with the new params.
                        return true;
                    }
                });


        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {


        // Headers have no first text, so they show the category name instead.
        ItemsModel itemsModel = data.getItem(position);

        if (itemsModel.getFirstText() != null) {
            viewHolder.firstText.setText(itemsModel.getFirstText());
        } else {
            viewHolder.firstText.setText(itemsModel.getCategorieName());
        }

        // A new listener is set on each bind and captures this bind's position and item, so the
        // delegate gets the position as it was when the row was bound.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                delegate.elementClicked(position, itemsModel.getUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the current list, which swap may have replaced.
        return data.getItemCount();
    }


}
