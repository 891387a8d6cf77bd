package yqy.yichip.ota3genbandupgrade.download;

import retrofit2.Response;

class ResponseThread extends Thread{

    final DownloadCallback callback;
    final Response response;

    ResponseThread(DownloadCallback callback, Response response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        super.run();
        // With no listener the response body is never read or saved.
        if (callback.listener == null) return;
        callback.downloadUtil.saveResponseBody(
                response, callback.downloadUtil.file, callback.listener);
    }
}
