/*
 * Shows OTA files as a list of checkboxes, one for each entry in a map keyed by position.
 * Selection state lives in the static isSelected map, which init rebuilds with every position
 * unchecked. Because of this, creating a new adapter resets the selection seen by all code that
 * reads the map. getView and getCheckedFileName both read isSelected, and this class writes it
 * only in init.
 */
package com.telrolin.telrolin_ota;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.HashMap;

public class OTAFileAdapter extends BaseAdapter {

    private Context context;
    private final String logTag = OTAFileAdapter.class.getSimpleName();
    private HashMap<Integer, FileInfo> fileInfos;
    /**
     * Static and public, so one selection map is shared by every adapter instance; its keys match
     * the positions in fileInfos.
     */
    public static HashMap<Integer, Boolean> isSelected;
    private LayoutInflater inflater;


    public OTAFileAdapter(Context context, HashMap<Integer, FileInfo> fileInfo) {
        this.context = context;
        this.fileInfos = fileInfo;
        inflater = LayoutInflater.from(context);
        init();
        Log.e(logTag, "file size is " + fileInfos.size());
    }
    public String getCheckedFileName() {
        // Scans positions from 0 up to size minus one and returns the first checked name. If
        // positions 1 and 2 are checked, it returns position 1's name; if none are checked, it
        // returns null. It relies on the map keys being exactly those positions.
        for (int i = 0; i < fileInfos.size(); i++) {
            if (isSelected.get(i)) {
                return fileInfos.get(i).getFileName();
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return fileInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return fileInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CheckBox cBox = null;
        // The row's CheckBox is stored as the view tag, so a recycled row reuses it without
        // another lookup.
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_files, null);
            cBox = (CheckBox)view.findViewById(R.id.ota_file_item);
            view.setTag(cBox);
        } else {
            cBox = (CheckBox)view.getTag();
        }
        cBox.setText(fileInfos.get(position).getFileName());
        // 根据isSelected来设置checkbox的选中状况
        cBox.setChecked(isSelected.get(position));
        return view;
    }
    public void init() {
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < fileInfos.size(); i++) {
            isSelected.put(i, false);
        }
    }
}
