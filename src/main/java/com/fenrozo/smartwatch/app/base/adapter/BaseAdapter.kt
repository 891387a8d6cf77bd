package com.fenrozo.smartwatch.app.base.adapter

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenrozo.smartwatch.app.ui.adapter.AiConversationAdapter
import me.jessyan.autosize.AutoSize

/**
 * 抽象基类适配器，提供通用的适配器功能，使用泛型支持任何数据类型和ViewHolder类型
 * 主要功能：
 * 1. 数据管理：处理列表数据的增删改查，支持动态数据更新
 * 2. 视图绑定：自动处理ViewHolder的创建和数据绑定
 * 3. 事件处理：封装点击和长按事件，支持通过Lambda表达式简化事件处理
 * 4. 特殊功能：支持特定类型（如AI对话）的特殊处理和优化
 *
 * 设计特点：
 * 1. 泛型设计：支持任意数据类型T和ViewHolder类型VH
 * 2. 抽象ViewHolder：强制子类实现数据绑定逻辑
 * 3. 事件封装：提供点击和长按事件的统一处理
 * 4. 扩展函数：支持更简洁的事件监听注册方式
 *
 * 使用方式：
 * 1. 创建具体适配器类继承此基类
 * 2. 实现BaseViewHolder的bind方法
 * 3. 使用接口或扩展函数注册事件监听器
 * 4. 通过addItem/setData/clear等方法管理数据
 *
 * @param T 数据类型
 * @param VH 自定义 ViewHolder 类型
 */
abstract class BaseAdapter<T, VH : BaseAdapter.BaseViewHolder<T>> : RecyclerView.Adapter<VH>() {
    
    // ==================== 事件监听接口定义 ====================
    
    /**
     * 点击事件监听接口
     * @param T 数据类型
     */
    interface OnItemClickListener<T> {
        /**
         * 处理项目点击事件
         * @param item 点击的数据项
         * @param position 点击的位置
         * @param view 点击的视图
         */
        fun onItemClick(item: T, position: Int, view: View)
    }

    /**
     * 长按事件监听接口
     * @param T 数据类型
     */
    interface OnItemLongClickListener<T> {
        /**
         * 处理项目长按事件
         * @param item 长按的数据项
         * @param position 长按的位置
         * @param view 长按的视图
         * @return 是否消费了这个长按事件
         */
        fun onItemLongClick(item: T, position: Int, view: View): Boolean
    }

    // ==================== 核心数据和成员变量 ====================
    
    /*
     * 数据存储
     * 说明：
     * 1. 使用可变列表支持数据的增删改
     * 2. 泛型T确保类型安全
     */
    private val items = mutableListOf<T>()
    
    /*
     * 事件监听器
     * 说明：
     * 1. 点击事件监听器
     * 2. 长按事件监听器
     * 3. 初始为空，支持空值
     */
    private var onItemClickListener: OnItemClickListener<T>? = null
    private var onItemLongClickListener: OnItemLongClickListener<T>? = null

    // ==================== 适配器方法重写 ====================
    
    /**
     * 创建ViewHolder
     * 说明：
     * 1. 获取当前设备方向
     * 2. 调整AutoSize配置适配设备
     * 3. 调用RecyclerView的createViewHolder方法
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val isPortrait = parent.context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // The parent's context must itself be an Activity; a wrapped context fails this cast.
        // Density is reapplied on every holder creation so items inflate with the current
        // orientation's scale.
        AutoSize.autoConvertDensity(
            parent.context as Activity,
            if (isPortrait) 411f else 731f,
            true
        )
        return createViewHolder(parent, viewType)
    }

    /**
     * 绑定ViewHolder数据
     * 说明：
     * 1. 特殊处理AI对话列表
     * 2. AI对话Holder调用带showTime参数的bind方法
     * 3. 其他Holder调用bind方法
     * 4. 设置默认的点击和长按事件
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        
        // 检查是否为AI对话列表Holder
        if (holder is AiConversationAdapter.AiConversationViewHolder) {
            // Only AiConversationAdapter decides showTime, from the item's createdAt; an item that
            // is not a Conversation, or has no createdAt, passes an empty string. Any other
            // adapter using this holder always shows the time.
            val showTime = when (this) {
                is AiConversationAdapter -> {
                    val createdAt = (item as? com.fenrozo.smartwatch.network.model.auth.Conversation)?.createdAt ?: ""
                    this.shouldShowTime(position, createdAt)
                }
                else -> true
            }
            holder.bind(item, position, showTime)
        } else {
            holder.bind(item, position)
        }
        
        // 设置默认点击事件
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                onItemClickListener?.onItemClick(items[pos], pos, holder.itemView)
            }
        }
        
        // 设置默认长按事件
        holder.itemView.setOnLongClickListener {
            // With no listener the long press is not consumed.
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnLongClickListener false
            onItemLongClickListener?.onItemLongClick(items[pos], pos, holder.itemView) ?: false
        }
    }

    // ==================== 数据管理方法 ====================
    
    /**
     * 更新所有数据
     * 说明：
     * 1. 清空现有数据
     * 2. 添加新数据
     * 3. 通知数据更新
     */
    open fun setData(newItems: List<T>) {
        items.clear()
        // newItems is copied, so later changes to the caller's list do not reach the adapter.
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * 添加单个项目
     * 说明：
     * 1. 添加到数据集
     * 2. 通知插入
     */
    fun addItem(item: T) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    /**
     * 添加多个项目
     * 说明：
     * 1. 记录原始大小
     * 2. 添加所有新项目
     * 3. 通知范围插入
     */
    fun addItems(items: List<T>) {
        val startPosition = this.items.size
        this.items.addAll(items)
        // items.size here is the argument's size. Example: 3 existing plus 2 new notifies
        // positions 3 and 4.
        notifyItemRangeInserted(startPosition, items.size)
    }

    /**
     * 在指定位置添加项目
     * 说明：
     * 1. 插入到指定位置
     * 2. 通知插入
     */
    fun addItem(position: Int, item: T) {
        // position may equal the current size to append; anything larger throws.
        items.add(position, item)
        notifyItemInserted(position)
    }

    /**
     * 删除指定位置的项目
     * 说明：
     * 1. 检查位置有效性
     * 2. 删除项目
     * 3. 通知删除
     */
    fun removeItem(position: Int) {
        // An out-of-range position is ignored without notifying.
        if (position in items.indices) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * 删除指定项目
     * 说明：
     * 1. 查找项目位置
     * 2. 调用按位置删除方法
     */
    fun removeItem(item: T) {
        // Matches by equals and removes only the first match.
        val position = items.indexOf(item)
        if (position != -1) {
            removeItem(position)
        }
    }

    /**
     * 更新指定位置的项目
     * 说明：
     * 1. 检查位置有效性
     * 2. 更新项目
     * 3. 通知更新
     */
    fun updateItem(position: Int, item: T) {
        if (position in items.indices) {
            items[position] = item
            notifyItemChanged(position)
        }
    }

    /**
     * 清空数据
     * 说明：
     * 1. 记录原始大小
     * 2. 清空数据集
     * 3. 通知删除
     */
    fun clear() {
        // Size is read before clearing so the removed range covers every old row; an empty list
        // notifies a zero-length range.
        val size = items.size
        items.clear()
        notifyItemRangeRemoved(0, size)
    }

    /**
     * 获取所有数据
     * 说明：
     * 1. 返回数据副本
     * 2. 防止外部修改
     */
    fun getData(): List<T> = items.toList()

    /** 同 [getData]，供以属性形式读取的调用方使用。 */
    @get:JvmName("dataSnapshot")
    val data: List<T> get() = items.toList()

    /**
     * 获取指定位置的项目
     * 说明：
     * 1. 检查位置有效性
     * 2. 返回对应项目
     */
    fun getItem(position: Int): T? {
        // null means out of range, or a null element when T is nullable.
        return if (position in items.indices) {
            items[position]
        } else null
    }

    /**
     * 获取数据项总数
     * 说明：
     * 1. 返回数据集大小
     * 2. 用于RecyclerView显示
     */
    override fun getItemCount(): Int = items.size

    // ==================== 事件监听器设置方法 ====================
    
    /**
     * 设置点击事件监听器
     */
    fun setOnItemClickListener(listener: OnItemClickListener<T>) {
        this.onItemClickListener = listener
    }

    /**
     * 设置长按事件监听器
     */
    fun setOnItemLongClickListener(listener: OnItemLongClickListener<T>) {
        this.onItemLongClickListener = listener
    }

    // ==================== ViewHolder基类定义 ====================
    
    /**
     * 基础ViewHolder抽象类
     * 说明：
     * 1. 支持泛型数据类型
     * 2. 提供数据绑定抽象方法
     * 3. 支持扩展绑定方法
     */
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * 绑定数据到视图的抽象方法
         * @param item 数据项
         * @param position 位置
         */
        abstract fun bind(item: T, position: Int)

        /**
         * 绑定数据到视图的扩展方法
         * @param item 数据项
         * @param position 位置
         * @param showTime 是否显示时间
         */
        open fun bind(item: T, position: Int, showTime: Boolean) {
            // Holders that do not override this ignore showTime.
            bind(item, position)
        }
    }
}

/**
 * 扩展函数：设置点击事件的便捷方式
 * 说明：
 * 1. 简化事件监听设置
 * 2. 支持Lambda表达式
 */
fun <T> BaseAdapter<T, *>.setOnItemClickListener(action: (T, Int, View) -> Unit) {
    // Each call replaces the previous listener; only one is kept.
    setOnItemClickListener(object : BaseAdapter.OnItemClickListener<T> {
        override fun onItemClick(item: T, position: Int, view: View) {
            action(item, position, view)
        }
    })
}

/**
 * 扩展函数：设置长按事件的便捷方式
 * 说明：
 * 1. 简化长按事件监听设置
 * 2. 支持Lambda表达式
 */
fun <T> BaseAdapter<T, *>.setOnItemLongClickListener(action: (T, Int, View) -> Boolean) {
    setOnItemLongClickListener(object : BaseAdapter.OnItemLongClickListener<T> {
        override fun onItemLongClick(item: T, position: Int, view: View): Boolean {
            return action(item, position, view)
        }
    })
}
