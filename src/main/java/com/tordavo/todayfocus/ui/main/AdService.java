/*
 * Fetches the splash ad once when the service is created, stores its raw JSON in preferences under
 * SplashActivity.AD, and pre-caches its large image before stopping. onCreate calls loadAdData,
 * which posts a request whose reply goes to AdHandler. AdHandler keeps the ad only for status 1.
 * Every other outcome ends in stopSelf.
 */
package com.tordavo.todayfocus.ui.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.SplashAd;
import com.tordavo.todayfocus.ui.SplashActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * @ClassName: AdService
 * @Description: 广告服务
 */
public class AdService extends Service
{

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means no client can bind, so the service can only be started.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The request starts as soon as the service is created. The service stays alive until the
        // image download below reports onFinished, or until a failed request or another status.
        loadAdData();
    }

    private void loadAdData()
    {
        // The map stays empty, so the request carries no parameters.
        HashMap<String, Object> params = new HashMap<String, Object>();

        HttpUtil.post(this, "http://www.newsapp.example/api4/ad/startad", params, new AdHandler());
    }

    private class AdHandler extends HttpResponseHandler
    {

        @Override
        public void onSuccess(String result) throws Exception
        {
            JSONObject jo = new JSONObject(result);

            // optInt yields 0 when status is missing or not a number, so such a reply falls to the
            // default branch and stops the service.
            int status = jo.optInt("status");
            String data = jo.optString("data");
            switch (status)
            {
                // Status 1 saves the ad and stops the service once its image is cached. Any other
                // status stops it at once.
                case 1:
                    // 保存广告数据
                    MyApplication.getInstance().getPreferencesConfig().setString(SplashActivity.AD, data);
                    // The string just stored is parsed only to get the big image address for
                    // caching.
                    SplashAd ad = JsonUtil.toBean(data, SplashAd.class);
                    // 缓存大图，完成后停止服务
                    x.image().loadFile(ad.getBigThumb(), new ImageOptions.Builder().build(), new Callback.CacheCallback<File>()
                    {

                        @Override
                        public void onSuccess(File result)
                        {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback)
                        {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex)
                        {

                        }

                        @Override
                        public void onFinished()
                        {
                            // xUtils calls onFinished after success, error or cancellation, so the
                            // service stops whatever the download outcome.
                            stopSelf();
                        }

                        @Override
                        public boolean onCache(File result)
                        {
                            return false;
                        }
                    });
                    break;

                default:
                    stopSelf();
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error)
        {
            super.onFailure(error);
            // The base handler's own failure handling runs first, then the service stops.
            stopSelf();
        }

    }

}
