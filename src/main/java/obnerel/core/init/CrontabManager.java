/*
 * Runs a periodic heartbeat through one shared instance. startHeart creates a single Timer whose
 * task first fires after two hours and then every two hours. Each run posts the encrypted app id
 * to the heartbeat endpoint. The timer field is the shared state: startHeart does nothing while it
 * is non-null, and cancel stops it and clears it so that a later startHeart can schedule a new
 * one.
 */
package obnerel.core.init;

import android.util.Log;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.Code;
import obnerel.core.http.KyzhHttpUrl;
import obnerel.core.http.NetCon;
import obnerel.core.utils.RequestUtils;
import com.google.gson.Gson;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务启动管理器
 */
public class CrontabManager {
    private static final String TAG = CrontabManager.class.getSimpleName();
    /**
     * Created eagerly, and the private constructor leaves getInstance as the only way to reach it.
     */
    private static final CrontabManager instance = new CrontabManager();
    Timer timer;

    private CrontabManager() {
    }

    public static CrontabManager getInstance() {
        return instance;
    }

    /**
     * 开启心跳定时任务
     */
    public void startHeart() {
        Log.e(TAG, "开启心跳定时任务");
        try {
            if (timer == null) {
                timer = new Timer();
                // One hour in milliseconds, 1000 * 60 * 60 = 3,600,000, so both the delay and the
                // period are 7,200,000 ms.
                int time = 1000 * 60 * 60;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.e(TAG, "执行了定时任务");
                        heart();
                    }
                }, time * 2, time * 2);
            }
        } catch (Exception e) {
            Log.e(TAG, "执行定时任务异常");
        }
    }

    private void heart() {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("appid", KyzhSpDatas.APP_ID);
        // The map is serialized to JSON of the form {"appid":...} and passed through
        // RequestUtils.aesEcb before it is sent with the current token.
        String enStr = RequestUtils.aesEcb(new Gson().toJson(parms));
        // Both callbacks are empty, so a failed heartbeat is not retried and the next attempt is
        // the following timer tick.
        NetCon.HttpQuery().stringResult(KyzhHttpUrl.heartbeat, enStr, KyzhSpDatas.TOKEN).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {

            }
        });
    }

    public void cancel() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                Log.e(TAG, "定时任务取消异常");
            } finally {
                // The field is cleared in finally so that startHeart can schedule again even if
                // cancel threw.
                timer = null;
            }
        }
    }
}
