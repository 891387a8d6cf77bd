/*
 * Worker thread that copies a successful download response into the file DownloadUtil prepared, by
 * calling saveResponseBody with the callback's listener.
 */
package yqy.yichip.ota3genbandupgrade.download;

import java.io.Closeable;
import java.io.IOException;

import retrofit2.Response;

class ResponseThread extends Thread{

    final DownloadCallback callback;
    /**
     * Held as a raw Response, so body() is typed Object and must be tested for Closeable before it
     * can be closed.
     */
    final Response response;

    ResponseThread(DownloadCallback callback, Response response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        super.run();
        // With no listener the response body is not read or saved, only closed.
        if (callback.listener == null) {
            Object body = response.body();
            if (body instanceof Closeable) {
                try {
                    ((Closeable) body).close();
                } catch (IOException ignored) {
                }
            }
            if (response.errorBody() != null) response.errorBody().close();
            return;
        }
        callback.downloadUtil.saveResponseBody(
                response, callback.downloadUtil.file, callback.listener);
    }
}
