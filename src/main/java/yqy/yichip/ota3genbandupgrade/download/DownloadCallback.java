/*
 * Gets the result of a queued download request: on a network failure, an unsuccessful response or
 * a missing body it deletes the empty file DownloadUtil created and reports an error; otherwise it
 * starts a ResponseThread to write the body into that file.
 */
package yqy.yichip.ota3genbandupgrade.download;

import android.util.Log;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DownloadCallback implements Callback<ResponseBody>{

	final DownloadUtil downloadUtil;
	final DownloadListener listener;

	DownloadCallback(DownloadUtil downloadUtil, DownloadListener listener) {
		this.downloadUtil = downloadUtil;
		this.listener = listener;
	}

	@Override
	public void onFailure(Call<ResponseBody> call, Throwable t) {
		downloadUtil.file.delete();
		if (listener != null) {
			listener.onFailure("网络错误，下载失败");
		}
		Log.e("DownloadUtil", "网络错误，下载失败");
	}

	@Override
	public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
		if (!response.isSuccessful() || response.body() == null) {
			downloadUtil.file.delete();
			if (listener != null) {
				listener.onFailure("服务器错误，下载失败");
			}
			Log.e("DownloadUtil", "服务器错误，下载失败: " + response.code());
			return;
		}
		// The body is read on its own thread because the copy blocks until the whole download has
		// arrived.
		downloadUtil.thread = new ResponseThread(this, response);
		downloadUtil.thread.start();

	}

}
