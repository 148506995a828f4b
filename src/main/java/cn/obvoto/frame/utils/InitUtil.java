/*
 * Runs the app's startup setup in one call: it stores the context in CommonUtil and PhoneUtil,
 * configures log4j, turns on Umeng online config and uncaught-exception capture, and initializes
 * Fresco with an OkHttp-backed image pipeline. CommonUtil.init must come first because initLog4J
 * reads CommonUtil.getDir, which needs the stored context.
 */
package cn.obvoto.frame.utils;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.squareup.okhttp.OkHttpClient;
import com.umeng.analytics.MobclickAgent;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public class InitUtil {
    public static void init(Context context) {
        CommonUtil.init(context);
        PhoneUtil.init(context);
        initLog4J();
        MobclickAgent.updateOnlineConfig(context);
        MobclickAgent.setCatchUncaughtExceptions(true);
        initFresco(context);
    }

    private static void initFresco(Context context) {
        OkHttpClient okHttpClient = new OkHttpClient();
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(context, okHttpClient)
                .build();
        Fresco.initialize(context, config);
    }

    private static void initLog4J() {
        final LogConfigurator mLogConfigurator = new LogConfigurator();
        mLogConfigurator.setFileName(CommonUtil.getDir() + File.separator + "log.txt");
        mLogConfigurator.setRootLevel(Level.ALL);
        // Caps log.txt at 512000 bytes, which is 500 KiB.
        mLogConfigurator.setMaxFileSize(512000);
        mLogConfigurator.setUseFileAppender(true);
        // Logging goes to the file only, not to logcat.
        mLogConfigurator.setUseLogCatAppender(false);
        mLogConfigurator.configure();
    }
}
