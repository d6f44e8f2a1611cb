/*
 * Shows a monthly salary breakdown built from a TaxBean. actionStart passes the TaxBean as an
 * Intent extra, and initData reads it into the companion field taxBean, which every later step
 * reads. From percentage rates and the bases returned by CalTaxTools, the screen works out the
 * personal and employer social insurance and provident fund amounts. It then derives the taxable
 * income, the monthly tax through the annual brackets in annualTax, and the take-home pay.
 * Contributions are computed as Double and the tax chain as BigDecimal, and each result is written
 * to its own TextView.
 */
package com.dormevo.savingbattery.bulter.ui.tax

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRActivity
import com.dormevo.savingbattery.bulter.util.RelaxStatusBarUtil
import java.math.BigDecimal

/**
 * Result screen whose layout comes from setLayoutId; initView prepares the chrome and initData
 * fills every figure.
 */
class TaxSalaryResultActivity : BaseCRActivity() {


    /**
     * Only sets up the top bar, the title and the back button, which finishes the screen; it
     * touches no salary data.
     */
    override fun initView(savedInstanceState: Bundle?) {
        with(RelaxStatusBarUtil) {
            // Pads the top bar by the status bar height so the title does not sit under it; dark
            // mode keeps the status bar icons readable on a light bar.
            setPddingSmart(this@TaxSalaryResultActivity, findViewById<RelativeLayout>(R.id.rl_top))
            darkMode(this@TaxSalaryResultActivity, true)
        }

        findViewById<TextView>(R.id.tv_title).text = "工资计算结果"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }


    /**
     * Order matters: each rate is parsed first, the personal totals feed the tax, the tax feeds
     * the personal amount and the take-home pay, and the employer figures and per-item lines come
     * last.
     */
    override fun initData() {
        // The extra under key "taxBean" is required; a missing extra makes this non-null cast
        // throw before anything is shown.
        taxBean = intent.getSerializableExtra("taxBean") as TaxBean
        // Parsed with BigDecimal(String) and no empty check, unlike preTaxValue below, so
        // preTaxIncome must be a numeric string; for example "8000.555" becomes 8000.56 with
        // HALF_UP.
        val pre_tax_income = BigDecimal(taxBean!!.preTaxIncome).setScale(2, BigDecimal.ROUND_HALF_UP)
        val personalPension = if (taxBean?.personalPension.isNullOrEmpty())
            0.0
        else
            taxBean?.personalPension!!.toDouble()
        val personalTreatment = if (taxBean?.personalTreatment.isNullOrEmpty())
            0.0
        else
            taxBean?.personalTreatment!!.toDouble()
        val personalUnemployment = if (taxBean?.personalUnemployment.isNullOrEmpty())
            0.0
        else
            taxBean?.personalUnemployment!!.toDouble()
        val personalInjury = if (taxBean?.personalInjury.isNullOrEmpty())
            0.0
        else
            taxBean?.personalInjury!!.toDouble()
        val personalFertility = if (taxBean?.personalFertility.isNullOrEmpty())
            0.0
        else
            taxBean?.personalFertility!!.toDouble()
        // The Double copy of the income is what CalTaxTools receives to pick the bases, while
        // pre_tax_income is used in the BigDecimal subtraction.
        val preTaxValue = if (taxBean?.preTaxIncome.isNullOrEmpty())
            0.0
        else
            taxBean?.preTaxIncome!!.toDouble()
        val personalProvidentFund = if (taxBean?.personalProvidentFund.isNullOrEmpty())
            0.0
        else
            taxBean?.personalProvidentFund!!.toDouble()

        findViewById<TextView>(R.id.tv_preTaxIncome).text = pre_tax_income.toString()

        // Rates are percentages applied to the city's social security base
        var total_personalSocialSecurity =
                (personalPension + personalTreatment +
                    personalUnemployment + personalInjury +
                    personalFertility) * 0.01 *
                        CalTaxTools.getFiveInsurance(preTaxValue, taxBean!!.city)
        findViewById<TextView>(R.id.tv_total_personal_social_security).text =
            String.format("%.2f",total_personalSocialSecurity)

        // For example, a 12 percent rate on a provident fund base of 10000 gives 12 * 0.01 * 10000
        // = 1200.
        val total_personalProvidentFund =
            personalProvidentFund * 0.01 * CalTaxTools.getProvidentFund(preTaxValue, taxBean!!.city)
        findViewById<TextView>(R.id.tv_total_personal_provident_fund).text =
            String.format("%.2f",total_personalProvidentFund)

        // Taxable amount: income minus social security, provident fund, special deductions and the 5000 allowance
        val personSecurityBigDecimal = BigDecimal(total_personalSocialSecurity)
        // BigDecimal(Double) keeps the full binary value of the double, so the subtraction uses
        // unrounded amounts even though the screen shows them to two places.
        val providendFundBigDecimal = BigDecimal(total_personalProvidentFund)
        // specialItem goes straight into BigDecimal(String) with no empty default, so it must hold
        // a number.
        val otherItemDeductionsBigDecimal = BigDecimal(taxBean!!.specialItem)
        val thresholdBigDecimal = BigDecimal("5000")
        // Example: 20000 - 1050 - 1200 - 1000 - 5000 = 11750 taxable, which gives 11750 * 10% -
        // 210 = 965 tax.
        val taxSalary = pre_tax_income
            .subtract(personSecurityBigDecimal)
            .subtract(providendFundBigDecimal)
            .subtract(otherItemDeductionsBigDecimal)
            .subtract(thresholdBigDecimal)

        // A taxable amount of zero or below owes no tax, so annualTax is never called with a
        // non-positive value.
        val incomeTax: BigDecimal = if (taxSalary.toDouble() <= 0) {
            BigDecimal.ZERO
        } else {
            // The brackets are annual: they take twelve months of the amount, and the tax is
            // divided back to one month.
            annualTax(taxSalary.multiply(BigDecimal(12))).divide(BigDecimal(12))
        }

        findViewById<TextView>(R.id.tv_incomeTax).text =
            incomeTax.setScale(2, BigDecimal.ROUND_HALF_UP).toString()

        // Everything withheld from the employee: social security, provident fund and income tax;
        // with the numbers above, 1050 + 1200 + 965 = 3215.
        var personal_amount = personSecurityBigDecimal.add(providendFundBigDecimal).add(incomeTax)

        findViewById<TextView>(R.id.tv_personal_amount).text =
            personal_amount.setScale(2, BigDecimal.ROUND_HALF_UP).toString()

        // Take-home pay is the pre-tax income minus the withheld total, for example 20000 - 3215 =
        // 16785.
        var hand_salary = pre_tax_income.subtract(personal_amount)
        findViewById<TextView>(R.id.tv_hand_salary).text =
            hand_salary.setScale(2, BigDecimal.ROUND_HALF_UP).toString()

        // Employer rates use the same null-or-empty-to-zero rule as the personal ones.
        val unitPension = if (taxBean?.unitPension.isNullOrEmpty())
            0.0
        else
            taxBean?.unitPension!!.toDouble()
        val unitTreatment = if (taxBean?.unitTreatment.isNullOrEmpty())
            0.0
        else
            taxBean?.unitTreatment!!.toDouble()
        val unitUnemployment = if (taxBean?.unitUnemployment.isNullOrEmpty())
            0.0
        else
            taxBean?.unitUnemployment!!.toDouble()
        val unitInjury = if (taxBean?.unitInjury.isNullOrEmpty())
            0.0
        else
            taxBean?.unitInjury!!.toDouble()
        val unitFertility = if (taxBean?.unitFertility.isNullOrEmpty())
            0.0
        else
            taxBean?.unitFertility!!.toDouble()
        val unitProvidentFund = if (taxBean?.unitProvidentFund.isNullOrEmpty())
            0.0
        else
            taxBean?.unitProvidentFund!!.toDouble()

        // Employer amounts apply their own rates to the same city bases as the personal amounts.
        val unit_total_social_security =
            (unitPension + unitTreatment + unitUnemployment
                    + unitInjury + unitFertility) * 0.01*
                        CalTaxTools.getFiveInsurance(preTaxValue, taxBean!!.city)

        val unit_total_provient_fund =
            unitProvidentFund * 0.01 * CalTaxTools.getProvidentFund(preTaxValue, taxBean!!.city)

        // The employer total is only displayed; it takes no part in the tax or the take-home pay.
        val unit_total_amount = unit_total_social_security + unit_total_provient_fund
        findViewById<TextView>(R.id.tv_unit_amount).text =
            String.format("%.2f",unit_total_amount)

        // Each per-item line recomputes rate * 0.01 * base on its own, so the items add up to the
        // totals above, apart from two-place rounding in the display.
        findViewById<TextView>(R.id.tv_personal_pension).text = String.format(
            "%.2f", personalPension * 0.01 * CalTaxTools.getFiveInsurance(preTaxValue, taxBean!!.city)
        )

        findViewById<TextView>(R.id.tv_unit_pension).text = String.format(
            "%.2f", unitPension * 0.01 * CalTaxTools.getFiveInsurance(preTaxValue, taxBean!!.city)
        )

        findViewById<TextView>(R.id.tv_personal_treatment).text = String.format(
            "%.2f", personalTreatment * 0.01 * CalTaxTools.getFiveInsurance(preTaxValue, taxBean!!.city)
        )

        findViewById<TextView>(R.id.tv_unit_treatment).text = String.format(
            "%.2f", unitTreatment * 0.01 * CalTaxTools.getFiveInsurance(preTaxValue, taxBean!!.city)
        )

        findViewById<TextView>(R.id.tv_personal_unemployment).text = String.format(
            "%.2f", personalUnemployment * 0.01 * CalTaxTools.getFiveInsurance(
                preTaxValue,
                taxBean!!.city
            )
        )

        findViewById<TextView>(R.id.tv_unit_unemployment).text = String.format(
            "%.2f", unitUnemployment * 0.01 * CalTaxTools.getFiveInsurance(preTaxValue, taxBean!!.city)
        )

        findViewById<TextView>(R.id.tv_personal_injury).text = String.format(
            "%.2f", personalInjury * 0.01 * CalTaxTools.getFiveInsurance(preTaxValue, taxBean!!.city)
        )

        findViewById<TextView>(R.id.tv_unit_injury).text = String.format(
            "%.2f", unitInjury * 0.01 * CalTaxTools.getFiveInsurance(preTaxValue, taxBean!!.city)
        )

        findViewById<TextView>(R.id.tv_personal_fertility).text = String.format(
            "%.2f", personalFertility * 0.01 * CalTaxTools.getFiveInsurance(preTaxValue, taxBean!!.city)
        )

        findViewById<TextView>(R.id.tv_unit_fertility).text = String.format(
            "%.2f", unitFertility * 0.01 * CalTaxTools.getFiveInsurance(preTaxValue, taxBean!!.city)
        )

        // The provident fund lines use the provident fund base, not the social insurance base.
        findViewById<TextView>(R.id.tv_personal_provident_fund).text =
            String.format("%.2f",personalProvidentFund * 0.01 * CalTaxTools.getProvidentFund(preTaxValue, taxBean!!.city))

        findViewById<TextView>(R.id.tv_unit_provident_fund).text =
            String.format("%.2f",unitProvidentFund * 0.01 * CalTaxTools.getProvidentFund(preTaxValue, taxBean!!.city))
    }

    /* Progressive tax: taxable amount * bracket rate - quick deduction */
    private fun annualTax(taxSalary: BigDecimal): BigDecimal {
        // Brackets are the annual cumulative ones, so taxSalary is a yearly amount.
        // Example: 50000 * 0.1 - 2520 = 2480, which equals 36000 * 3% plus 14000 * 10%.
        if (taxSalary.toDouble() <= 36000) {
            // The 36000 boundary falls in the 3 percent bracket, giving 1080; at 36001 the next
            // branch gives 3600.1 - 2520 = 1080.1, so the quick deductions keep the tax continuous
            // across brackets.
            return taxSalary.multiply(BigDecimal("0.03"))
        } else if (taxSalary.toDouble() > 36000 && taxSalary.toDouble() <= 144000) {
            return taxSalary.multiply(BigDecimal("0.1")).subtract(BigDecimal("2520"))
        } else if (taxSalary.toDouble() > 144000 && taxSalary.toDouble() <= 300000) {
            // For example, 200000 * 0.2 - 16920 = 23080.
            return taxSalary.multiply(BigDecimal("0.2")).subtract(BigDecimal("16920"))
        } else if (taxSalary.toDouble() > 300000 && taxSalary.toDouble() <= 420000) {
            return taxSalary.multiply(BigDecimal("0.25")).subtract(BigDecimal("31920"))
        } else if (taxSalary.toDouble() > 420000 && taxSalary.toDouble() <= 660000) {
            return taxSalary.multiply(BigDecimal("0.3")).subtract(BigDecimal("52920"))
        } else if (taxSalary.toDouble() > 660000 && taxSalary.toDouble() <= 960000) {
            return taxSalary.multiply(BigDecimal("0.35")).subtract(BigDecimal("85920"))
        } else if (taxSalary.toDouble() > 960000) {
            // For example, 1000000 * 0.45 - 181920 = 268080.
            return taxSalary.multiply(BigDecimal("0.45")).subtract(BigDecimal("181920"))
        }
        return BigDecimal.ZERO
    }


    /**
     * Because taxBean sits in the companion, it is a single value shared by every instance of this
     * screen and is overwritten by each initData call.
     */
    companion object{
        /**
         * The input, read from the Intent in initData, so the screen has it again after process
         * death.
         */
        private var taxBean : TaxBean? = null
        /**
         * Puts the TaxBean under key "taxBean", the same key initData reads, and starts this
         * screen from the given activity.
         */
        fun actionStart(activity: Activity, taxBean: TaxBean) {
            activity.startActivity(Intent(activity, TaxSalaryResultActivity::class.java).putExtra("taxBean", taxBean))
        }
    }

    /**
     * Supplies the layout whose ids initView and initData look up; each findViewById call needs
     * these ids to exist in it.
     */
    override fun setLayoutId(): Int {
        return R.layout.activity_tax_salary_result
    }
}
