/*
 * Lazily builds one shared Retrofit HttpService with a Gson converter. Its callback executor posts
 * every callback to the main looper, so onResponse and onFailure may touch views.
 */
package obnerel.core.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import obnerel.core.base.KyzhSpDatas;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求入口，回调在主线程执行
 */
public class NetCon {
    private static HttpService service;

    public static synchronized HttpService HttpQuery() {
        // The base URL is read only on the first call, so later changes to KyzhSpDatas.BASEURL do
        // not affect this instance; synchronized keeps two threads from both building one.
        if (service == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(KyzhSpDatas.BASEURL + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build()
                    .create(HttpService.class);
        }
        return service;
    }
}
