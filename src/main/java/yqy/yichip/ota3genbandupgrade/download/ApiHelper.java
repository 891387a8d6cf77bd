/*
 * Holds one OkHttp client with fixed timeouts and builds Retrofit service proxies on it;
 * buildRetrofit must run before createService, which uses the Retrofit that buildRetrofit stored.
 */
package yqy.yichip.ota3genbandupgrade.download;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ApiHelper {

    private static ApiHelper apiHelper = null;
    private Retrofit retrofit;

    private OkHttpClient okHttpClient = null;

    /**
     * The shared instance from getInstance uses 30-second timeouts.
     */
    public ApiHelper() {
        this(30, 30, 30);
    }

    public ApiHelper(int connectTimeoutSec, int readTimeoutSec, int writeTimeoutSec) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutSec, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSec, TimeUnit.SECONDS)
                .writeTimeout(writeTimeoutSec, TimeUnit.SECONDS)
                .build();

        okHttpClient = client;//赋值，供出

    }

    public static ApiHelper getInstance(){

        if (apiHelper == null) {
            apiHelper = new ApiHelper();
        }

        return  apiHelper;
    }

    /**
     * Each call replaces the stored Retrofit, so later services use the newest base URL; returning
     * this lets createService follow in one chain.
     */
    public ApiHelper buildRetrofit(String baseUrl){

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build();

        return this;

    }


    /**
     * 创建 Retrofit 接口服务实例
     */
    public  <T> T createService(Class<T> serviceClass) {

        return retrofit.create(serviceClass);
    }


}
