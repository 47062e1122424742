/*
 * Feeds recommendation entries to a RecyclerView and appends a loading footer row once the list
 * holds at least 20 entries. getItemCount and getItemViewType together decide whether the last
 * position is the footer. onCreateViewHolder inflates either the compact item layout or the footer
 * layout by type, and onBindViewHolder fills only item rows. Taps and long presses go to an
 * optional listener registered through setOnItemClickListener. Handlers are attached during
 * binding, so the listener should be set before rows are bound.
 */
package com.lemon.sz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.sz.ImageLoader.AnimateFirstDisplayListener;
import com.lemon.sz.entity.RecommendEntity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.SetTextUtility;
import com.lemon.sz.util.Tools;
import com.prilalor.LemonFood.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class RecommendAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private Context context;
    private List<RecommendEntity> list;
    private ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener;
    private DisplayImageOptions options;
    SetTextUtility setTextUtility;
    int screen_width, width, height;

    /**
     * Only rows bound after this call get click handlers, since onBindViewHolder attaches them.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    /**
     * Callback for taps and long presses on item rows. It receives the row view and its layout
     * position at the moment of the gesture.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        // The footer slot exists only at 20 or more entries: 25 entries give 26 positions, while
        // 19 entries give 19. The list must not be null here.
        int begin = list.size();
        if (begin >= 20)
            begin++;
        return begin;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer only when getItemCount counted one. With 25 entries,
        // position 25 is the footer and positions 0 to 24 are items. With 19 entries, every
        // position is an item.
        if (position + 1 == getItemCount() && list.size() >= 20) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    public RecommendAdapter2(Context context, List<RecommendEntity> list) {
        this.context = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();
        animateFirstListener = new AnimateFirstDisplayListener();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_square_small)
                .showImageForEmptyUri(R.drawable.default_square_small)
                .showImageOnFail(R.drawable.default_square_small).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).build();

        screen_width = Constant.SCREEN_WIDTH;
        if (0 == screen_width) {
            screen_width = Tools.getScreenWidth(context);
        }
        width = screen_width;
        // Same 750:380 ratio as the banner rows, so a 1080-pixel width gives 547.
        height = width * 380 / 750;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type other than the two constants, and getItemViewType never returns
        // another type.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.recommendchild_item, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, parent, false);
            holder = new FootViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, final int position) {
        // Footer holders fall through with nothing bound, so the footer layout shows exactly as
        // inflated.
        if (viewholder instanceof ItemViewHolder) {
            if (onItemClickListener != null) {
                viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The position is read from the holder at click time, not from the bound
                        // parameter. This keeps it correct after items move without a rebind.
                        int position = viewholder.getLayoutPosition();
                        onItemClickListener.onItemClick(viewholder.itemView, position);
                    }
                });

                viewholder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        int position = viewholder.getLayoutPosition();
                        onItemClickListener.onItemLongClick(viewholder.itemView, position);
                        // Returning false reports the long press as not consumed.
                        return false;
                    }
                });
            }

            ((ItemViewHolder) viewholder).tv_title.setText(list.get(position).TITLE);
            ((ItemViewHolder) viewholder).tv_content.setText(list.get(position).CONTENT);

            // A non-empty path is loaded with the shared options. A null or empty one gets the
            // small placeholder directly, so a recycled holder drops its old picture.
            if (null != list
                    .get(position).PHOTOPATH
                    && !"".equals(list
                    .get(position).PHOTOPATH))
                imageLoader.displayImage(list
                                .get(position).PHOTOPATH,
                        ((ItemViewHolder) viewholder).img,
                        options,
                        animateFirstListener);
            else {
                ((ItemViewHolder) viewholder).img
                        .setImageResource(R.drawable.default_square_small);
            }

        }
    }

    /**
     * Looks up the compact item's picture and two text views once, when the holder is created, so
     * binding needs no further lookups.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView tv_title, tv_content;
        LinearLayout lilyt_title;
        RelativeLayout relalyt;

        public ItemViewHolder(View convertView) {
            super(convertView);
            img = (ImageView) convertView
                    .findViewById(R.id.recommendchild_item_img);
            tv_title = (TextView) convertView
                    .findViewById(R.id.recommendchild_item_title);
            tv_content = (TextView) convertView
                    .findViewById(R.id.recommendchild_item_content);
        }
    }

    /**
     * The footer needs no view references; it only wraps the inflated footer layout.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        public FootViewHolder(View view) {
            super(view);
        }
    }

}
