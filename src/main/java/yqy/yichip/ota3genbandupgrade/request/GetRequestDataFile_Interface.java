package yqy.yichip.ota3genbandupgrade.request;

import retrofit2.Call;
import retrofit2.http.GET;

/** The firmware list, relative to the server's base URL. */
public interface GetRequestDataFile_Interface {
    @GET("files")
    Call<dataFile> getCall();
}
