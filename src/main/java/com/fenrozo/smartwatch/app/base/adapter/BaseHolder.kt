package com.fenrozo.smartwatch.app.base.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView ViewHolder基类
 * 提供通用的ViewHolder功能，包括：
 * 1. 泛型支持，可适配任意类型的数据
 * 2. 统一的点击事件处理
 * 3. 视图绑定接口
 * 4. 资源释放机制
 *
 * @param T 需要绑定的数据类型
 * @constructor Creates a holder bound to [itemView].
 */
abstract class BaseHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    /** 视图点击监听器 */
    protected var mOnViewClickListener: OnViewClickListener? = null

    /** 日志标签，使用类名作为标签 */
    protected val TAG: String = javaClass.simpleName

    /**
     * Every holder routes itemView clicks to onClick; a subclass setting its own click listener on
     * itemView replaces this.
     */
    init { itemView.setOnClickListener(this) }

    /**
     * 设置数据到视图
     * 由子类实现具体的数据绑定逻辑
     *
     * @param data 需要绑定的数据
     * @param position 数据在列表中的位置
     */
    abstract fun setData(data: T, position: Int)

    /**
     * 视图释放时的回调
     */
    fun onRelease() {}

    /**
     * 设置视图点击监听器
     * @param listener 点击事件监听器
     */
    fun setOnItemClickListener(listener: OnViewClickListener?) {
        // Passing null stops click forwarding.
        mOnViewClickListener = listener
    }

    /**
     * 视图点击事件监听接口
     * 用于处理ViewHolder中的视图点击事件
     */
    interface OnViewClickListener {
        /**
         * 当视图被点击时调用
         * @param view 被点击的视图
         * @param position 被点击项在列表中的位置
         */
        fun onViewClick(view: View?, position: Int)
    }

    /**
     * 实现View.OnClickListener接口
     * 统一处理itemView的点击事件
     * @param view 被点击的视图，这里总是itemView
     */
    override fun onClick(view: View) {
        // Nothing happens until a listener is set; position is read at click time, not captured at
        // bind.
        mOnViewClickListener?.onViewClick(view, position)
    }
}
