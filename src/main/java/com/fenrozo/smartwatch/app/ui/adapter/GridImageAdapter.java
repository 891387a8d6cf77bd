/*
 * RecyclerView adapter for a grid of picked media, with a trailing "add" cell shown while there
 * are fewer than selectMax items. The position equal to data.size() is the add cell, and tapping
 * it calls the listener given to the constructor. Every other position binds a LocalMedia: a
 * delete button, a thumbnail from the cut, compressed or original path, and a duration label.
 * Click and long-click go to optional listeners. Deletion through the delete button or delete()
 * removes the item from the list and notifies the view. setList, remove and setSelectMax do not
 * notify.
 */
package com.fenrozo.smartwatch.app.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.logging.AppLog;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.tools.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    public static final String TAG = "PictureSelector";
    /**
     * TYPE_CAMERA marks the add cell. TYPE_PICTURE marks a media cell.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;


    private LayoutInflater inflater;

    //选择上限
    private int selectMax = 9;

    //列表数据
    private List<LocalMedia> data = new ArrayList<>();

    //添加图片回调
    private onAddPicClickListener addPicClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    /**
     * The listener is kept and called from handleAddClick when the add cell is tapped.
     */
    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.addPicClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.gv_filter_image, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        //添加按钮
        if (getItemViewType(position) == TYPE_CAMERA) {
            // On the add cell, INVISIBLE hides the delete button but keeps its layout space,
            // unlike GONE.
            holder.imageView.setImageResource(R.drawable.ic_add_image);
            holder.imageView.setOnClickListener(this::handleAddClick);
            holder.deleteView.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
            // The position is read when the click happens, because the bound position goes stale
            // after earlier removals.
            holder.deleteView.setOnClickListener(view -> removeItemOnClick(holder, view));
            // Here position is below data.size(), because only position data.size() is the add
            // cell.
            LocalMedia media = data.get(position);
            if (media == null || TextUtils.isEmpty(media.getPath())) {
                // Null media or an empty path stops binding here. The delete button is already set
                // up, but no image or duration is bound.
                return;
            }
            media.getChooseModel();
            final String path;
            // For example, cut and not compressed gives the cut path. Compressed gives the
            // compressed path, whether or not it was also cut. Otherwise the original path is
            // used.
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();
            } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
            }
            // These lines only log the item's different paths and its compressed size in KB.
            AppLog.i(TAG, "原图地址::" + media.getPath());

            if (media.isCut()) {
                AppLog.i(TAG, "裁剪地址::" + media.getCutPath());
            }
            if (media.isCompressed()) {
                AppLog.i(TAG, "压缩地址::" + media.getCompressPath());
                AppLog.i(TAG, "压缩后文件大小::" + new File(media.getCompressPath()).length() / 1024 + "k");
            }
            String androidQToPath = media.getRealPath();
            if (!TextUtils.isEmpty(androidQToPath)) {
                AppLog.i(TAG, "Android Q特有地址::" + androidQToPath);
            }
            if (media.isOriginal()) {
                AppLog.i(TAG, "是否开启原图功能::" + true);
                AppLog.i(TAG, "开启原图功能后地址::" + media.getOriginalPath());
            }

            long duration = media.getDuration();
            // The duration label is visible only for video MIME types.
            holder.durationView.setVisibility(PictureMimeType.isHasVideo(media.getMimeType())
                    ? View.VISIBLE : View.GONE);
            if (PictureMimeType.isHasVideo(media.getMimeType())) {
                holder.durationView.setVisibility(View.VISIBLE);
                holder.durationView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.picture_icon_audio, 0, 0, 0);
            } else {
                holder.durationView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.picture_icon_video, 0, 0, 0);
            }
            holder.durationView.setText(DateUtils.formatDurationTime(duration));

            if (PictureMimeType.isHasAudio(media.getMimeType())) {
                holder.imageView.setImageResource(R.drawable.picture_audio_placeholder);
            } else {
                // A content path that was neither cut nor compressed is loaded as a Uri. Any other
                // path is loaded as a String. DiskCacheStrategy.ALL caches both the source and the
                // resized image.
                Glide.with(holder.itemView.getContext())
                        .load(!PictureMimeType.isContent(path) || media.isCut() || media.isCompressed()
                                ? path : Uri.parse(path))
                        .centerCrop()
                        .placeholder(R.color.app_color_f6)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imageView);
            }
            //itemView 的点击事件
            if (onItemClickListener != null) {
                // The listener gets the adapter position read at click time, not the position
                // bound here.
                holder.itemView.setOnClickListener(view -> handleItemClick(holder, view));
            }
            //itemView 的长按事件
            if (onItemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(view -> handleItemLongClick(holder, view));
            }
        }
    }

    /**
     * 是否添加按钮
     */
    private boolean isAddItem(int position) {
        // The ternary gives data.size() either way, so only position data.size() is the add cell.
        // With 3 items, positions 0 to 2 are media and position 3 is the add cell.
        return position == (data.size() == 0 ? 0 : data.size());
    }

    /**
     * 点击添加图片
     */
    private void handleAddClick(View v) {
        addPicClickListener.onAddPicClick();
    }

    /**
     * 删除图片
     */
    private void removeItemOnClick(@NonNull ViewHolder holder, View v) {
        // NO_POSITION comes back while the holder is detached or pending removal. The size check
        // keeps data.remove within bounds.
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition != RecyclerView.NO_POSITION && data.size() > adapterPosition) {
            data.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);
            // Rebinds the rows from the removed index onward so their contents and positions match
            // the shorter list.
            notifyItemRangeChanged(adapterPosition, data.size());
        }

    }

    /**
     * 条目点击
     */
    private void handleItemClick(@NonNull ViewHolder holder, View view) {
        int adapterPosition = holder.getAdapterPosition();
        onItemClickListener.onItemClick(view, adapterPosition);
    }

    /**
     * 长按列表
     */
    private boolean handleItemLongClick(@NonNull ViewHolder holder, View view) {
        int adapterPosition = holder.getAdapterPosition();
        // Returning true marks the long press as handled.
        onItemLongClickListener.onItemLongClick(holder, adapterPosition, view);
        return true;
    }

    /**
     * 删除
     *
     * @param position 索引
     */
    public void delete(int position) {
        // Any exception from removal or notification is printed and swallowed.
        try {
            if (position != RecyclerView.NO_POSITION && data.size() > position) {
                data.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, data.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public List<LocalMedia> getData() {
        // data is null only if setList was given null.
        return data == null ? new ArrayList<>() : data;
    }

    public void setList(List<LocalMedia> data) {
        // Keeps the given list itself. The view only updates when the caller notifies the adapter.
        this.data = data;
    }

    public void remove(int position) {
        if (this.data != null && position < this.data.size()) {
            this.data.remove(position);
        }
    }

    @Override
    public int getItemCount() {
        // With selectMax 9, 4 items give 5 cells including the add cell. 9 items give 9 cells,
        // with no add cell.
        if (data.size() < selectMax) {
            return data.size() + 1;
        } else {
            return data.size();
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (isAddItem(position)) {
            return TYPE_CAMERA;
        } else {
            return TYPE_PICTURE;
        }
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView deleteView;
        TextView durationView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up the image, delete button and duration label from the gv_filter_image
            // layout.
            imageView = itemView.findViewById(R.id.fiv);
            deleteView = itemView.findViewById(R.id.iv_del);
            durationView = itemView.findViewById(R.id.tv_duration);
        }
    }

    /**
     * Stays null until set. Rows bound while it is null get no long-click handler.
     */
    private OnItemLongClickListener onItemLongClickListener;

    public void setItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemLongClickListener {
        /**
         * Item长点击
         */
        void onItemLongClick(RecyclerView.ViewHolder holder, int position, View v);
    }

    /**
     * Stays null until set. Rows bound while it is null get no click handler until they are
     * rebound.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
