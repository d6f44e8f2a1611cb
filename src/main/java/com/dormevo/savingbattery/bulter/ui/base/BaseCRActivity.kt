/*
 * Base for the app's activities. onCreate applies a theme, sets the subclass layout, locks
 * portrait and adds the activity to YIActivityUtil. It then styles the status bar and calls
 * initView before initData. onDestroy passes the activity to YIActivityUtil's finishActivity. Each
 * activity can also show and hide one progress dialog that is created when first needed.
 */
package com.dormevo.savingbattery.bulter.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.CRProgressDialogFragment
import com.dormevo.savingbattery.bulter.util.YIActivityUtil
import com.gyf.immersionbar.ImmersionBar

abstract class BaseCRActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that views created afterwards use it.
        setTheme(com.dormevo.savingbattery.bulter.ui2.getTheme())
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
            // locking the orientation is optional
        }
        YIActivityUtil.getInstance().addActivity(this)
        initImmersionBar()
        setSmartSnackBar()
        initActivity(savedInstanceState)
    }

    protected open fun initActivity(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    open fun setSmartSnackBar() {

    }

    fun showProgressDialog(type: Int) {
        // The dialog is created once and reused. The isAdded check stops a second show while it is
        // already attached.
        if (!this::wsProgressDialogFragment.isInitialized) {
            wsProgressDialogFragment = CRProgressDialogFragment.newInstance()
        }
        if (!wsProgressDialogFragment.isAdded) {
            wsProgressDialogFragment.show(supportFragmentManager, type, false)
        }
    }

    fun dismissProgressDialog() {
        // Calling this before any show does nothing, because the lateinit field is still unset.
        if (this::wsProgressDialogFragment.isInitialized) {
            if (wsProgressDialogFragment.isVisible) {
                wsProgressDialogFragment.dismissAllowingStateLoss()
            }
        }
    }


    private lateinit var wsProgressDialogFragment: CRProgressDialogFragment

    open fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true)
            .statusBarColor(R.color.color000000)
            .init()
    }

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    abstract fun setLayoutId(): Int



    override fun onDestroy() {
        super.onDestroy()
        YIActivityUtil.getInstance().finishActivity(this)
    }

}
