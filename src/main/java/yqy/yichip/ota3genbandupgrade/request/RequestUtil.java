/*
 * Runs one GET for the file list through Retrofit with a Gson converter and reports the result
 * through RequestCallback. onStart fires synchronously before the call is queued. After that, each
 * response ends in one onFailure or one onSuccess; a null body and a null result list both count
 * as failure. A null callback is allowed and only silences the reports.
 */
package yqy.yichip.ota3genbandupgrade.request;

import android.util.Log;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestUtil {

    /**
     * Builds a fresh Retrofit for each call; url must be a valid base URL for Retrofit's builder,
     * which rejects base URLs that do not end in a slash.
     */
    public static void RequestGson(String url, final RequestCallback callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create()) // 设置 Json 转换工厂
                .build();

        Call<dataFile> call = retrofit.create(GetRequestDataFile_Interface.class).getCall();

        if (callback!= null){
            Log.d("RequestUtil","开始请求");
            callback.onStart();
        }

        call.enqueue(new Callback<dataFile>() {

            //请求成功时回调
            @Override
            public void onResponse(Call<dataFile> call, Response<dataFile> response) {
                // 无响应体（如 HTTP 错误）按请求失败处理
                if (response.body() == null) {
                    Log.d("RequestUtil", "请求失败" + response.message());
                    if (callback != null){
                        callback.onFailure(response.message());
                    }
                    return;
                }
                Log.d("RequestUtil", "请求结果--> response.body().getCode() = " + response.body().getCode());
                Log.d("RequestUtil", "请求结果--> response.body().getMsg() = " + response.body().getMsg());
                List<dataFile.ResultBean> list = response.body().getResult();

                if (list == null){
                    Log.d("RequestUtil", "请求结果--> response.body().getResult() 为空！");
                    // A body whose result is null is reported as a failed request.
                    if (callback != null){
                        callback.onFailure(response.message());
                    }
                    return;
                }else {
                    Log.d("RequestUtil", "请求结果--> response.body().getResult()大小 ："+ list.size());
                }

                // An empty list is not a failure: it reaches onSuccess and yields an empty file
                // list.
                if (callback != null){
                    callback.onSuccess(list);
                }
            }

            //请求失败时回调
            @Override
            public void onFailure(Call<dataFile> call, Throwable throwable) {
                Log.d("RequestUtil", "请求失败" + throwable.getMessage());
                if (callback != null){
                    // On network errors the message comes from the throwable, which may be null.
                    callback.onFailure(throwable.getMessage());
                }
            }
        });
    }
}
