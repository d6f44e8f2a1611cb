/*
 * Binds each SpecialItem to a row. The checkbox and name show its state, and the amount field
 * writes any parsed whole number back into item.account, so the adapter's data list holds the
 * user's edits.
 */
package com.dormevo.savingbattery.bulter.ui.tax

import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.TextView
import com.dormevo.savingbattery.bulter.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class QMSpecialItemAdapter() :
    BaseQuickAdapter<SpecialItem, BaseViewHolder>(R.layout.item_tax_special) {
    override fun convert(holder: BaseViewHolder, item: SpecialItem) {
        // Keeps holders out of recycling, so a row bound here is not handed to another item while
        // this item's TextWatcher is attached.
        holder.setIsRecyclable(false)
        holder.getView<CheckBox>(R.id.cb_selected).isChecked = item.isCheck
        holder.setText(R.id.tv_name, item.name)
        holder.getView<TextView>(R.id.et_account).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Empty, non-numeric or too-large input leaves account unchanged.
            override fun afterTextChanged(editable: Editable?) {
                val amount = editable.toString().trim().toIntOrNull()
                if (amount != null) {
                    if (item.account != amount) {
                        item.account = amount
                    }
                }
            }

        })
        // Setting the text fires the watcher added above. For an account of 300 it parses '300'
        // back to 300, which equals the stored value, so nothing is written.
        holder.setText(R.id.et_account, item.account.toString())
        if (item.isCheck) {
            holder.setBackgroundResource(R.id.et_account, R.drawable.shape_c0c3d8_1)
        } else {
            holder.setBackgroundResource(R.id.et_account, 0)
        }
        // Only the row at adapter position 5, the sixth row, hides its divider line.
        if (holder.adapterPosition == 5) {
            holder.setGone(R.id.view_line, true)
        } else {
            holder.setVisible(R.id.view_line, true)
        }
    }
}
