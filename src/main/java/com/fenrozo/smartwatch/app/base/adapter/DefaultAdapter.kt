package com.fenrozo.smartwatch.app.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 默认适配器基类
 * 功能：
 * 1. 提供RecyclerView适配器的基础功能
 * 2. 支持泛型数据类型
 * 3. 统一管理ViewHolder的创建和绑定
 * 4. 处理视图释放逻辑
 * 
 * 设计模式：模板方法模式
 * 1. 定义适配器的核心流程
 * 2. 将具体实现委托给子类
 * 3. 提供扩展点和钩子方法
 * 
 * @constructor Creates an adapter with the provided [infos] list.
 * @param <T> 数据类型
 */
abstract class DefaultAdapter<T>(
        /** 数据源列表 */
        var infos: List<T>
) : RecyclerView.Adapter<BaseHolder<T>>() {

    /**
     * 创建ViewHolder的抽象方法
     * 说明：
     * 1. 子类必须实现此方法
     * 2. 负责创建具体的ViewHolder实例
     * 
     * @param v 视图实例
     * @param viewType 视图类型
     * @return ViewHolder实例
     */
    abstract fun getHolder(v: View, viewType: Int): BaseHolder<T>

    /**
     * 获取布局ID的抽象方法
     * 说明：
     * 1. 子类必须实现此方法
     * 2. 根据视图类型返回对应的布局
     * 
     * @param viewType 视图类型
     * @return 布局资源ID
     */
    abstract fun getLayoutId(viewType: Int): Int

    /**
     * RecyclerView项目点击事件监听接口
     * 功能：
     * 1. 提供统一的点击事件回调
     * 2. 支持多类型ViewHolder的点击处理
     * 3. 提供完整的上下文信息
     */
    interface OnRecyclerViewItemClickListener<T> {
        /**
         * 项目点击回调方法
         * @param view 被点击的视图
         * @param viewType 视图类型
         * @param data 点击项的数据
         * @param position 点击项的位置
         */
        fun onItemClick(view: View?, viewType: Int, data: T, position: Int)
    }

    /** 当前ViewHolder实例，用于资源管理 */
    private lateinit var mHolder: BaseHolder<T>

    /**
     * 静态方法：释放所有ViewHolder资源
     * @param recyclerView 目标RecyclerView
     */
    companion object {
        fun releaseAllHolder(recyclerView: RecyclerView?) {
            recyclerView?.let {
                for (i in recyclerView.childCount - 1 downTo 0) {
                    // Walks only attached children, last to first; holders in the recycler's cache
                    // or pool are not released here.
                    val viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
                    if (viewHolder is BaseHolder<*>) {
                        viewHolder.onRelease()
                    }
                }
            }
        }
    }

    /**
     * 绑定数据到ViewHolder
     * 功能：
     * 1. 将数据设置到对应位置的ViewHolder
     * 2. 由具体的ViewHolder实现数据绑定逻辑
     */
    override fun onBindViewHolder(holder: BaseHolder<T>, position: Int) {
        // infos is a var; replacing it does not notify, so a notify call must follow.
        holder.setData(infos[position], position)
    }

    /**
     * 创建新的ViewHolder
     * 流程：
     * 1. 根据布局ID创建视图
     * 2. 创建对应的ViewHolder实例
     * 3. 设置点击事件监听器
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<T> {
        // parent is passed for layout params, while attachToRoot stays false because RecyclerView
        // attaches the view itself.
        val v = LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)
        return getHolder(v, viewType).apply {
            // mHolder keeps only the most recently created holder.
            mHolder = this
            setOnItemClickListener(object : BaseHolder.OnViewClickListener {
                override fun onViewClick(view: View?, position: Int) {
                    // The listener is read at click time, so one set after creation still applies;
                    // an empty infos skips the callback.
                    mOnItemClickListener?.let {
                        if (infos.isNotEmpty()) {
                            // viewType is the one this holder was created with.
                            it.onItemClick(view, viewType, infos[position], position)
                        }
                    }
                }
            })
        }
    }

    /** 返回数据项总数 */
    override fun getItemCount(): Int {
        return infos.size
    }

    /** 保护属性：供子类访问的点击监听器 */
    protected var mOnItemClickListener: OnRecyclerViewItemClickListener<T>? = null

    /** 设置点击监听器 */
    fun setOnItemClickListener(listener: OnRecyclerViewItemClickListener<T>?) {
        mOnItemClickListener = listener
    }

    /** 根据位置获取数据项 */
    fun getItem(position: Int): T? {
        return infos[position]
    }
}
