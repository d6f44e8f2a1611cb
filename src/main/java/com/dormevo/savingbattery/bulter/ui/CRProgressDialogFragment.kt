package com.dormevo.savingbattery.bulter.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dormevo.savingbattery.bulter.R

/**
 * Loading dialog shared by the base screens.
 */
class CRProgressDialogFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.zh_dialog_progress, container, false)
    }

    // type is the caller's kind of loading; every kind shows the same spinner.
    fun show(fm: FragmentManager, type: Int, cancelable: Boolean) {
        // Set before show so back and outside taps follow it from the first frame.
        isCancelable = cancelable
        show(fm, TAG)
    }

    companion object {
        private const val TAG = "CRProgressDialogFragment"

        /**
         * Each call gives a new fragment; the caller keeps it in order to dismiss it later.
         */
        fun newInstance(): CRProgressDialogFragment = CRProgressDialogFragment()
    }
}
