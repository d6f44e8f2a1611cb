/*
 * Binds each string in the list to the tv_name text of an item_cly row, one row per string, and
 * keeps no other state.
 */
package com.dormevo.savingbattery.bulter.ui.health

import com.dormevo.savingbattery.bulter.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BLClyAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_cly) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_name, item)
    }
}
