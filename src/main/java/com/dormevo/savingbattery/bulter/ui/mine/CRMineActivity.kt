/*
 * Backs the "mine" settings screen: it shows the app version and an agreement checkbox, and wires
 * each row to analytics, web pages, other activities or dialogs. Most row actions run only inside
 * a `checkAgreement` block. The update row fetches a remote config value, parses it into
 * `CRUpdateInfoBean` and either shows `CRNewVersionDialog` or a toast. Two exit paths exist: a
 * two-step unregister dialog chain and a delete-user dialog. Both post `exitAppTask` after 3000
 * ms, which clears the agreement state and pops all activities. `onDestroy` cancels the update
 * coroutine and clears `mHandler`.
 */
package com.dormevo.savingbattery.bulter.ui.mine

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.dlog.CRDeleteUserDialog
import com.dormevo.savingbattery.bulter.dlog.CRNewVersionDialog
import com.dormevo.savingbattery.bulter.dlog.CRUnRegistAccountDialog
import com.dormevo.savingbattery.bulter.config.AgreementPrefs
import com.dormevo.savingbattery.bulter.config.CRACConfig
import com.dormevo.savingbattery.bulter.ui2.checkAgreement
import com.dormevo.savingbattery.bulter.ui2.setOnCheckClick
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.ui.web.RelaxWebHelper
import com.dormevo.savingbattery.bulter.apix.CRRetrofitClient
import com.dormevo.savingbattery.bulter.bean.CRUpdateInfoBean
import com.dormevo.savingbattery.bulter.bean.CRUpdateRequest
import com.dormevo.savingbattery.bulter.util.RelaxAppSizeUtils
import com.dormevo.savingbattery.bulter.util.RelaxAppUtils
import com.dormevo.savingbattery.bulter.util.RelaxChannelUtil
import com.dormevo.savingbattery.bulter.util.RelaxRxUtils
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil
import com.dormevo.savingbattery.bulter.util.RelaxToastUtils
import com.dormevo.savingbattery.bulter.util.YIActivityUtil
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class CRMineActivity : BaseCRActivity() {

    /**
     * Handler on the main looper; its queue is cleared in `exitAppTask` and in `onDestroy`.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * First unregister dialog, built lazily with mode argument 0 and reused on later clicks.
     */
    private var YJUnRegistAccountDialog: CRUnRegistAccountDialog? = null
    /**
     * Second unregister dialog, built lazily with mode argument 1 in `showUnRegistAccoutTwo`.
     */
    private var YJUnRegistAccountDialogTwo: CRUnRegistAccountDialog? = null
    private var YJDeleteUserDialog: CRDeleteUserDialog? = null
    /**
     * Holds the most recent update-check coroutine so that `onDestroy` can cancel it.
     */
    private var updateCheckJob: Job? = null
    private var versionDialogYJD: CRNewVersionDialog? = null

    override fun setLayoutId(): Int = R.layout.zh_activity_me

    override fun initView(savedInstanceState: Bundle?) {

        RelaxStatusBarUtil.setPddingSmart(this, findViewById(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_version).text =
            "V " + RelaxAppUtils.getAppVersionName()

        // Restores the checkbox selection from the flag saved in `CRACConfig`.
        findViewById<ImageButton>(R.id.iv_check).isSelected =
            CRACConfig.getInstance().isChecked

        RelaxStatusBarUtil.setPddingSmart(this, findViewById(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // `checkAgreement` gets an empty block here, and the flip and save sit outside that
        // lambda, so they run on every click this handler receives. The new selected state is what
        // gets written back to `CRACConfig`.
        setOnCheckClick(findViewById(R.id.iv_check)) {
            checkAgreement(this) {
            }
            val b = findViewById<ImageButton>(R.id.iv_check)
            findViewById<ImageButton>(R.id.iv_check).isSelected = !b.isSelected
            CRACConfig.getInstance()
                .setChecked(findViewById<ImageButton>(R.id.iv_check).isSelected)
        }
        RelaxRxUtils.doubleClick(findViewById(R.id.rl_update1), object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                // The analytics event is sent before `checkAgreement`, so it is recorded even when
                // the block that follows does not run.
                MobclickAgent.onEvent(this@CRMineActivity, "jcgx")
                checkAgreement(this@CRMineActivity) {
                    // The request carries the app source, the channel read from the app and the
                    // config key whose value holds the update info.
                    val mRequest = CRUpdateRequest()
                    mRequest.setAppSource("crsdgj")
                    mRequest.setChannelName(RelaxChannelUtil.getChannel(this@CRMineActivity))
                    mRequest.setConfigKey("version_message_info")
                    // The coroutine runs on Dispatchers.Main, so the dialog and toasts are created
                    // on the UI thread; the Job is kept in updateCheckJob and cancelled in
                    // onDestroy.
                    updateCheckJob = CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val service = CRRetrofitClient(2).getService()
                            val resultBean = service.getUpdate(mRequest)
                            // A non-200 code, a missing data object or an empty configValue all
                            // end in the same "already latest" toast as a real up-to-date result;
                            // a failed request says so instead.
                            if (resultBean.code == 200 && resultBean.data != null && !resultBean.data.configValue.isNullOrEmpty()) {
                                val dataBean = resultBean.data
                                // `configValue` is a JSON string. If it is malformed, Gson throws
                                // a `JsonSyntaxException`, which lands in the catch below and
                                // shows the failure toast.
                                val updateBean = Gson().fromJson(
                                    dataBean.configValue,
                                    CRUpdateInfoBean::class.java
                                )
                                // Only status 1 leads to a version comparison; any other status
                                // shows the "already latest" toast.
                                if (dataBean.status == 1) {
                                    // If the parsed bean or its `versionId` is null, this branch
                                    // ends with no dialog and no toast at all.
                                    if (updateBean != null && updateBean.versionId != null) {
                                        val latestVersionName = updateBean.versionId!!
                                        val currentVersionName =
                                            RelaxAppUtils.getAppVersionName()
                                        // A dialog is shown only when `isUpdata` returns true for
                                        // the current and remote version names; otherwise the user
                                        // is told they are on the latest version.
                                        if (RelaxAppSizeUtils.isUpdata(
                                                currentVersionName,
                                                latestVersionName
                                            )
                                        ) {
                                            // The `!!` on `versionBody`, `downloadUrl` and
                                            // `mustUpdate` throws `NullPointerException` if the
                                            // JSON omits any of them. The catch below turns that
                                            // into the failure toast.
                                            versionDialogYJD = CRNewVersionDialog(
                                                this@CRMineActivity,
                                                updateBean.versionId!!,
                                                updateBean.versionBody!!,
                                                updateBean.downloadUrl!!,
                                                updateBean.mustUpdate!!
                                            )
                                            versionDialogYJD!!.show()
                                        } else {
                                            RelaxToastUtils.showShort("您已是最新版本")
                                        }
                                    }
                                } else {
                                    RelaxToastUtils.showShort("您已是最新版本")
                                }
                            } else {
                                RelaxToastUtils.showShort("您已是最新版本")
                            }
                        } catch (e: Exception) {
                            // `onDestroy` cancels the job, which surfaces here as
                            // `CancellationException`; it is caught without a toast, so nothing is
                            // shown after the screen is gone.
                            if (e !is CancellationException) RelaxToastUtils.showShort("检查更新失败")
                        }
                    }
                }
            }
        })
        RelaxRxUtils.doubleClick(findViewById(R.id.rl_invite1), object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@CRMineActivity, "xhys")
                checkAgreement(this@CRMineActivity) {
                    // `showWeb` receives a page key and the title shown for it; the privacy,
                    // SDK-list and detail-list rows below use the same call with other keys.
                    RelaxWebHelper.showWeb(
                        this@CRMineActivity,
                        "user_agreement",
                        "用户协议"
                    )
                }
            }
        })
        RelaxRxUtils.doubleClick(findViewById(R.id.rl_gywm), object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@CRMineActivity, "gywm")
                checkAgreement(this@CRMineActivity) {
                    startActivity<CRAboutUsActivity>()
                }
            }
        })
        RelaxRxUtils.doubleClick(findViewById(R.id.rl_yjfk), object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@CRMineActivity, "yjfk")
                checkAgreement(this@CRMineActivity) {
                    startActivity<CRFeedbackActivity>()
                }
            }
        })
        RelaxRxUtils.doubleClick(findViewById(R.id.rl_ys), object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@CRMineActivity, "ysxy")
                checkAgreement(this@CRMineActivity) {
                    RelaxWebHelper.showWeb(
                        this@CRMineActivity,
                        "privacy_agreement",
                        "隐私政策"
                    )
                }
            }
        })
        // This row does not go through `checkAgreement`. Agreeing in the first dialog (mode 0)
        // opens the second one via `showUnRegistAccoutTwo`, and only that second step schedules
        // the exit.
        RelaxRxUtils.doubleClick(
            findViewById(R.id.rl_account_unregist),
            object : RelaxRxUtils.OnEvent {
                override fun onEventClick() {
                    if (YJUnRegistAccountDialog == null) {
                        YJUnRegistAccountDialog = CRUnRegistAccountDialog(
                            this@CRMineActivity,
                            0
                        )
                    }
                    // The listener is set again on every click, replacing the one from the
                    // previous click on the reused dialog.
                    YJUnRegistAccountDialog!!.setSurekListen(object :
                        CRUnRegistAccountDialog.OnClickListen {
                        override fun onClickAgree() {
                            showUnRegistAccoutTwo()
                        }
                    })
                    YJUnRegistAccountDialog!!.show()
                }
            })
        RelaxRxUtils.doubleClick(findViewById(R.id.rl_sdk), object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                checkAgreement(this@CRMineActivity) {
                    RelaxWebHelper.showWeb(
                        this@CRMineActivity,
                        "sdk_list_agreement",
                        "第三方SDK列表"
                    )
                }
            }
        })
        RelaxRxUtils.doubleClick(
            findViewById(R.id.rl_detailed),
            object : RelaxRxUtils.OnEvent {
                override fun onEventClick() {
                    checkAgreement(this@CRMineActivity) {
                        RelaxWebHelper.showWeb(
                            this@CRMineActivity,
                            "detailed_list_agreement",
                            "收集个人信息明示清单"
                        )
                    }
                }
            })
        RelaxRxUtils.doubleClick(
            findViewById(R.id.rl_delete_user),
            object : RelaxRxUtils.OnEvent {
                override fun onEventClick() {
                    checkAgreement(this@CRMineActivity) {
                        // The dialog is created once and reused; each confirmation shows a toast
                        // and schedules `exitAppTask` on `handler` after 3000 ms.
                        if (YJDeleteUserDialog == null) {
                            YJDeleteUserDialog = CRDeleteUserDialog(this@CRMineActivity)
                        }
                        YJDeleteUserDialog!!.setSureListen(object : CRDeleteUserDialog.OnClickListen {
                            override fun onClickSure() {
                                Toast.makeText(this@CRMineActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                                handler.postDelayed(exitAppTask, 3000)
                            }
                        })
                        YJDeleteUserDialog!!.show()
                    }

                }
            })
    }

    /**
     * Second step of account unregistration. Agreeing here shows the toast and posts `exitAppTask`
     * on `handler` with a 3000 ms delay, matching the "3s" in the message.
     */
    fun showUnRegistAccoutTwo() {
        if (YJUnRegistAccountDialogTwo == null) {
            YJUnRegistAccountDialogTwo = CRUnRegistAccountDialog(this@CRMineActivity, 1)
        }
        YJUnRegistAccountDialogTwo!!.setSurekListen(object : CRUnRegistAccountDialog.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(this@CRMineActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                handler.postDelayed(exitAppTask, 3000)
            }
        })
        YJUnRegistAccountDialogTwo!!.show()
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity;
     * `exitAppTask` is posted on this handler, not on `mHandler`.
     */
    private var handler =Handler()

    // Resets the agreement state and closes every open activity.
    private val exitAppTask = Runnable {
        // By the time this runnable runs it has already been dequeued, so clearing both queues
        // drops any other pending posts. For example, if the user confirms twice within 3 s, the
        // second queued exit never runs.
        handler.removeCallbacksAndMessages(null)
        mHandler.removeCallbacksAndMessages(null)
        CRACConfig.getInstance().setChecked(false)
        AgreementPrefs.setAgreementStatus(false)
        // This runs after both agreement flags are set to false, so the cleared state is in place
        // before the activities are popped.
        YIActivityUtil.getInstance().popAllActivity()
    }

    override fun initData() {
    }


    /**
     * Cancelling `updateCheckJob` here stops a pending update request from showing a dialog on a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler!!.removeCallbacksAndMessages(null)
        updateCheckJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
    }
}
