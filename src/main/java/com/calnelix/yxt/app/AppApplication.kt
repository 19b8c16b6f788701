package com.calnelix.yxt.app

import android.app.Application
import app.school.AppConfig
import com.calnelix.yxt.http.model.RequestHandler
import com.hjq.http.EasyConfig
import com.hjq.http.config.IRequestInterceptor
import com.hjq.http.config.IRequestServer
import com.hjq.toast.ToastUtils
import com.tencent.mmkv.MMKV
import manager.ActivityManager
import okhttp3.OkHttpClient

/**
 * desc   : 应用入口: the local store opens at start; the rest is set up once the user has agreed
 */
class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        MMKV.initialize(this)
        registerActivityLifecycleCallbacks(ActivityManager.getInstance())
        ToastUtils.init(this)
        if (AppConfig.instance.isAgreementAllowed) setup(this)
    }

    companion object {
        lateinit var application: Application
            private set

        /**
         * Runs after the user agrees to the agreement (SplashActivity), and at every later start.
         */
        @JvmStatic
        fun setup(application: Application) {
            ToastUtils.init(application)
            EasyConfig.with(OkHttpClient.Builder().build())
                .setServer(IRequestServer { AppConfig.instance.getHost() })
                .setHandler(RequestHandler(application))
                .setInterceptor(IRequestInterceptor { _, _, headers ->
                    // The login token and the school (tenant) go with every request.
                    AppConfig.instance.token?.let { headers["Authorization"] = "Bearer $it" }
                    AppConfig.instance.tenantId?.let { headers["tenant-id"] = it }
                })
                .into()
        }
    }
}
