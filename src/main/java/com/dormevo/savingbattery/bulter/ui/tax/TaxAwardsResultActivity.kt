/*
 * Reads a pre-tax amount and a monthly salary from string extras, computes a tax, and shows the
 * amount after tax, the tax and the pre-tax amount, each rounded to two places. initData first
 * derives a monthly average from the pre-tax amount. taxAwards uses that average only to pick a
 * rate and a constant to subtract, and then applies both to the whole pre-tax amount.
 */
package com.dormevo.savingbattery.bulter.ui.tax

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil

import java.math.BigDecimal

class TaxAwardsResultActivity : BaseCRActivity() {
    private var preTaxIncome: BigDecimal? = null
    private var monthSalary: String? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_tax_awards_result
    }

    override fun initView(savedInstanceState: Bundle?) {


        val rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        RelaxStatusBarUtil.setPddingSmart(this, rl_top)
        RelaxStatusBarUtil.darkMode(this,true)
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = "个人所得税计算结果"
        val iv_back = findViewById<ImageView>(R.id.iv_back)
        iv_back.setOnClickListener { finish() }

    }

    override fun initData() {
        preTaxIncome = BigDecimal(intent.getStringExtra("preTaxIncome")!!)
        monthSalary = intent.getStringExtra("monthSalary")
        if (preTaxIncome != null){
            var incomeTax: BigDecimal ?= null
            if (monthSalary!!.toDouble() > 3500){
                // For example, salary 5000 and pre-tax 24000 give an average of 2000.00.
                val monthlyAverage = preTaxIncome!!.divide(BigDecimal("12"),2, BigDecimal.ROUND_HALF_UP)
                incomeTax = taxAwards(monthlyAverage)
            }else{
                // When salary is 3500 or less, the shortfall is subtracted before averaging:
                // salary 3000 and pre-tax 6000 give (6000 - 500) / 12 = 458.33, which falls in the
                // first branch, for a tax of 180.
                val special = 3500 - monthSalary!!.toDouble()
                val monthlyAverage = preTaxIncome!!.subtract(BigDecimal(special)).divide(BigDecimal("12"),2, BigDecimal.ROUND_HALF_UP)
                incomeTax = taxAwards(monthlyAverage)
            }
            findViewById<TextView>(R.id.tv_hand_salary).text =
                preTaxIncome!!.subtract(incomeTax).setScale(2,BigDecimal.ROUND_HALF_UP).toString()
            findViewById<TextView>(R.id.tv_incomeTax).text = incomeTax.setScale(2,BigDecimal.ROUND_HALF_UP).toString()
            findViewById<TextView>(R.id.tv_preTaxIncome).text = preTaxIncome!!.setScale(2,BigDecimal.ROUND_HALF_UP).toString()
        }

    }

    /**
     * Branches are tested top down, so an average of exactly 1500 or 4500 takes the earlier, lower
     * branch. With pre-tax 24000 and an average of 2000.00, the second branch gives 2400 - 105 =
     * 2295, leaving 21705.00 shown after tax.
     */
    private fun taxAwards(incomeMonth: BigDecimal): BigDecimal {
        return if (incomeMonth.toDouble()  <= 1500) {
            preTaxIncome!!.multiply(BigDecimal("0.03"))

        } else if (incomeMonth.toDouble() >= 1500 && incomeMonth.toDouble() <= 4500) {
            preTaxIncome!!.multiply(BigDecimal("0.1")).subtract(BigDecimal("105"))

        } else if (incomeMonth.toDouble() >= 4500 && incomeMonth.toDouble() <= 9000) {
            preTaxIncome!!.multiply(BigDecimal("0.2")).subtract(BigDecimal("555"))

        } else if (incomeMonth.toDouble() >= 9000 && incomeMonth.toDouble() <= 35000) {
            preTaxIncome!!.multiply(BigDecimal("0.25")).subtract(BigDecimal("1005"))

        } else if (incomeMonth.toDouble() > 35000 && incomeMonth.toDouble() <= 55000) {
            preTaxIncome!!.multiply(BigDecimal("0.3")).subtract(BigDecimal("2755"))

        } else if (incomeMonth.toDouble() > 55000 && incomeMonth.toDouble() <= 80000) {
            preTaxIncome!!.multiply(BigDecimal("0.35")).subtract(BigDecimal("5505"))

        } else if (incomeMonth.toDouble() > 80000) {
            preTaxIncome!!.multiply(BigDecimal("0.45")).subtract(BigDecimal("13505"))

        } else{
            BigDecimal.ZERO
        }
    }
}
