package yqy.yichip.ota3genbandupgrade.download;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/** Downloads a file from its full URL, streamed rather than held in memory. */
public interface ApiInterface {
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
