/*
 * Shows a selection sheet anchored to the bottom of the screen, listing the given strings under an
 * optional title. Tapping a row reports its index to the listener set through
 * setOnSelectClickListener, then closes the dialog. The cancel view and a tap outside close it
 * without a report. The listener is read at click time, so it can be set after show(); while it is
 * null, a tap only dismisses.
 */
package com.dormevo.savingbattery.bulter.ui.health

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.savingbattery.bulter.R

class BLUnitDialog(private val activity: Activity, private val data: MutableList<String>, private val title: String? = "") :
    Dialog(activity, R.style.UpdateDialog), View.OnClickListener {
    private var mOnSelectClickListener: OnSelectClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cal_unit)

        setCanceledOnTouchOutside(true) // 外部点击取消
        setCancelable(true)
        val lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        initView()
    }


    private fun initView() {
        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        // A null title leaves the header text empty.
        findViewById<TextView>(R.id.tv_select_unit).text = title
        findViewById<RecyclerView>(R.id.rcv_cly).layoutManager = LinearLayoutManager(activity)
        val mAdapter = BLClyAdapter()
        findViewById<RecyclerView>(R.id.rcv_cly).adapter = mAdapter
        mAdapter.setNewInstance(data)
        // The position passed on is the row's index in data, so the third string gives 2.
        mAdapter.setOnItemClickListener { _, _, position ->
            mOnSelectClickListener?.onSelect(position)
            dismiss()
        }
    }

    override fun onClick(v: View) {
        dismiss()
    }

    fun setOnSelectClickListener(listener: OnSelectClickListener?) {
        mOnSelectClickListener = listener
    }

    interface OnSelectClickListener {
        fun onSelect(position: Int)
    }
}
