/*
 * Sets up the app process and polices which screens stay open. It stores the application Context,
 * initializes MMKV and, on Android 9 and later, gives WebView a separate data directory in every
 * process other than the main one. Only in the process whose name equals the packageName literal
 * does it go on to start Koin, save the channel, start Umeng once the agreement flag is set and
 * call CRFrontNotify.showNotification. The object is also its own ActivityLifecycleCallbacks, but
 * it is registered only inside initUmeng, so the pause and resume rules below apply only after
 * analytics has started.
 */
package com.dormevo.savingbattery.bulter.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.webkit.WebView
import android.widget.Toast
import androidx.multidex.MultiDex
import com.dormevo.savingbattery.bulter.config.AgreementPrefs
import com.dormevo.savingbattery.bulter.service.CRFrontNotify
import com.dormevo.savingbattery.bulter.ui.MainActivity
import com.dormevo.savingbattery.bulter.util.RelaxChannelUtil
import com.dormevo.savingbattery.bulter.util.RelaxMmkvUtil
import com.dormevo.savingbattery.bulter.util.YIActivityUtil
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates

class CRMyApplication : Application(), Application.ActivityLifecycleCallbacks {

    private var toast: Toast? = null
    /**
     * Created while the Application is constructed, so it is bound to the main thread's looper.
     */
    private var handler = Handler()
    /**
     * Inside this class this property hides Context.packageName, so reading packageName gives this
     * literal, while getPackageName() gives the runtime value.
     */
    private val packageName = "com.dormevo.savingbattery.bulter"

    override fun onCreate() {
        super.onCreate()
        initAppComponents()
    }


    companion object {
        /**
         * Delegates.notNull makes any read before initAppComponents assigns it throw
         * IllegalStateException.
         */
        var CONTEXT: Context by Delegates.notNull()
    }

    private fun initAppComponents() {
        CONTEXT = applicationContext
        // Must run before saveChannel, which writes through RelaxMmkvUtil.
        MMKV.initialize(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName: String? = getProcessName(this)
            if (getPackageName() != processName) {
                // Android 9 and later does not let two processes share one WebView data directory,
                // so each secondary process gets its own, suffixed with its process name.
                WebView.setDataDirectorySuffix(processName!!)
            }
        }
        val processName: String? = getProcessName(this)
        // Every process except the main one stops here, so Koin, the channel, analytics and the
        // notification are set up once, in the main process only.
        if (!TextUtils.equals(packageName, processName)) {
            return
        }
        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@CRMyApplication)
            modules(modules)
        }
        saveChannel()
        if (AgreementPrefs.getAgreementStatus()) {
            //友盟初始化
            initUmeng()
        }
        //前台服务
        CRFrontNotify.showNotification(this)
    }

    /**
     * Public so it can also be called once the agreement is accepted later, which is also the
     * point where the lifecycle callbacks below start working.
     */
    fun initUmeng() {
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", RelaxChannelUtil.getChannel(this));
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            RelaxChannelUtil.getChannel(this),
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        );
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true)
        registerActivityLifecycleCallbacks(this)
    }

    private fun saveChannel() {
        // Stores the channel under the "dst_chl" key.
        RelaxMmkvUtil.set("dst_chl", RelaxChannelUtil.getChannel(this))
    }


    // Reads the current process name, trimming leading and trailing characters <= ' '
    private fun getProcessName(cxt: Context): String? {
        return try {
            // cmdline holds the process name followed by NUL bytes, which is why the trimming
            // below is needed.
            var processName: String = BufferedReader(FileReader(File("/proc/self/cmdline"))).use { it.readLine() }
            var len = processName.length - 1
            var st = 0
            var ed = 0
            // The loop first moves st forward past low characters, then moves len backward, e.g.
            // "app\0\0" gives st=0, len=2 and so "app"; a string made only of such characters
            // yields "".
            while (st <= len) {
                val chr: Char = if (ed == 0) processName.get(st) else processName.get(len)
                if (chr > ' ') {
                    if (ed == 0) {
                        ed = 1
                    } else {
                        break
                    }
                } else {
                    if (ed == 0) {
                        st++
                    } else {
                        len--
                    }
                }
            }
            return processName.subSequence(st, len + 1).toString()

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate, so classes in secondary dex files can be loaded during
        // initAppComponents.
        MultiDex.install(base)
    }

    override fun onActivityPaused(ac: Activity) {
        // Pausing any activity whose class name contains one of these four package prefixes drops
        // all pending handler work and cancels the held toast.
        if (ac.javaClass.getName().contains("com.kwad.sdk") || ac.javaClass.getName()
                .contains("com.qq.e") || ac.javaClass.getName()
                .contains("com.baidu.mobads") || ac.javaClass.getName()
                .contains("com.bytedance.sdk")
        ) {
            handler.removeCallbacksAndMessages(null)
            toast?.cancel()
        }
        // When one of these four screens loses focus, it is finished unless the task's top
        // activity is itself one of them, matches a listed package prefix or is the
        // OnePixelActivity class.
        if (ac.javaClass.getName().contains("YJDeepClearActivity") || ac.javaClass.getName()
                .contains("YJBatteryOptActivity") || ac.javaClass.getName()
                .contains("YJPhoneSpeedActivity") || ac.javaClass.getName()
                .contains("YJPhoneHCoolingActivity")
        ) {

            val am = CONTEXT.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            if (am.getRunningTasks(1) != null && am.getRunningTasks(1).size != 0) {
                val topActivity: ComponentName = am.getRunningTasks(1).get(0).topActivity!!
                if (topActivity.className.contains("YJDeepClearActivity") || topActivity.className.contains(
                        "YJBatteryOptActivity"
                    ) || topActivity.className.contains("YJPhoneSpeedActivity") || topActivity.className
                        .contains("YJPhoneHCoolingActivity") ||
                    topActivity.className.contains("com.qq.e") || topActivity.className.contains("com.bytedance.sdk.openadsdk") ||
                    topActivity.className.contains("com.kwad.sdk") ||
                    topActivity.className.contains("com.baidu.mobads") ||
                    topActivity.className.contains("com.lazycat.monetization.activity.OnePixelActivity")
                ) {
                } else {
                    ac.finish()
                }
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(ac: Activity) {
        //添加广告activity
        if (ac.javaClass.getName().contains("com.kwad.sdk") || ac.javaClass.getName()
                .contains("com.qq.e") || ac.javaClass.getName()
                .contains("com.baidu.mobads") || ac.javaClass.getName()
                .contains("com.bytedance.sdk")
        ) {
            // Activities with a listed package prefix are recorded in YIActivityUtil when they
            // resume.
            YIActivityUtil.getInstance().addActivity(ac)
        }
        try {
            if (ac.javaClass.getName()
                    .contains("com.dormevo.savingbattery.bulter.ui.home.RelaxOptFinishActivity")
            ) {
                // RelaxOptFinishActivity is allowed to stay only if MainActivity is recorded in
                // YIActivityUtil and shares its task id; any exception from this check is
                // swallowed.
                val homeActivity = YIActivityUtil.getInstance().getActivity(MainActivity::class.java)
                if (homeActivity != null) {
                    //当前销毁界面
                    val currentTask: Int = ac.getTaskId()
                    val mainActivityTaskId: Int = homeActivity.getTaskId()
                    if (mainActivityTaskId != currentTask) {
                        ac.finish()
                    }
                } else {
                    ac.finish()
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
