/*
 * Downloads a file from a URL while a full-screen popup shows a circular progress bar, then hands
 * the local path to a listener. showPop shows the popup over the activity's decor view and starts
 * DownloadUtil. The DownloadListener callbacks only post numbered messages to handler, which
 * applies them on its looper. A finished download counts as success only if the file opens and
 * reports bytes available. An empty file is deleted and reported as an error, which hides the
 * progress, toasts the text and closes the popup.
 */
package yqy.yichip.ota3genbandupgrade.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;

import yqy.yichip.lib_pro_common.listener.OnFileSelectedListener;
import yqy.yichip.ota3genbandupgrade.R;
import yqy.yichip.ota3genbandupgrade.download.DownloadListener;
import yqy.yichip.ota3genbandupgrade.download.DownloadUtil;
import yqy.yichip.ota3genbandupgrade.download.KbWithWordsCircleProgressBar;

public class PopDownload {
    private Context context;
    private PopupWindow popupWindow;
    private FrameLayout progressLayout;
    private KbWithWordsCircleProgressBar progressBar;
    private DownloadUtil downloadUtil;
    private String downloadUrl;
    private OnFileSelectedListener listener;
    /**
     * Builds the popup but neither shows it nor starts downloading; showPop does both. The popup
     * fills its parent in both directions and is focusable, per the last constructor argument.
     */
    public PopDownload(Context context, String downloadUrl, OnFileSelectedListener listener){
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.listener = listener;
        View view = View.inflate(this.context, R.layout.layout_pop_download_ui, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        progressLayout = view.findViewById(R.id.fl_circle_progress);
        progressBar = view.findViewById(R.id.circle_progress);

    }
    public void close() {
        if (popupWindow == null) return;
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        if (popupWindow == null) return false;
        return popupWindow.isShowing();
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Message codes are 1 for start, 2 for progress with an Integer in obj, 3 for success
            // with the local path in obj, and 4 for failure with text in obj. Other codes are
            // ignored.
            switch (msg.what){
                case 1:
                    progressLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // obj holds the boxed Integer set in onProgress, unboxed by this cast.
                    int progress = (int)msg.obj;
                    progressBar.setProgress(progress);
                    break;
                case 3:
                    Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                    String localPath = (String) msg.obj;
                    if (listener != null)
                        listener.onServiceFileDownloaded(localPath);
                    // The listener receives the path while the popup is still showing, and only
                    // then is the popup dismissed.
                    close();
                    break;
                case 4:
                    String errorMsg = (String) msg.obj;
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    close();
                    break;
            }
        }
    };

    private void startDownload() {
        // A new DownloadUtil is made on each call, so each showPop starts a separate download of
        // downloadUrl.
        downloadUtil = new DownloadUtil();
        downloadUtil.downloadFile(downloadUrl, new DownloadListener() {

            @Override
            public void onStart() {
                Log.d("PopDownload", "onStart: ");
                // The callbacks touch no views; each one only sends a message, so all UI work
                // happens on the handler's thread.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onProgress(int currentProgress) {
                Log.d("PopDownload", "onLoading: " + currentProgress);
                Message message = new Message();
                message.what = 2;
                message.obj = currentProgress;
                handler.sendMessage(message);
            }

            @Override
            public void onFinish(String localPath) {
                Log.w("PopDownload", "localPath: " + localPath);
                File file = new File(localPath);
                Log.e("PopDownload", "下载到本地的文件大小 = " + file.length());
                // Logs the size two ways for comparison: file.length() in bytes and GetFileSize in
                // whole KB.
                Log.e("PopDownload", "下载到本地的文件大小2 = " + GetFileSize(localPath));
                FileInputStream fis = null;//读取文件的输入流
                try {
                    fis = new FileInputStream(file);
                    //使用fis.getChannel().size()也可以获取到该文件的大小
                    if (fis.available()>0) {
                        Log.w("PopDownload", "下载已完成onFinish: " + localPath);
                        Message message = new Message();
                        message.what = 3;
                        message.obj = localPath;
                        handler.sendMessage(message);
                    } else {
                        Log.e("PopDownload", "onFailure: 下载到本地的文件大小为0");
                        // The empty file is removed before reporting, and the failure message is
                        // sent whether or not the delete succeeds.
                        if (file.delete()){
                            Log.e("PopDownload", "onFailure: 下载到本地的文件大小为0,且已删除！");
                        }
                        Message message = new Message();
                        message.what = 4;
                        message.obj = "下载到本地的文件大小为0";
                        handler.sendMessage(message);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The stream is closed here, after both branches and after any caught exception,
                // because it is not opened in try-with-resources.
                if(fis != null){
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errorInfo) {
                Log.e("PopDownload", "onFailure: " + errorInfo);
                Message message = new Message();
                message.what = 4;
                message.obj = errorInfo;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 查看文件大小
     *
     * @param filePath 文件路径，带文件名称
     * @return 文件大小(KB)，文件不存在或读取失败时为0
     */
    public static long GetFileSize(String filePath) {
        // Integer division truncates, so a 1500-byte file gives 1 and any file under 1024 bytes
        // gives 0. That is the same result as a missing file, a directory or an I/O error, whose
        // exceptions are swallowed.
        long size = 0;
        FileChannel fc = null;
        try {
            File f = new File(filePath);
            if (f.exists() && f.isFile()) {
                FileInputStream fis = new FileInputStream(f);
                fc = fis.getChannel();
                size = fc.size() / 1024;//KB
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // Closing the channel also closes the FileInputStream it came from, which is not kept
            // in any variable.
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {

                }
            }
        }

        return size;

    }

    public void showPop(){
        if(popupWindow == null) return;
        // The progress area is made visible before the popup appears, ahead of the start message
        // that does the same.
        progressLayout.setVisibility(View.VISIBLE);
        // context must be an Activity, because the cast is needed to reach the decor view used as
        // the anchor. The popup is centered with no offset.
        popupWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER,0,0);
        startDownload();
    }
}
