/*
 * Collects a feedback text and up to three pictures, uploads each picture in turn, then submits
 * the text with the picture URLs and a device and app version string. initView binds the views and
 * initData builds the toolbar button, the four-column picture grid and the version string. A
 * picked picture comes back through onActivityResult and handleAlbumResult, is compressed if the
 * picker config asks for it, and is added to selectedMedia by updateImageList. On submit,
 * selectedMedia is copied into the pendingUploads queue and the chain uploadNextImage, uploadImg,
 * uploadImgsFinish works through it before uploadFeedback sends the body. Both network steps read
 * the current user on an IO coroutine and switch back to the main thread with runOnUiThread for
 * the HTTP call and any UI.
 */
package com.fenrozo.smartwatch.app.ui.activities.mine

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.StringUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.api.HttpHelper
import com.fenrozo.smartwatch.app.base.acitivity.BaseActivity
import com.fenrozo.smartwatch.network.model.BaseResponse
import com.fenrozo.smartwatch.app.databinding.ActivityFeedbackBinding
import com.fenrozo.smartwatch.app.db.repository.AuthRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.model.sever.body.FeedbackBody
import com.fenrozo.smartwatch.app.network.model.AvatarTokenResponse
import com.fenrozo.smartwatch.app.model.sever.reponse.FeedbackResponse
import com.fenrozo.smartwatch.app.ui.adapter.GridImageAdapter
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.GlideEngine
import com.fenrozo.smartwatch.app.utils.HttpErrorTips
import com.fenrozo.smartwatch.app.utils.QiLiuYunUtils
import com.fenrozo.smartwatch.app.utils.RoomAuthHelper
import com.fenrozo.smartwatch.app.view.FullyGridLayoutManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.compress.OnCompressListener
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnItemClickListener
import com.luck.picture.lib.tools.SystemAlbumResultHandler
import com.yalantis.ucrop.UCrop

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.util.ArrayDeque
import java.util.Queue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 说明:意见反馈
 */
class FeedbackActivity : BaseActivity<ActivityFeedbackBinding>(R.layout.activity_feedback) {
    /**
     * 存储选择的图片
     */
    private val selectedMedia: MutableList<LocalMedia> = mutableListOf()
    /**
     * The head of this queue is the picture being uploaded; it is removed only after that picture
     * succeeds (uploadImgsFinish) or fails (uploadNextOrFail).
     */
    private val pendingUploads: Queue<LocalMedia> = ArrayDeque()
    /**
     * Filled in upload order, so index 0, 1 and 2 become image1, image2 and image3 of the body.
     */
    private val uploadedImageUrls: MutableList<String> = mutableListOf()
    private lateinit var imageAdapter: GridImageAdapter
    private lateinit var tvFinish: TextView
    /**
     * Shared request body: the version string is set once in initData, content on each submit and
     * the image fields after the last picture upload.
     */
    private val feedbackBody = FeedbackBody()
    private lateinit var edtFeedback: EditText
    private lateinit var recycler: RecyclerView
    /**
     * As a SupervisorJob, a failing child coroutine does not cancel the other coroutines started
     * in ioScope.
     */
    private val supervisorJob = SupervisorJob()
    private val authRepository = AuthRepository.getInstance()
    private val ioScope = CoroutineScope(Dispatchers.IO + supervisorJob)

    //token
    private var Token = ""
    /**
     * Reads tvFinish and recycler, so initView must have assigned these lateinit fields first, or
     * access throws UninitializedPropertyAccessException.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setTitle(getString(R.string.profile_feedback))
        tvFinish.visibility = View.VISIBLE
        tvFinish.setTextColor(resources.getColor(R.color.text_secondary))
        tvFinish.text = getString(R.string.commit)
        val manager = FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        recycler.layoutManager = manager
        // The adapter calls this callback to open the picker; startPicture itself refuses once
        // three pictures are chosen.
        imageAdapter = GridImageAdapter(this) { startPicture() }
        imageAdapter.setList(selectedMedia)
        // The cap of 3 matches the checks in startPicture and updateImageList and the three image
        // fields of the body.
        imageAdapter.setSelectMax(3)
        recycler.adapter = imageAdapter
        collectDeviceInfo()
        //获取token
        ioScope.launch {
            val account = authRepository.getCurrentUser()
            Token = account?.token ?: ""
        }
    }

    override fun initListener() {
        super.initListener()
        imageAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // position indexes selectedMedia directly, so the adapter must show the pictures
                // in the same order as this list.
                val media = selectedMedia[position]
                val mimeType = media.mimeType
                // Only items whose MIME type resolves to an image open the full-screen preview;
                // other types do nothing.
                if (PictureMimeType.getMimeType(mimeType) == PictureConfig.TYPE_IMAGE) {
                    PictureSelectionConfig.imageEngine = GlideEngine.createGlideEngine()
                    PictureSelector.create(this@FeedbackActivity)
                        .externalPicturePreview(
                            position,
                            selectedMedia,
                            0
                        )
                }
            }
        })
        tvFinish.setOnClickListener {
            // checkInputEmpty trims, so text of only spaces is refused here with a toast.
            if (checkInputEmpty()) {
                return@setOnClickListener
            }
            // The untrimmed text is sent; for example "  hi  " goes out with its spaces.
            feedbackBody.content = edtFeedback.text.toString()
            //先上传图片，再上传文字
            if (selectedMedia.isNotEmpty()) {
                // Clears URLs from an earlier attempt and queues every selected image again so a
                // retry sends all images and no stale URLs go into the image fields.
                uploadedImageUrls.clear()
                pendingUploads.clear()
                pendingUploads.addAll(selectedMedia)
                // Starts the sequential chain; the text is submitted only after the last picture
                // in the queue has succeeded.
                uploadNextImage()
            } else {
                // With no pictures the body goes out at once with its image fields unset by this
                // submit.
                uploadFeedback(feedbackBody)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        tvFinish = mBinding.toolbar.tvFinish
        edtFeedback = mBinding.edtFeedback
        recycler = mBinding.recycler
    }

    /**
     * 开启图片选择页面
     */
    private fun startPicture() {
        // 检查是否已经选择了3张图片
        if (selectedMedia.size >= 3) {
            // Guards the picker entry so a fourth picture cannot be chosen.
            AppLog.i(TAG, "startPicture: 最多只能选择3张图片")
            return
        }
        PictureSelectionConfig.imageEngine = GlideEngine.createGlideEngine()
        // Asks the picker for images only, compressed at quality 40 and leaving files under 100 KB
        // as they are; the result returns to onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage()) // 只选图片，不支持相机和其他功能
            .isCompress(true)
            .compressQuality(40)
            .minimumCompressSize(100) // 小于100kb的图片不压缩
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Only the first item of result is added; for example, if the picker returns two items, one is
     * kept. Null or empty results and a full list of three change nothing.
     */
    private fun updateImageList(result: List<LocalMedia>?) {
        if (!result.isNullOrEmpty()) {
            // 检查是否已达到最大图片数量
            if (selectedMedia.size >= 3) {
                AppLog.i(TAG, "updateImageList: 最多只能选择3张图片")
                return
            }
            val localMedia = result[0]
            selectedMedia.add(localMedia)
            AppLog.i(TAG, "updateImageList: 当前图片数量 = ${selectedMedia.size}")
            // Hands selectedMedia to the adapter again and redraws the whole grid after each
            // addition.
            imageAdapter.setList(selectedMedia)
            imageAdapter.notifyDataSetChanged()
            // 将所有选中的图片都加入到待上传列表
            pendingUploads.clear()
            // Keeps the queue mirroring the selection; the submit handler rebuilds it anyway
            // before uploading.
            pendingUploads.addAll(selectedMedia)
            AppLog.i(TAG, "updateImageList: 待上传图片数量 = ${pendingUploads.size}")
            if (pendingUploads.isNotEmpty()) {
                AppLog.i(TAG, "updateImageList: ${pendingUploads.peek()}")
            }
        }
    }

    /**
     * 开始上传下一张图片
     */
    private fun uploadNextImage() {
        // An empty queue only logs; the progress dialog is left as it is.
        if (pendingUploads.isEmpty()) {
            AppLog.w(TAG, "没有需要上传的图片")
            return
        }
        // peek, not poll: the head stays queued until the upload outcome decides whether it is
        // removed.
        val mediaFile = pendingUploads.peek()
        if (mediaFile == null) {
            AppLog.e(TAG, "媒体文件为null")
            // Each local failure in this method moves on to the next picture through
            // uploadNextOrFail instead of stopping the chain.
            uploadNextOrFail()
            return
        }
        // 获取压缩后的图片路径
        val imagePath = mediaFile.compressPath
            ?: mediaFile.cutPath
            ?: mediaFile.path
            ?: mediaFile.realPath
            // Android Q
            ?: mediaFile.androidQToPath
        // The Elvis chain takes the first non-null path in the order compressed, cropped,
        // original, real, Android Q; an empty string is not null and stops the chain, so for
        // example compressPath = "" lands here as an empty path.
        if (imagePath.isNullOrEmpty()) {
            AppLog.e(TAG, "图片路径为空")
            uploadNextOrFail()
            return
        }
        // 验证文件是否存在
        val file = FileUtils.getFileByPath(imagePath)
        if (file == null) {
            AppLog.e(TAG, "无法根据路径创建文件: $imagePath")
            uploadNextOrFail()
            return
        }
        if (!file.exists()) {
            AppLog.e(TAG, "文件不存在: ${file.absolutePath}")
            uploadNextOrFail()
            return
        }
        AppLog.i(TAG, "uploadImg: $imagePath")
        // Only an existing file reaches the network step.
        uploadImg(file)
    }

    /**
     * 上传图片进行以前检查token
     */
    private fun uploadImg(file: File) {
        // Reads the user on IO, then does all HTTP and UI work inside runOnUiThread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val currentUser = authRepository.getCurrentUser()
                val token = currentUser?.token ?: ""

                // Without a user or token the chain stops with the queue untouched; the next
                // submit clears and rebuilds it.
                if (currentUser == null || token.isEmpty()) {
                    runOnUiThread {
                        ToastUtils.showShort(R.string.please_log_in_first)
                        DialogHelper.hideDialog()
                    }
                    return@launch
                }

                runOnUiThread {
                    // Requests an upload token first; onSubscribe shows the committing dialog,
                    // which showCommittingDialog shows only once across repeated pictures.
                    HttpHelper.getInstance().getQiLiuYunToken(
                        token,
                        object : Observer<BaseResponse<AvatarTokenResponse>> {
                            override fun onSubscribe(d: Disposable) {
                                showCommittingDialog()
                            }

                            override fun onNext(response: BaseResponse<AvatarTokenResponse>) {
                                // Three outcomes: success uploads the file with the returned
                                // token; a 401 code or an error message containing "token" is
                                // treated as an expired login; anything else shows the HTTP error
                                // and hides the dialog.
                                if (response.isSuccess()) {
                                    // The upload callback gives the stored key; on success the
                                    // picture URL is built from it and passed on to
                                    // uploadImgsFinish, which drives the next step.
                                    QiLiuYunUtils.uploadAdviceFile(
                                        file,
                                        response.data!!.token,
                                        { key, info, _ ->
                                            if (info.isOK) {
                                                uploadImgsFinish("http://static.feedback-images.example/$key")
                                            } else {
                                                AppLog.i(TAG, "onNext: $info")
                                                // A failed file upload ends the whole chain here,
                                                // unlike path or file problems, which skip to the
                                                // next picture.
                                                ToastUtils.showShort(R.string.upload_pic_failed)
                                                DialogHelper.hideDialog()
                                            }
                                        },
                                        null
                                    )
                                } else if ((response.error != null && response.error.code == 401) || (response.error?.message != null && response.error.message!!
                                        .contains("token"))
                                ) {
                                    //token过期
                                    onTokenExpired()
                                } else {
                                    AppLog.i(TAG, "onNext: " + response.error)
                                    HttpErrorTips.showHttpError(response.error)
                                    DialogHelper.hideDialog()
                                }
                            }

                            // A transport error also ends the chain and hides the dialog.
                            override fun onError(e: Throwable) {
                                ToastUtils.showShort(R.string.network_error)
                                DialogHelper.hideDialog()
                            }

                            // Nothing is hidden on completion, because the chain may still go on
                            // to the next picture and the feedback submit.
                            override fun onComplete() {
                            }
                        })
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "获取用户信息失败: $e")
                runOnUiThread {
                    ToastUtils.showShort(R.string.network_error)
                    DialogHelper.hideDialog()
                }
            }
        }
    }

    private fun checkInputEmpty(): Boolean {
        // Null text is treated as empty, and trimming makes whitespace-only input count as empty
        // too.
        val content = edtFeedback.text?.toString()?.trim() ?: ""
        val isEmpty = StringUtils.isEmpty(content)
        if (isEmpty) {
            ToastUtils.showShort(R.string.feedback_empty)
        }
        return isEmpty
    }

    /**
     * 指定当前key上传完毕（上传一张图片就会回调一次）
     */
    fun uploadImgsFinish(imgUrl: String) {
        // 添加到已上传图片列表
        uploadedImageUrls.add(imgUrl)
        // 继续上传下一张图片
        if (pendingUploads.size > 1) {
            // size > 1 means more pictures follow the head; with three pictures the size goes 3,
            // then 2, then 1, and the third success takes the else branch.
            pendingUploads.poll() // 当前图片上传完成，移除
            uploadNextImage()
        } else {
            // Drops the last head, leaving the queue empty once every picture is done.
            pendingUploads.clear()
            // 所有图片上传完成，设置图片URL，提交反馈
            for (i in uploadedImageUrls.indices) {
                val imageUrl = uploadedImageUrls[i]
                // The index picks the field; any index of 2 or more writes image3, and the cap of
                // three keeps it to one such URL.
                if (i == 0) {
                    feedbackBody.image1 = imageUrl
                } else if (i == 1) {
                    feedbackBody.image2 = imageUrl
                } else {
                    feedbackBody.image3 = imageUrl
                }
            }
            // Submits text and URLs together as the last step of the chain.
            uploadFeedback(feedbackBody)
        }
    }

    private fun onTokenExpired() {
        // Posts to the main thread, since callers may run on other threads; on the main thread it
        // runs at once.
        runOnUiThread {
            DialogHelper.hideDialog()
            ToastUtils.showShort(R.string.login_expired_please_reLogin)
        }
    }

    /**
     * 压缩图片
     */
    private fun compressImages(
        result: MutableList<LocalMedia>,
        selectionConfig: PictureSelectionConfig,
    ) {
        // Uses the picker's own settings for threshold, quality, target folder and file name, so
        // compression matches what startPicture asked for.
        Luban.with(this).loadMediaData<Any>(result)
            .ignoreBy(selectionConfig.minimumCompressSize)
            .isCamera(false)
            .setCompressQuality(selectionConfig.compressQuality)
            .setTargetDir(selectionConfig.compressSavePath)
            .isAutoRotating(true)
            .setFocusAlpha(false)
            .setNewCompressFileName(selectionConfig.renameCompressFileName)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(compressedList: MutableList<LocalMedia>) {
                    // Only the first compressed item is kept by updateImageList.
                    updateImageList(compressedList)
                }

                // On failure the uncompressed result is added instead, so a picture is still
                // added.
                override fun onError(e: Throwable?) {
                    // 压缩失败时使用原图
                    updateImageList(result)
                }
            })
            .launch()
    }

    private fun collectDeviceInfo() {
        // Builds a semicolon-separated string of OS version code, OS version name, manufacturer,
        // app version code and app version name, and stores it in the body once per screen.
        val deviceInfo = "设备系统版本码:" + DeviceUtils.getSDKVersionCode() +
                ";设备系统版本号:" + DeviceUtils.getSDKVersionName() +
                ";设备厂商:" + DeviceUtils.getManufacturer()
        val appInfo = "App版本码:" + AppUtils.getAppVersionCode() +
                ";App版本号:" + AppUtils.getAppVersionName()
        AppLog.i(TAG, "collectDeviceInfo: $deviceInfo;$appInfo;")
        feedbackBody.setVersion("$deviceInfo;$appInfo;")
    }

    /**
     * 提交反馈
     */
    fun uploadFeedback(body: FeedbackBody) {
        // Two checks run before sending: a local user with a non-empty token, then the login
        // status check in RoomAuthHelper.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val currentUser = authRepository.getCurrentUser()
                val token = currentUser?.token ?: ""

                if (currentUser == null || token.isEmpty()) {
                    runOnUiThread {
                        ToastUtils.showShort(R.string.please_log_in_first)
                        DialogHelper.hideDialog()
                    }
                    return@launch
                }
                //检查是否过期
                RoomAuthHelper.checkLoginStatusInBackground { isValid ->
                    if (isValid) {
                        runOnUiThread {
                            HttpHelper.getInstance().uploadFeedback(
                                token,
                                body,
                                object : Observer<BaseResponse<FeedbackResponse>> {
                                    override fun onSubscribe(d: Disposable) {
                                        showCommittingDialog()
                                    }

                                    override fun onNext(response: BaseResponse<FeedbackResponse>) {
                                        if (response.isSuccess()) {
                                            ToastUtils.showShort(R.string.thanks_you_feedback)
                                            // Hands result code 17 back to the opening screen
                                            // before closing.
                                            setResult(17)
                                            finish()
                                        } else if ((response.error != null && response.error.code == 401) || (response.error?.message != null && response.error.message!!
                                                .contains("token"))
                                        ) {
                                            //token 过期
                                            onTokenExpired()
                                        } else {
                                            // The server error is shown here without hiding the
                                            // dialog in this branch.
                                            HttpErrorTips.showHttpError(response.error)
                                        }
                                    }

                                    override fun onError(e: Throwable) {
                                        AppLog.e(TAG, "upload error:$e")
                                        ToastUtils.showShort(R.string.network_error)
                                        DialogHelper.hideDialog()
                                    }

                                    override fun onComplete() {
                                        // Hides the progress dialog when the request stream
                                        // completes.
                                        DialogHelper.hideDialog()
                                    }
                                })
                        }
                    } else {
                        runOnUiThread {
                            ToastUtils.showShort(R.string.please_log_in_first)
                            DialogHelper.hideDialog()
                        }
                    }
                }
            } catch (e: Exception) {
                AppLog.e(TAG, "获取用户信息失败: $e")
                runOnUiThread {
                    ToastUtils.showShort(R.string.network_error)
                    DialogHelper.hideDialog()
                }
            }
        }
    }

    /**
     * 显示提交框
     */
    private fun showCommittingDialog() {
        // The guard lets the image upload and the feedback submit share one dialog instead of
        // stacking two.
        if (!DialogHelper.isShown()) {
            DialogHelper.showDialog(mContext, R.string.committing)
        }
    }

    /**
     * 上传失败，继续下一个
     * */
    private fun uploadNextOrFail() {
        // Drops the failed head; for example, with [A, B] after A has already succeeded, a missing
        // B empties the queue, so the failure toast shows and no feedback is sent.
        pendingUploads.poll()
        if (!pendingUploads.isEmpty()) {
            uploadNextImage()
        } else {
            pendingUploads.clear()
            DialogHelper.hideDialog()
            ToastUtils.showShort(R.string.upload_pic_failed)
        }
    }

    /**
     * 处理相册选择结果
     */
    private fun handleAlbumResult(data: Intent?) {
        // A null Intent means nothing was picked.
        if (data == null) return

        val selectionConfig = PictureSelectionConfig.getInstance()
        // Turns the returned Intent into LocalMedia items using the same global picker config that
        // startPicture set.
        val result =
            SystemAlbumResultHandler.handleSystemAlbumResult(this, data, selectionConfig)
        if (result.isNotEmpty()) {
            if (selectionConfig.isCompress) {
                // Compression is asynchronous; the list is updated from its listener, not here.
                compressImages(result, selectionConfig)
            } else {
                updateImageList(result)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A crop error is logged and handled before the result-code check, so it never reaches the
        // request-code branches.
        if (resultCode == UCrop.RESULT_ERROR) {
            val cropError = data?.let { UCrop.getError(it) }
            AppLog.i(TAG, "onActivityResult: 裁剪失败: ${cropError?.message}")
            return
        }
        // Cancelled or other non-OK results are ignored.
        if (resultCode != RESULT_OK) {
            return
        }

        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                handleAlbumResult(data)
            }

            UCrop.REQUEST_CROP -> {
                // A successful crop is wrapped in a LocalMedia with only cutPath set, so
                // uploadNextImage uses that cropped file because compressPath is null.
                val resultUri = UCrop.getOutput(data!!)
                if (resultUri != null) {
                    val croppedFile = File(resultUri.path ?: "")
                    // A crop output that is no longer on disk is silently ignored.
                    if (croppedFile.exists()) {
                        // 创建LocalMedia对象并更新到列表中
                        val localMedia = LocalMedia().apply {
                            cutPath = croppedFile.absolutePath
                            isCut = true
                        }
                        updateImageList(listOf(localMedia))
                    }
                }
            }

            UCrop.RESULT_ERROR -> {
                val cropError = UCrop.getError(data!!)
                AppLog.i(TAG, "onActivityResult: 裁剪失败: ${cropError?.message}")
            }
        }
    }

    override fun onDestroy() {
        // 清理状态
        selectedMedia.clear()
        pendingUploads.clear()
        uploadedImageUrls.clear()
        super.onDestroy()
    }

    /**
     * 返回键关闭页面
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key closes the screen directly; every other key returns false here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return false
    }
}
