package yqy.yichip.ota3genbandupgrade.download;

/** Progress of one firmware download. */
public interface DownloadListener {
    void onStart();

    /** @param progress percent, 0..100 */
    void onProgress(int progress);

    void onFinish(String path);

    void onFailure(String message);
}
