/*
 * Downloads a file from a URL into a cache directory, named after the text after the URL's last
 * slash. downloadFile first creates an empty file; if the file already existed it reports it
 * finished at once without a request. Otherwise it queues a request whose DownloadCallback starts
 * a ResponseThread, which calls saveResponseBody to stream the body into the file and report
 * progress. The file and path fields carry the target from downloadFile to those later steps, and
 * failures after the request delete the file so a later call downloads it again.
 */
package yqy.yichip.ota3genbandupgrade.download;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import yqy.yichip.lib_common.constant._3GenBandOtaFileCons;

/**
 * 描述：执行下载的工具类
 */
public class DownloadUtil {
    //下载文件保存路径
    private String path;

    protected ApiInterface mApi;

    private Call<ResponseBody> call;

	 /**
	  * Shared with DownloadCallback and ResponseThread, which delete or fill it.
	  */
	 File file;

    Thread thread;

    public DownloadUtil() {

        // mApi is null in every new object, so each construction rebuilds the shared ApiHelper's
        // Retrofit and creates a new service.
        if (mApi == null) {
            mApi = ApiHelper.getInstance().buildRetrofit("https://downloads.example/").createService(ApiInterface.class);
        }

    }

    /**
     * 下载文件
     *
     * @param fileUrl  文件路径，即调用者要传过来一个下载路径
     * @param listener 下载监听器
     */

    public void downloadFile(final String fileUrl, final DownloadListener listener) {

        boolean b = FileUtils.createOrExistsDir(_3GenBandOtaFileCons.CACHE_SAVE_FILE);

        boolean ret = FileUtils.createOrExistsDir(_3GenBandOtaFileCons.CACHE_SAVE_FILE);

        if (ret) {
            // 保存路径 = 缓存目录 + URL 中最后一个 '/' 之后的文件名
            // The saved file name is the text after the last '/'; without a '/', path keeps its
            // earlier value, which on a first call is still empty and is reported as a failure
            // below.
            int lastPathIndex = fileUrl.lastIndexOf('/');
            if (lastPathIndex != -1) {
                String fileName = fileUrl.substring(lastPathIndex + 1);
                path = _3GenBandOtaFileCons.CACHE_SAVE_FILE + fileName;
                Log.d("DownloadUtil", "下载到本地的路径：" + path);
            }
        } else {

            Log.d("DownloadUtil", "b:" + b);
        }

        if (TextUtils.isEmpty(path)) {
            //创建文件保存路径失败了
            Log.e("DownloadUtil", "存储路径为空");
            String externalStorageState = Environment.getExternalStorageState();
            Log.d("DownloadUtil", "外部存储状态：" + externalStorageState);
            if (listener != null) {
                listener.onFailure("存储路径为空");
            }
            return;
        }

		file = new File(path);
		// An existing file is taken as a finished earlier download, which is why failed downloads
		// delete it.
		boolean exists = FileUtils.isFileExists(file);
		if (!exists && !FileUtils.createOrExistsFile(file)) {
			if (listener != null) {
				listener.onFailure("创建文件失败");
			}
			return;
		}
		if (!exists) {
			if (mApi == null) {
				Log.e("DownloadUtil", "下载接口为空了");
				return;
			}

			call = mApi.downloadFile(fileUrl);

			call.enqueue(new DownloadCallback(this, listener));
		} else {
			if (listener != null) {
				listener.onFinish(path);
			}
			Log.d("DownloadUtil", "下载完成");
		}

    }
    /**
     * 请求响应结果
     */
    final void saveResponseBody(Response<ResponseBody> response, File file, DownloadListener listener) {
        // Runs on the ResponseThread, which calls it only with a non-null listener; listener calls
        // made here arrive on that thread.
        listener.onStart();
        InputStream is = response.body().byteStream();
        //文件总大小
        long totalLength = response.body().contentLength();

        long fileSizeDownloaded = 0;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);

            byte[] buffer = new byte[2048];
            int len = 0;
            // Example: with a contentLength of 4096 and two reads of 2048 bytes, progress goes 50
            // then 100, and onFinish fires on the read that reaches 100.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                //每次循环，把当前读到的长度加在 fileSizeDownloaded 里面
                fileSizeDownloaded += len;
                Log.d("DownloadUtil", "文件总长度：" + totalLength + "，当前已下载文件currentLength" + fileSizeDownloaded);
                //计算已下载的百分比
                int progress = (int) (fileSizeDownloaded * 100 / totalLength);
                //回调当前下载百分比给调用者（下载进度）

                listener.onProgress(progress);
                Log.d("DownloadUtil", "下载进度：" + progress);
                //100%
                if (progress == 100) {
                    listener.onFinish(path);
                    Log.d("DownloadUtil", "下载完成");
                }

            }
            // contentLength is -1 when the length is unknown; progress is then negative and never
            // 100, so completion is reported here once the stream ends.
            if (totalLength <= 0) {
                listener.onFinish(path);
                Log.d("DownloadUtil", "下载完成");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The partial file is removed so the next downloadFile call does not take it for a
            // complete one.
            file.delete();
            listener.onFailure(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            listener.onFailure(e.getMessage());
        } finally {
            // Each stream closes in its own try, so a failure closing the file still lets the
            // network stream close.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
 
}
