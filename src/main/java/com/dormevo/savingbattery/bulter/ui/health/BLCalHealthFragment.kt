/*
 * Computes body-fat percentage, basal metabolic rate and daily calorie needs from height, weight,
 * age and waist text fields plus two list choices: exercise level and sex. Tapping either selector
 * row opens a BLUnitDialog whose pick is written to a label and stored as an index in mSexPosition
 * or mDJPosition. The calculate button validates every input, runs a pre-check on the body-fat
 * formula, hides the keyboard and then calls toShowData to fill the result panel. Reset clears the
 * fields, hides the panel and puts both indices back to -1. The fields are read again from the
 * view on every use, so the numbers shown always match what is typed.
 */
package com.dormevo.savingbattery.bulter.ui.health

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.dormevo.savingbattery.bulter.R
import com.dormevo.savingbattery.bulter.ui.base.BaseCRFragment
import com.dormevo.savingbattery.bulter.util.CheckNum
import com.dormevo.savingbattery.bulter.util.RelaxRxUtils

import java.math.BigDecimal

class BLCalHealthFragment : BaseCRFragment() {


    /**
     * Index into the two-item sex list, where 0 is male and 1 is female; -1 means nothing has been
     * chosen yet, and the calculate handler refuses to go on while it is -1.
     */
    var mSexPosition = -1
    /**
     * Index into the five exercise levels, running from sedentary to very intense, and it picks
     * the calorie multiplier in toShowData; -1 means no level has been chosen.
     */
    var mDJPosition = -1

    /**
     * Wires the two selector rows, the calculate button and the reset label; nothing is computed
     * until the button is tapped.
     */
    override fun initView() {




        val mRlDj = requireView().findViewById<LinearLayout>(R.id.rl_select_dj)
        RelaxRxUtils.doubleClick(mRlDj, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                // The order of these labels matters: each position lines up with a multiplier
                // branch in toShowData, so 0 goes with 1.2 and 4 goes with 1.9.
                val data =
                    arrayListOf<String>("无运动习惯者/久坐族", "轻度运动者/每周1至3天运动", "中度运动者/每周3至5天运动", "激烈运动者/每周6至7天运动", "超激烈运动者/体力活工作/每天训练2次")
                val djDialog: BLUnitDialog = BLUnitDialog(requireActivity(), data, "运动量等级")
                djDialog.setOnSelectClickListener(object : BLUnitDialog.OnSelectClickListener {
                    // Shows the chosen label and keeps its index; the index is what the
                    // calculation reads, not the label text.
                    override fun onSelect(position: Int) {
                        requireView().findViewById<TextView>(R.id.tv_select_dj).text = data[position]
                        mDJPosition = position
                    }
                })
                djDialog.show()
            }

        })


        val mRlSex = requireView().findViewById<RelativeLayout>(R.id.rl_select_sex)
        RelaxRxUtils.doubleClick(mRlSex, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                // Position 0 takes the male constants and position 1 the female constants in both
                // the pre-check and toShowData.
                val data = arrayListOf<String>("男", "女")
                val sexDialog: BLUnitDialog = BLUnitDialog(requireActivity(), data, "性别")
                sexDialog.setOnSelectClickListener(object : BLUnitDialog.OnSelectClickListener {
                    override fun onSelect(position: Int) {
                        requireView().findViewById<TextView>(R.id.tv_select_sex).text = data[position]
                        mSexPosition = position
                    }
                })

                sexDialog.show()

            }

        })



        val mBtJs = requireView().findViewById<TextView>(R.id.bt_js)
        RelaxRxUtils.doubleClick(mBtJs, object : RelaxRxUtils.OnEvent {
            override fun onEventClick() {
                if (requireView().findViewById<EditText>(R.id.et_height).text.toString().isEmpty()
                    ||
                    requireView().findViewById<EditText>(R.id.et_weight).text.toString().isEmpty()
                    ||
                    requireView().findViewById<EditText>(R.id.et_old).text.toString().isEmpty()
                    ||
                    requireView().findViewById<EditText>(R.id.et_yw).text.toString().isEmpty()
                ) {
                    Toast.makeText(requireActivity(), "条件不足！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (!CheckNum.isNumber(requireView().findViewById<EditText>(R.id.et_height).text.toString())
                    ||
                    !CheckNum.isNumber(requireView().findViewById<EditText>(R.id.et_weight).text.toString())
                    ||
                    !CheckNum.isNumber(requireView().findViewById<EditText>(R.id.et_old).text.toString())
                    ||
                    !CheckNum.isNumber(requireView().findViewById<EditText>(R.id.et_yw).text.toString())
                ) {
                    Toast.makeText(requireActivity(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }

                // Accepts heights from 50 to 300 inclusive.
                if (requireView().findViewById<EditText>(R.id.et_height).text.toString()
                        .toDouble() < 50
                    ||
                    requireView().findViewById<EditText>(R.id.et_height).text.toString()
                        .toDouble() > 300
                ) {
                    Toast.makeText(requireActivity(), "请输入正常的身高！", Toast.LENGTH_SHORT).show()
                    return
                }

                // Weight must be above 0. That also keeps the later BigDecimal division by weight
                // from dividing by zero.
                if (requireView().findViewById<EditText>(R.id.et_weight).text.toString()
                        .toDouble() <= 0
                    ||
                    requireView().findViewById<EditText>(R.id.et_weight).text.toString()
                        .toDouble() > 300
                ) {
                    Toast.makeText(requireActivity(), "请输入正常的体重！", Toast.LENGTH_SHORT).show()
                    return
                }


                // Accepts an age from 0 to 150; fractional values pass because the text is parsed
                // as a double.
                if (requireView().findViewById<EditText>(R.id.et_old).text.toString()
                        .toDouble() < 0
                    ||
                    requireView().findViewById<EditText>(R.id.et_old).text.toString()
                        .toDouble() > 150
                ) {
                    Toast.makeText(requireActivity(), "请输入正常的年龄！", Toast.LENGTH_SHORT).show()
                    return
                }


                // Accepts a waist above 0 and up to 100.
                if (requireView().findViewById<EditText>(R.id.et_yw).text.toString()
                        .toDouble() <= 0
                    ||
                    requireView().findViewById<EditText>(R.id.et_yw).text.toString()
                        .toDouble() > 100
                ) {
                    Toast.makeText(requireActivity(), "请输入正常的腰围！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (mDJPosition == -1) {
                    Toast.makeText(requireActivity(), "请选择运动等级！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (mSexPosition == -1) {
                    Toast.makeText(requireActivity(), "请选择性别！", Toast.LENGTH_SHORT).show()
                    return
                }

                // The keyboard is hidden only after every check passes, so it stays open while the
                // user corrects a rejected input.
                toHideSoft()

                // Fat mass is estimated as waist × 0.74 − (weight × 0.082 + constant). A negative
                // result means the inputs cannot give a valid percentage, so an error dialog is
                // shown and no results appear. For example, a male with waist 50 and weight 70
                // gets 37 − 50.48 = −13.48 and is rejected.
                when (mSexPosition) {
                    0 -> {
                        val ber =
                            (requireView().findViewById<EditText>(R.id.et_yw).text.toString()
                                .toDouble() * 0.74) - ((0.082 * requireView().findViewById<EditText>(
                                R.id.et_weight
                            ).text.toString().toDouble() + 44.74))

                        if (ber < 0) {
                            DataErrorDialogBL(requireActivity()).show()
                            return
                        }
                    }

                    1 -> {
                        val ber =
                            (requireView().findViewById<EditText>(R.id.et_yw).text.toString()
                                .toDouble() * 0.74) - ((0.082 * requireView().findViewById<EditText>(
                                R.id.et_weight
                            ).text.toString().toDouble() + 34.89))

                        if (ber < 0) {
                            DataErrorDialogBL(requireActivity()).show()
                            return
                        }
                    }
                }

                // Runs only when the fat-mass estimate is zero or more, so the percentage
                // displayed is never negative.
                toShowData()

            }

        })


        // Uses a plain click listener rather than RelaxRxUtils.doubleClick.
        val mTvReset = requireView().findViewById<TextView>(R.id.tv_reset)

        mTvReset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<ConstraintLayout>(R.id.ll_result).visibility = View.GONE

                requireView().findViewById<EditText>(R.id.et_height).setText("")
                requireView().findViewById<EditText>(R.id.et_weight).setText("")
                requireView().findViewById<EditText>(R.id.et_old).setText("")
                requireView().findViewById<EditText>(R.id.et_yw).setText("")
                requireView().findViewById<TextView>(R.id.tv_select_dj).text = ""
                requireView().findViewById<TextView>(R.id.tv_select_sex).text = ""
                // Setting both indices back to -1 makes the next calculation ask for both choices
                // again, matching the cleared labels.
                mDJPosition = -1
                mSexPosition = -1
            }
        })
    }

    /**
     * Reads the fields again and fills the three result labels. It assumes the click handler has
     * already validated them and set both indices to 0 or 1; any other sex index would leave the
     * body-fat text empty and BMR at 0.
     */
    private fun toShowData() {

        requireView().findViewById<ConstraintLayout>(R.id.ll_result).visibility = View.VISIBLE

        var mBMR = 0.00
        var mkll = 0.00

        var ber = ""

        when (mSexPosition) {
            0 -> {
                val s =
                    (requireView().findViewById<EditText>(R.id.et_yw).text.toString().toDouble() * 0.74) - (44.74 + (requireView().findViewById<EditText>(
                        R.id.et_weight
                    ).text.toString().toDouble() * 0.082))
                // The fraction is rounded half-up to two decimals before it is multiplied by 100,
                // so the percentage moves in whole steps. For a male with waist 80 and weight 70:
                // 59.2 − 50.48 = 8.72, and 8.72 / 70 = 0.1246, which rounds to 0.12 and gives
                // "12.00".
                ber = BigDecimal(s).divide(
                    BigDecimal(requireView().findViewById<EditText>(R.id.et_weight).text.toString()),
                    2,
                    BigDecimal.ROUND_HALF_UP
                )
                    .multiply(BigDecimal(100)).toString()

                // For a male, BMR is 10 × weight + 6.25 × height − 5 × age + 5. For example,
                // weight 70, height 175 and age 30 give 700 + 1093.75 − 150 + 5 = 1648.75.
                mBMR =
                    (10 * requireView().findViewById<EditText>(R.id.et_weight).text.toString().toDouble()) + (6.25 * requireView().findViewById<EditText>(
                        R.id.et_height
                    ).text.toString().toDouble()) - (5 * requireView().findViewById<EditText>(
                        R.id.et_old
                    ).text.toString().toDouble()) + 5

            }
            1 -> {
                val s =
                    (requireView().findViewById<EditText>(R.id.et_yw).text.toString().toDouble() * 0.74) - (34.89 + (requireView().findViewById<EditText>(
                        R.id.et_weight
                    ).text.toString().toDouble() * 0.082))
                ber = BigDecimal(s).divide(
                    BigDecimal(requireView().findViewById<EditText>(R.id.et_weight).text.toString()),
                    2,
                    BigDecimal.ROUND_HALF_UP
                )
                    .multiply(BigDecimal(100)).toString()

                // The female formula is the same as the male one except that it ends with −161
                // instead of +5.
                mBMR =
                    (10 * requireView().findViewById<EditText>(R.id.et_weight).text.toString().toDouble()) + (6.25 * requireView().findViewById<EditText>(
                        R.id.et_height
                    ).text.toString().toDouble()) - (5 * requireView().findViewById<EditText>(
                        R.id.et_old
                    ).text.toString().toDouble()) - 161

            }
        }


        // Daily calories are BMR times an activity factor chosen by exercise level. For example,
        // 1648.75 at level 2 gives 1648.75 × 1.55 = 2555.5625, displayed as 2555.56.
        when (mDJPosition) {
            0 -> {
                mkll = mBMR * 1.2
            }
            1 -> {
                mkll = mBMR * 1.375
            }
            2 -> {
                mkll = mBMR * 1.55
            }
            3 -> {
                mkll = mBMR * 1.725
            }
            4 -> {
                mkll = mBMR * 1.9
            }
        }

        // The body-fat value is already a string and only gets the percent sign added.
        requireView().findViewById<TextView>(R.id.tv_ber_value).text = ber + "%"
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        requireView().findViewById<TextView>(R.id.tv_bmr_value).text =
            "${String.format("%.2f", mBMR)}大卡"
        requireView().findViewById<TextView>(R.id.tv_kll_value).text =
            "${String.format("%.2f", mkll)}大卡"
    }

    /**
     * 隐藏键盘
     */
    private fun toHideSoft() {


        // 获取当前的View
        val view: View = requireActivity().window.peekDecorView()
        // Hides the soft keyboard using the window token of the activity's decor view; the flags
        // value 0 sets no extra behaviour.
        val inputmanger: InputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputmanger.hideSoftInputFromWindow(
            view.getWindowToken(),
            0
        )
    }


    /**
     * Left empty; all setup happens in initView.
     */
    override fun initData() {

    }

    /**
     * Supplies the layout that holds every view ID looked up in this class.
     */
    override fun setLayoutResId(): Int {
        return R.layout.ac_cal_health
    }

}
