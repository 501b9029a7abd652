/*
 * Sets up process-wide state when the application starts: channel from
 * ShareTools.getWifiMacAddress, deviceId from the telephony service, and the configuration of the
 * shared ImageLoader instance.
 */
package com.gl.home.ui;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tools.ShareTools;

public class MyApplication extends Application {
    public static String channel;
    public static final String PLATFORM_ID = "1"; // 平台Id
    public static final String VERSION_NAME = "1.0.0"; // 程序版本
    /**
     * Holds the SDK level as text, such as "23".
     */
    public static final String SDK_VERSION = Build.VERSION.SDK_INT + "";// SDK版本
    public static String deviceId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        channel = ShareTools.getWifiMacAddress(getApplicationContext());
        deviceId = readDeviceId();
        initImageLoader(getApplicationContext());
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY - 2 is 3, so image loading threads run below normal priority.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO makes the most recently queued image load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    private String readDeviceId() {
        String imei = "";

        // Any exception, for example when the telephony permission is missing, is printed and the
        // empty default is returned; getDeviceId can also return null when no id is available.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }
}
