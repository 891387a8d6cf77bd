/*
 * Shows the user's personal page: it binds MineViewModel to the layout and passes every row click
 * on to the view model. The view model answers through LiveData. A true navigation flag opens an
 * activity and is then reset, a non-empty toast message is shown and then cleared, the avatar URL
 * is loaded with Glide as a circle, and the change-password flag and AI guide URL control whether
 * their rows are visible. User info is requested in initData and again on every onResume.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentMineBinding
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.ui.activities.AboutActivity
import com.fenrozo.smartwatch.app.ui.activities.mine.FeedbackActivity
import com.fenrozo.smartwatch.app.ui.activities.mine.MineProfileActivity
import com.fenrozo.smartwatch.app.ui.viewmodels.MineViewModel

/**
 * 我的页面
 * 使用MVVM架构，继承BaseMvvmFragment
 */
class MineFragment : BaseMvvmFragment<FragmentMineBinding, MineViewModel>(R.layout.fragment_mine) {

    override fun immersionBarEnabled(): Boolean {
        return false
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 设置ViewModel和DataBinding
        binding.viewModel = mViewModel
        // Setting a lifecycle owner lets data-binding expressions in the layout observe the view
        // model's LiveData.
        binding.lifecycleOwner = this

        // 加载用户信息
        mViewModel.refreshUserInfo()

        // 观察ViewModel事件
        observeViewModel()
    }

    override fun initListener() {
        // 头像点击
        binding.ivUserAvatar.setOnClickListener {
            mViewModel.onUserAvatarClick()
        }

        // 个人信息
        binding.layoutPersonalInfo.setOnClickListener {
            mViewModel.onPersonalInfoClick()
        }

        // 修改密码
        binding.layoutChangePassword.setOnClickListener {
            mViewModel.onChangePasswordClick()
        }

        // AI 引导
        binding.layoutAiGuide.setOnClickListener {
            // Unlike the other rows, the AI guide click passes a Context to the view model.
            mViewModel.onAiGuideClick(requireContext())
        }

        // 保活设置
        binding.layoutKeepAliveSettings.setOnClickListener {
            mViewModel.onKeepAliveSettingsClick()
        }

        // 关于我们
        binding.layoutAboutUs.setOnClickListener {
            mViewModel.onAboutUsClick()
        }

        // 意见反馈
        binding.layoutFeedback.setOnClickListener {
            mViewModel.onFeedbackClick()
        }
    }

    /**
     * 观察ViewModel事件
     */
    private fun observeViewModel() {
        // 观察导航事件
        mViewModel.navigateToLogin.observe(this) {
            // The login event opens the same profile screen as navigateToProfile; the check on it
            // skips the false value, so only a true value starts the screen before the flags are
            // reset.
            if (it) {
                ActivityUtils.startActivity(MineProfileActivity::class.java)
                mViewModel.resetNavigationEvents()
            }
        }

        mViewModel.navigateToProfile.observe(this) {
            if (it) {
                ActivityUtils.startActivity(MineProfileActivity::class.java)
                mViewModel.resetNavigationEvents()
            }
        }

        mViewModel.navigateToChangePassword.observe(this) {
            // This flag is not a one-shot event: its value sets the row's visibility directly and
            // is never reset here.
            toggleChangePasswordVisibility(it)
        }

        mViewModel.navigateToAbout.observe(this) {
            if (it) {
                ActivityUtils.startActivity(AboutActivity::class.java)
                mViewModel.resetNavigationEvents()
            }
        }

        mViewModel.navigateToFeedback.observe(this) {
            if (it) {
                ActivityUtils.startActivity(FeedbackActivity::class.java)
                mViewModel.resetNavigationEvents()
            }
        }

        // 观察Toast事件
        mViewModel.showToast.observe(this) { message ->
            if (message.isNotEmpty()) {
                ToastUtils.showShort(message)
                mViewModel.clearToast()
            }
        }

        // 观察用户头像
        mViewModel.userAvatar.observe(this) {
            AppLog.i(TAG, "observeViewModel: $it")
            loadAvatar(it)
        }

        mViewModel.aiGuideUrl.observe(this) {
            // A null or blank URL hides the AI guide row, and any other value shows it.
            binding.layoutAiGuide.visibility = if (it.isNullOrBlank()) View.GONE else View.VISIBLE
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onMessageEvent(event: Any?) {
        super.onMessageEvent(event)
    }

    /**
     * 加载头像
     */
    private fun loadAvatar(url: String?) {
        // For a null or empty URL no Glide request is made, so the view keeps the image it already
        // has.
        if (url.isNullOrEmpty()) {
            return
        }

        // The default avatar is shown while loading and also when the load fails, and every result
        // is cropped to a circle.
        val options = RequestOptions()
            .transform(CircleCrop())
            .placeholder(R.mipmap.default_avatar)
            .error(R.mipmap.default_avatar)

        Glide.with(this)
            .load(url)
            .apply(options)
            .into(binding.ivUserAvatar)
    }

    override fun onResume() {
        super.onResume()

        AppLog.i(TAG, "onResume: 刷新用户信息")

        // 每次页面显示时刷新用户信息
        mViewModel.refreshUserInfo()
    }

    /**
     * true makes the row VISIBLE and false makes it GONE, so the row takes up no space when
     * hidden.
     */
    private fun toggleChangePasswordVisibility(show: Boolean) {
        if (show) {
            binding.layoutChangePassword.visibility = android.view.View.VISIBLE
        } else {
            binding.layoutChangePassword.visibility = android.view.View.GONE
        }
    }
}
