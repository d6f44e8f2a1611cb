package com.chad.library.adapter.base

/**
 * [BaseQuickAdapter]模块扩展类
 */
interface u3042u3041u3041u3044u3041u3044u3042u3043u3044_2 {

    /**
     * Each call builds a new object around the given adapter and nothing is cached, so repeated
     * calls never return the same instance.
     */
    fun いぃあぁ(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.BaseLoadMoreModule {
        return com.chad.library.adapter.base.module.BaseLoadMoreModule(baseQuickAdapter)
    }

    /**
     * Also returns a fresh instance per call, bound to the adapter passed in.
     */
    fun ぃぁあぁあい(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.BaseUpFetchModule {
        return com.chad.library.adapter.base.module.BaseUpFetchModule(baseQuickAdapter)
    }

    /**
     * Also returns a fresh instance per call, bound to the adapter passed in.
     */
    fun あぁぁいぁいあぃい(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.BaseDraggableModule {
        return com.chad.library.adapter.base.module.BaseDraggableModule(baseQuickAdapter)
    }
}
