package yqy.yichip.lib_pro_common.listener;

/** The firmware picked from the server list, and the local path where its download was saved. */
public interface OnFileSelectedListener {
    void onServiceFileSelected(String fileName);

    void onServiceFileDownloaded(String localPath);
}
