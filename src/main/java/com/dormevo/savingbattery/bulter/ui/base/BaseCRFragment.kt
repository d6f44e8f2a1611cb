/*
 * Base for the app's fragments. It inflates the subclass layout and runs initView then initData
 * only on the first resume while the fragment is not hidden. Destroying the view clears that flag,
 * so a recreated view is set up again. The progress dialog helpers work like the activity base but
 * show through the host activity's fragment manager.
 */
package com.dormevo.savingbattery.bulter.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dormevo.savingbattery.bulter.ui.CRProgressDialogFragment

abstract class BaseCRFragment : Fragment() {

    private var isLoded = false

    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment skips setup until a later resume finds it shown. Setting the flag
        // after the hooks stops later resumes from repeating them.
        if (!isLoded && !isHidden) {
            onFragmentFirstVisible()
            isLoded = true
        }
    }

    protected open fun onFragmentFirstVisible() {
        initView()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoded = false
    }

    abstract fun setLayoutResId(): Int

    fun showProgressDialog(type: Int) {
        if (!this::wsProgressDialogFragment.isInitialized) {
            wsProgressDialogFragment = CRProgressDialogFragment.newInstance()
        }
        if (!wsProgressDialogFragment.isAdded) {
            // If the fragment has no host activity, the dialog is not shown.
            activity?.let {
                wsProgressDialogFragment.show(
                    it.supportFragmentManager,
                    type,
                    false
                )
            }
        }
    }

    fun dismissProgressDialog() {
        if (this::wsProgressDialogFragment.isInitialized) {
            if (wsProgressDialogFragment.isVisible) {
                wsProgressDialogFragment.dismissAllowingStateLoss()
            }
        }
    }


    private lateinit var wsProgressDialogFragment: CRProgressDialogFragment

}
