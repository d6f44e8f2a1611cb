/*
 * Default factory methods that build load-more, up-fetch and draggable modules, each wrapped
 * around the adapter passed in; implementers inherit these bodies unless they override them.
 */
package com.chad.library.adapter.base

/**
 * [BaseQuickAdapter]模块扩展类
 */
interface BaseQuickAdapterModuleImp {

    /**
     * Every call returns a new module, and nothing here caches it.
     */
    fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.BaseLoadMoreModule {
        return com.chad.library.adapter.base.module.BaseLoadMoreModule(baseQuickAdapter)
    }

    fun addUpFetchModule(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.BaseUpFetchModule {
        return com.chad.library.adapter.base.module.BaseUpFetchModule(baseQuickAdapter)
    }

    fun addDraggableModule(baseQuickAdapter: BaseQuickAdapter<*, *>): com.chad.library.adapter.base.module.BaseDraggableModule {
        return com.chad.library.adapter.base.module.BaseDraggableModule(baseQuickAdapter)
    }
}
