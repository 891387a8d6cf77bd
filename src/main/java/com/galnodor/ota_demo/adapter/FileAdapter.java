/*
 * Shows upgrade files in a RecyclerView, one row per UpgradeFile with its file name and path. Row
 * taps and delete-button taps go to two separate optional listeners. The list is held by
 * reference, so the caller changes it and notifies the adapter itself. Each click checks its
 * listener when it fires, so listeners can be set at any time.
 */
package com.galnodor.ota_demo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnodor.ota_demo.R;
import com.galnodor.ota_demo.bean.UpgradeFile;

import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    private List<UpgradeFile> files;

    private OnItemChildClickListener itemChildClickListener;

    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        this.itemChildClickListener = itemChildClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private OnItemClickListener itemClickListener;

    public FileAdapter(List<UpgradeFile> files){
        this.files = files;
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_list,null);
        FileViewHolder holder = new FileViewHolder(view);
        // Row taps report the adapter position at click time, not the position at bind time, so
        // rows that have moved still report their current index. The value can be
        // RecyclerView.NO_POSITION while an update is pending.
        holder.itemView.setOnClickListener(v -> {
            if(itemClickListener != null){
                int position = holder.getAdapterPosition();
                itemClickListener.onItemClick(v,position);
            }
        });
        // Delete taps go to the child listener, not the row listener, so callers tell the two
        // actions apart by which listener is called.
        holder.deleteButton.setOnClickListener(v -> {
            if(itemChildClickListener != null){
                int position = holder.getAdapterPosition();
                itemChildClickListener.onItemChildClick(v,position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        UpgradeFile upgradeFile = files.get(position);
        holder.fileName.setText(upgradeFile.getFile().getName());
        holder.filePath.setText(upgradeFile.getFile().getPath());

        // If a row listener is already set at bind time, this replaces the one installed in
        // onCreateViewHolder with one that reports the layout position and passes the row view.
        if(itemClickListener != null){
            holder.itemView.setOnClickListener(v -> {
                int layoutPosition = holder.getLayoutPosition();
                itemClickListener.onItemClick(holder.itemView,layoutPosition);
            });
        }

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class FileViewHolder extends RecyclerView.ViewHolder{

        public TextView fileName;
        public TextView filePath;
        public TextView deleteButton;

        public FileViewHolder(View view){
            super(view);
            fileName = view.findViewById(R.id.tv_file_name);
            filePath = view.findViewById(R.id.tv_file_path);
            deleteButton = view.findViewById(R.id.tv_delete);
        }
    }

}
