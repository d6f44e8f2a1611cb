/*
 * Shows the phone temperature from CRACConfig as a whole number, on a circular progress view and
 * in a tip line. It reads the temperature again whenever the fragment is shown after being hidden.
 * Tapping tv_to_cooling, through RelaxRxUtils.doubleClick, opens CRPhoneCoolingActivity for a
 * result with request code 300. Returning from that screen calls loadGGN for any result, and calls
 * refreshUi only when the result code is 301. showData uses requireView, so it may only run once
 * the view exists.
 */
package com.dormevo.savingbattery.bulter.ui.phonecool

import android.content.Intent
import android.widget.TextView
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.config.CRACConfig
import com.dormevo.savingbattery.bulter.ui.base.BaseCRFragment
import com.dormevo.savingbattery.bulter.ui2.withActivity
import com.dormevo.savingbattery.bulter.util.RelaxRxUtils
import com.dormevo.savingbattery.bulter.view.CircleProgressView

class CRPhoneCoolingFragment : BaseCRFragment() {

    override fun setLayoutResId(): Int {
        return R.layout.zh_fragment_phone_cooling
    }

    override fun initView() {
        showData()
        val tv_to_cooling= requireView().findViewById<TextView>(R.id.tv_to_cooling)
        RelaxRxUtils.doubleClick(tv_to_cooling, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().withActivity {
                    startActivityForResult(Intent(requireActivity(), CRPhoneCoolingActivity::class.java), 300)
                }
            }
        })
        refreshUi()
    }

    override fun initData() {
        loadGGN()
    }



    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            showData()
        }
    }

    private fun showData() {
        requireView().findViewById<TextView>(R.id.tv_temp_one)
            .text = CRACConfig.getInstance().getTemperature().toInt().toString()
        requireView().findViewById<CircleProgressView>(R.id.circle_progress)
            .setProgress(CRACConfig.getInstance().getTemperature().toFloat() * 2, true)
        requireView().findViewById<TextView>(R.id.tv_tem_tip)
            .text =
            "当前手机温度" + CRACConfig.getInstance().getTemperature().toInt() + "°，降温可缓解手机发热"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 300) {
            loadGGN()
        }
        if (requestCode == 300 && resultCode == 301) {
            refreshUi()
        }
    }


    private fun refreshUi() {
    }

    fun  loadGGN() {
    }

}
