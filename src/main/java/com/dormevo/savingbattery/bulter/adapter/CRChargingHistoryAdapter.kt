/*
 * Binds each cell of the charging-history calendar grid. A cell is either a blank placeholder or a
 * day number, and the number is styled by whether RelaxChargingHistoryUtils.isCharging reports
 * that day.
 */
package com.dormevo.savingbattery.bulter.adapter

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.util.RelaxChargingHistoryUtils

/**
 * Calendar cells of the current month: -1 is a blank cell before day 1, a day with a recorded healthy
 * charge is drawn white on green.
 */
class CRChargingHistoryAdapter :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.zh_item_charging_history) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        if (item == -1) {
            holder.setText(R.id.tv_day, "")
            // Clears any green a recycled holder may still carry from a charged day.
            holder.setBackgroundColor(R.id.tv_day, Color.TRANSPARENT)
            return
        }
        val context = holder.itemView.context
        holder.setText(R.id.tv_day, item.toString())
        if (RelaxChargingHistoryUtils.isCharging(item)) {
            holder.setTextColor(R.id.tv_day, ContextCompat.getColor(context, R.color.color_FFFFFF))
            holder.setBackgroundColor(R.id.tv_day, Color.parseColor("#47CA9A"))
        } else {
            // Both branches set the text color and the background, because RecyclerView reuses
            // holders and a cell last drawn as a charged day must be reset.
            holder.setTextColor(R.id.tv_day, ContextCompat.getColor(context, R.color.color000000))
            holder.setBackgroundColor(R.id.tv_day, Color.TRANSPARENT)
        }
    }
}
