/*
 * Shows a merged chat list of user and assistant rows, where each row is either a text bubble or
 * an image bubble. Callers replace the whole list through setUnifiedRows and set the user's avatar
 * URL through setUserProfile; both trigger a full refresh. Every bind reads the shared rows list
 * and avatar URL to pick the time label, nickname, avatar and bubble. An image tap rebuilds a
 * gallery from every row that has an image. Http URLs are passed on as strings, and other values
 * are treated as local file paths.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.databinding.ItemAiConversationBinding
import com.fenrozo.smartwatch.app.db.repository.AiVoiceChatRepository
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.utils.GlideEngine
import com.fenrozo.smartwatch.app.utils.DateUtils
import com.fenrozo.smartwatch.app.utils.UIHelper
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

/** AI 页文本与图片气泡；avatarUrl 为空则默认头像 */
class AiConversationUnifiedAdapter : RecyclerView.Adapter<AiConversationUnifiedAdapter.MessageVH>() {

    /**
     * The adapter's own copy of the rows. Later changes to the list a caller passed in do not
     * affect it until setUnifiedRows is called again.
     */
    private val rows = mutableListOf<UnifiedChatRow>()

    private val dateUtils = DateUtils()

    private var userAvatarUrl: String = ""


    /**
     * Always clears, copies and fully refreshes, with no diffing. Passing an empty list empties
     * the chat.
     */
    fun setUnifiedRows(rows: List<UnifiedChatRow>) {
        this.rows.clear()
        this.rows.addAll(rows)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setUserProfile(avatarUrl: String) {
        // Trimming before the comparison means a URL that differs only by surrounding spaces
        // causes no extra refresh.
        val u = avatarUrl.trim()
        if (userAvatarUrl == u) return
        userAvatarUrl = u
        notifyDataSetChanged()
    }

    /**
     * A blank URL falls back to the default avatar. A non-blank URL also uses the default avatar
     * as placeholder and on load failure.
     */
    private fun loadAvatar(imageView: CircleImageView) {
        val url = userAvatarUrl.trim()
        if (url.isNotEmpty()) {
            Glide.with(imageView.context)
                .load(url)
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .into(imageView)
        } else {
            // Clearing cancels any pending Glide load into this recycled view. Otherwise an
            // earlier request could overwrite the default image after it is set.
            Glide.with(imageView.context).clear(imageView)
            imageView.setImageResource(R.mipmap.default_avatar)
        }
    }

    /** 会话气泡图：优先 http(s)，与 AiConversationAdapter 一致用 Glide 加载 url；本地路径回退为 File */
    private fun resolveImageSource(imageUrl: String): Any {
        val u = imageUrl.trim()
        if (isHttpUrl(u)) return u
        if (u.startsWith("file://", ignoreCase = true)) {
            val parsed = Uri.parse(u).path
            return parsed?.let { File(it) } ?: File(u)
        }
        return File(u)
    }

    private fun isHttpUrl(url: String): Boolean {
        val s = url.trim()
        return s.startsWith("http://", ignoreCase = true) || s.startsWith("https://", ignoreCase = true)
    }

    private fun toLocalMedia(imageUrl: String): LocalMedia {
        val u = imageUrl.trim()
        if (isHttpUrl(u)) {
            return LocalMedia.parseHttpLocalMedia(u, "image/*")
        }
        val path = if (u.startsWith("file://", ignoreCase = true)) {
            Uri.parse(u).path ?: u
        } else {
            u
        }
        return LocalMedia().apply { setPath(path) }
    }

    /**
     * Compares sortKey with the previous row; a gap above 300000 units shows the label. Example:
     * sortKeys 1000000 and 1300001 differ by 300001, so the label shows, while a gap of exactly
     * 300000 hides it.
     */
    private fun shouldShowTimeAt(position: Int): Boolean {
        if (position == 0) return true
        val gap = rows[position].sortKey - rows[position - 1].sortKey
        return gap > 5 * 60 * 1000L
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageVH {
        val binding = ItemAiConversationBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return MessageVH(binding)
    }

    override fun onBindViewHolder(holder: MessageVH, position: Int) {
        holder.bind(rows[position], position)
    }

    override fun getItemCount(): Int = rows.size

    inner class MessageVH(private val binding: ItemAiConversationBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(msg: UnifiedChatRow, position: Int) {
            // The time text is always refreshed from sortKey, even when the label ends up hidden.
            binding.aiConversationDate.text = dateUtils.formatTime(msg.sortKey)
            binding.aiConversationDate.visibility = if (this@AiConversationUnifiedAdapter.shouldShowTimeAt(position)) View.VISIBLE else View.GONE

            // A row counts as text-only when imageUrl is null, empty or only whitespace.
            val textOnly = msg.imageUrl?.trim().isNullOrEmpty()

            if (msg.role == AiVoiceChatRepository.ROLE_USER) {
                // user
                binding.aiConversationNickname.setText(UIHelper.getString(R.string.ai_conversation_nickname))
                loadAvatar(binding.aiConversationAvatar)
                // Bubble background and text colour are set only for text rows, because image rows
                // hide the message view.
                if (textOnly) {
                    binding.aiConversationMessage.background =
                        ContextCompat.getDrawable(binding.root.context, R.drawable.chat_bubble_user)
                    binding.aiConversationMessage.setTextColor(Color.WHITE)
                }
            } else {
                //ai
                binding.aiConversationNickname.setText(UIHelper.getString(R.string.voice_assistant_name))
                // Cancels any user-avatar load left on this recycled view before the assistant
                // avatar is set.
                Glide.with(binding.aiConversationAvatar.context).clear(binding.aiConversationAvatar)
                binding.aiConversationAvatar.setImageResource(SkinManager.img(R.mipmap.home_ai_xiaoqi))
                if (textOnly) {
                    binding.aiConversationMessage.background =
                        ContextCompat.getDrawable(binding.root.context, R.drawable.chat_bubble_ai)
                    binding.aiConversationMessage.setTextColor(
                        SkinManager.resolveColor(binding.root.context, R.attr.skinTextPrimary)
                    )
                }
            }
            val imageUrl = msg.imageUrl?.trim().orEmpty()
            if (imageUrl.isNotEmpty()) {
                binding.aiConversationMessage.visibility = View.GONE
                binding.aiConversationImage.visibility = View.VISIBLE
                Glide.with(binding.root.context)
                    .load(resolveImageSource(imageUrl))
                    .centerCrop()
                    .into(binding.aiConversationImage)
                // Gathers every row with a non-blank image, whatever its role, into the gallery.
                // It returns early if the context is not an Activity or the list is empty.
                binding.aiConversationImage.setOnClickListener { view ->
                    val activity = binding.root.context as? Activity ?: return@setOnClickListener
                    val selectList = mutableListOf<LocalMedia>()
                    var index = 0
                    var indexFound = false
                    for (row in rows) {
                        val u = row.imageUrl?.trim().orEmpty()
                        if (u.isEmpty()) continue
                        selectList.add(toLocalMedia(u))
                        // Only the first row with the same trimmed URL sets the start index.
                        // Duplicate images therefore always open at their first occurrence.
                        if (!indexFound && u == imageUrl) {
                            index = selectList.size - 1
                            indexFound = true
                        }
                    }
                    if (selectList.isEmpty()) return@setOnClickListener
                    PictureSelectionConfig.imageEngine = GlideEngine.createGlideEngine()
                    PictureSelector.create(activity)
                        .externalPicturePreview(index, selectList, 0)
                }
            } else {
                // Removes the listener so a recycled view that held an image does not keep opening
                // a preview for a text row.
                binding.aiConversationImage.setOnClickListener(null)
                binding.aiConversationImage.visibility = View.GONE
                binding.aiConversationMessage.visibility = View.VISIBLE
                binding.aiConversationMessage.text = msg.text.orEmpty()
            }
        }
    }
}
