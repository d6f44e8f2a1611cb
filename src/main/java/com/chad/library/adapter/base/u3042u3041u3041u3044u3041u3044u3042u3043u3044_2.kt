package com.chad.library.adapter.base

/**
 * [BaseQuickAdapter]模块扩展类
 */
interface u3042u3041u3041u3044u3041u3044u3042u3043u3044_2 {

    /**
     * Each call builds a new object around the given adapter and nothing is cached, so repeated
     * calls never return the same instance.
     */
    fun いぃあぁ(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.u3044u3041u3042u3041u3041u3043u3042u3043.u3043u3041u3042u3041u3042u3044_2 {
        return com.chad.library.adapter.base.u3044u3041u3042u3041u3041u3043u3042u3043.u3043u3041u3042u3041u3042u3044_2(baseQuickAdapter)
    }

    /**
     * Also returns a fresh instance per call, bound to the adapter passed in.
     */
    fun ぃぁあぁあい(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.u3044u3041u3042u3041u3041u3043u3042u3043.u3042u3041u3041u3044u3041u3044u3042u3043u3044_2 {
        return com.chad.library.adapter.base.u3044u3041u3042u3041u3041u3043u3042u3043.u3042u3041u3041u3044u3041u3044u3042u3043u3044_2(baseQuickAdapter)
    }

    /**
     * Also returns a fresh instance per call, bound to the adapter passed in.
     */
    fun あぁぁいぁいあぃい(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.u3044u3041u3042u3041u3041u3043u3042u3043.u3044u3043u3042u3041_2 {
        return com.chad.library.adapter.base.u3044u3041u3042u3041u3041u3043u3042u3043.u3044u3043u3042u3041_2(baseQuickAdapter)
    }
}
