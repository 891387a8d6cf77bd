/*
 * Renders server chat history as a list of text or image bubbles, styling each row by its role and
 * type. onCreateViewHolder inflates one shared item layout, and the three-argument bind fills it
 * from a Conversation. shouldShowTime decides, from the createdAt gap to the previous row, whether
 * that bind call receives displayTime as true. A click on an image bubble collects every type 2
 * row's fileUrl into one gallery and opens it at the tapped picture.
 */
package com.fenrozo.smartwatch.app.ui.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.adapter.BaseAdapter
import com.fenrozo.smartwatch.app.databinding.ItemAiConversationBinding
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.utils.GlideEngine
import com.fenrozo.smartwatch.app.utils.DateUtils
import com.fenrozo.smartwatch.app.utils.UIHelper
import com.fenrozo.smartwatch.network.model.auth.Conversation
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia

class AiConversationAdapter : BaseAdapter<Conversation, AiConversationAdapter.AiConversationViewHolder>() {
    private var selectedPosition = -1
    private var lastTimestamp: Long = 0

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AiConversationViewHolder {
        val binding = ItemAiConversationBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return AiConversationViewHolder(binding)
    }

    /**
     * Parses both this row's and the previous row's createdAt on every call, so the result depends
     * only on the two neighbouring items. For example, 10:00:00 then 10:05:01 gives a 301000 ms
     * gap and returns true; an exact five-minute gap returns false.
     */
    fun shouldShowTime( position:Int, stamp:String): Boolean {
        val dateTime = DateUtils().parseCustomTimestamp(stamp)
        if (position == 0) {
            lastTimestamp = dateTime
            return true
        }
        // Requires position - 1 to be a valid index in the adapter data with a non-null item,
        // because the value is force-unwrapped.
        val previousItem = getItem(position - 1)
        val previousTimestamp = DateUtils().parseCustomTimestamp(previousItem!!.createdAt)
        val diff = dateTime - previousTimestamp
        // Five minutes in milliseconds (300000). The comparison is strict, so only gaps longer
        // than this show a time label.
        val threshold = 5 * 60 * 1000
        if (diff > threshold) {
            lastTimestamp = dateTime
            return true
        }
        return false
    }


    inner class AiConversationViewHolder(val binding: ItemAiConversationBinding) :
        BaseAdapter.BaseViewHolder<Conversation>(binding.root) {
        override fun bind(item: Conversation, position: Int) {
            TODO("Not yet implemented")
        }


        /**
         * Always sets the date text, even when displayTime hides it. A recycled holder therefore
         * never keeps the previous row's time.
         */
        override fun bind(item: Conversation, position: Int,displayTime:Boolean) {
            val date = DateUtils().parseCustomTimestamp(item.createdAt)
            binding.aiConversationDate.text = DateUtils().formatTime(date)
            binding.aiConversationDate.visibility = if (displayTime) View.VISIBLE else View.GONE

            // Role 1 gets the user nickname, the user icon, the user bubble and white text. Every
            // other role gets the assistant name, the skinned avatar and the skin's primary text
            // colour.
            if (item.role == 1) {
                binding.aiConversationNickname.setText(UIHelper.getString(R.string.ai_conversation_nickname));
                binding.aiConversationAvatar.setImageResource(R.drawable.user_icon)
                binding.aiConversationMessage.background =
                    ContextCompat.getDrawable(binding.root.context, R.drawable.chat_bubble_user)
                binding.aiConversationMessage.setTextColor(Color.WHITE)
            } else {
                binding.aiConversationNickname.setText(UIHelper.getString(R.string.voice_assistant_name));
                binding.aiConversationAvatar.setImageResource(SkinManager.img(R.mipmap.home_ai_xiaoqi))
                binding.aiConversationMessage.background =
                    ContextCompat.getDrawable(binding.root.context, R.drawable.chat_bubble_ai)
                binding.aiConversationMessage.setTextColor(SkinManager.resolveColor(binding.root.context, R.attr.skinTextPrimary))
            }

            // Type 1 shows only the text bubble. Any other type hides the text and loads fileUrl
            // into the image view with a centre crop.
            if (item.type == 1) {
                binding.aiConversationImage.visibility = View.GONE
                binding.aiConversationMessage.visibility = View.VISIBLE
                binding.aiConversationMessage.text = item.content
            } else {
                binding.aiConversationMessage.visibility = View.GONE
                binding.aiConversationImage.visibility = View.VISIBLE
                Glide.with(binding.root.context)
                    .load(item.fileUrl)
                    .centerCrop()
                    .into(binding.aiConversationImage)

                // The listener is replaced on every bind, so it always captures the item currently
                // shown in this holder.
                binding.aiConversationImage.setOnClickListener { view ->
                    previewImage(this@AiConversationAdapter, item, this@AiConversationViewHolder, view)
                }
            }
        }

        private fun previewImage(
            adapter: AiConversationAdapter,
            item: Conversation,
            holder: AiConversationViewHolder,
            view: View
        ) {
            // Builds the preview list from the adapter's full data in order, keeping only type 2
            // rows. The start index points at the first row whose fileUrl equals the tapped one,
            // and stays 0 if no row matches.
            val selectList = mutableListOf<LocalMedia>()
            var index = 0
            var found = false

            adapter.data.forEach {
                if (it.type == 2) {
                    val media = LocalMedia.parseHttpLocalMedia(it.fileUrl, "image/*")
                    selectList.add(media)
                    if (!found && it.fileUrl == item.fileUrl) {
                        found = true
                        index = selectList.size - 1
                    }
                }
            }

            // The image engine is assigned globally before the preview opens. The holder's context
            // is cast to Activity, so the list must be attached under an Activity.
            PictureSelectionConfig.imageEngine = GlideEngine.createGlideEngine()
            PictureSelector.create(holder.binding.root.context as Activity)
                .externalPicturePreview(index, selectList, 0)
        }
    }

}
