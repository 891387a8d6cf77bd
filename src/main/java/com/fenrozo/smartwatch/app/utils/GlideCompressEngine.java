/*
 * Compresses picked images for the picture selector: onCompress submits one task per item to a
 * cached thread pool, and each task loads the image through Glide, writes it as a JPEG into the
 * app's external Pictures/compressed folder and records the outcome on the LocalMedia. An
 * AtomicInteger shared by the tasks counts finished items, and whichever task finishes last calls
 * the listener once with the whole list, on that worker thread. release shuts the pool down, after
 * which onCompress can no longer submit work.
 */
package com.fenrozo.smartwatch.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.fenrozo.smartwatch.app.logging.AppLog;
import com.luck.picture.lib.engine.CompressEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnCallbackListener;
import com.luck.picture.lib.tools.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class GlideCompressEngine implements CompressEngine {

    private ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void onCompress(Context context, List<LocalMedia> selectList, OnCallbackListener<List<LocalMedia>> listener) {
        // Bad input still answers the listener, with an empty list, so a caller waiting for the
        // callback is not left waiting.
        if (context == null || selectList == null || selectList.isEmpty() || listener == null) {
            AppLog.e("GlideCompressEngine", "压缩参数错误");
            if (listener != null) {
                listener.onCall(new ArrayList<>());
            }
            return;
        }

        AppLog.d("GlideCompressEngine", "开始压缩 " + selectList.size() + " 张图片");

        List<Future<?>> futures = new ArrayList<>();
        AtomicInteger counter = new AtomicInteger(0);
        int total = selectList.size();

        // 创建新的结果列表，确保复制一份输入列表
        List<LocalMedia> results = new ArrayList<>(selectList);

        // results, copied above, holds the same LocalMedia objects, so the changes the tasks make
        // to each item show in the list handed back; only the list itself is new.
        for (int i = 0; i < selectList.size(); i++) {
            LocalMedia item = selectList.get(i);
            final int index = i;

            futures.add(executor.submit(() -> compressAndReport(item,context, index, counter, total, listener, results)));
        }

        // 所有任务完成后，通过计数回调确保全部完成
        AppLog.d("GlideCompressEngine", "所有压缩任务已提交，等待异步完成");
    }

    private void compressAndReport(LocalMedia item,Context context, int index, AtomicInteger counter,
                                   int total, OnCallbackListener<List<LocalMedia>> listener, List results) {
        try {
            // 确保使用正确的路径
            String imagePath = item.getPath();
            if (imagePath == null || imagePath.isEmpty()) {
                imagePath = item.getRealPath();
            }

            // 执行压缩
            String compressedPath = compressImage(context, imagePath);

            if (compressedPath != null) {
                // 压缩成功
                item.setCompressPath(compressedPath);
                item.setCompressed(true);
                AppLog.d("GlideCompressEngine", "图片[" + index + "]压缩成功: " + compressedPath);
            } else {
                // 压缩失败，使用原图
                item.setCompressed(false);
                // On failure the item keeps its original path and only the compressed flag is
                // cleared; origPath is looked up just for the log.
                String origPath = item.getPath();
                if (origPath == null || origPath.isEmpty()) {
                    origPath = item.getRealPath();
                }
                AppLog.w("GlideCompressEngine", "图片[" + index + "]压缩失败，使用原图: " + origPath);
            }
        } catch (Exception e) {
            AppLog.e("GlideCompressEngine", "图片[" + index + "]压缩异常: " + e.getMessage());
            // 即使压缩失败，也要标记为未压缩
            item.setCompressed(false);
        } finally {
            // 计数器确保所有任务完成后统一回调
            int done = counter.incrementAndGet();
            AppLog.d("GlideCompressEngine", "压缩进度: " + done + "/" + total);
            // done is counted in finally, so a failed or throwing item still counts; with 3
            // images, the third task to finish, whatever its index, sees done == 3 and makes the
            // single callback.
            if (done == total) {
                AppLog.d("GlideCompressEngine", "所有图片压缩完成，返回结果");
                // 返回结果列表（修改后的副本）
                listener.onCall(results);
            }
        }
    }

    private String compressImage(Context context, String imagePath) {
        if (imagePath == null || imagePath.isEmpty()) {
            AppLog.e("GlideCompressEngine", "图片路径为空");
            return null;
        }

        try {
            // 解析URI
            Uri uri = Uri.parse(imagePath);
            if (uri == null) {
                AppLog.e("GlideCompressEngine", "无法解析图片URI: " + imagePath);
                return null;
            }

            // 同步加载原图
            Bitmap originalBitmap = Glide.with(context)
                    .asBitmap()
                    .load(uri)
                    .submit(1080, 1920)  // 设置最大尺寸
                    .get();  // 同步获取

            // The get() above blocks this worker thread until Glide has decoded a bitmap sized for
            // a 1080x1920 target; Glide does not allow this blocking call on the main thread.
            if (originalBitmap == null) {
                AppLog.e("GlideCompressEngine", "无法加载原始图片: " + imagePath);
                return null;
            }

            // 创建压缩后的文件
            File compressedFile = createCompressFile(context);
            if (compressedFile == null) {
                return null;
            }

            // 压缩并保存图片
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(compressedFile);
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos); // 80%质量
                fos.flush();
            } finally {
                // 回收Bitmap
                if (!originalBitmap.isRecycled()) {
                    // Recycled only once compress is done with the bitmap.
                    originalBitmap.recycle();
                }
                // Closed after the bitmap is recycled, both in finally, so they are released even
                // when writing throws.
                if (fos != null) {
                    fos.close();
                }
            }

            return compressedFile.getAbsolutePath();

        } catch (InterruptedException | ExecutionException e) {
            // Only these checked exceptions become null here; runtime exceptions reach the catch
            // in compressAndReport, which also clears the compressed flag.
            AppLog.e("GlideCompressEngine", "压缩图片异常: " + e.getMessage());
            return null;
        } catch (IOException e) {
            AppLog.e("GlideCompressEngine", "压缩图片异常: " + e.getMessage());
            return null;
        }
    }

    private File createCompressFile(Context context) {
        try {
            File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "compressed");
            if (!dir.exists() && !dir.mkdirs()) {
                AppLog.e("GlideCompressEngine", "创建压缩目录失败");
                return null;
            }

            // The name comes from DateUtils.getCreateFileName with an IMG_ prefix, wrapped as
            // compressed_….jpg.
            String fileName = "compressed_" + DateUtils.getCreateFileName("IMG_") + ".jpg";
            return new File(dir, fileName);
        } catch (Exception e) {
            AppLog.e("GlideCompressEngine", "创建压缩文件异常: " + e.getMessage());
            return null;
        }
    }

    /**
     * 清理资源
     */
    public void release() {
        // shutdown lets tasks already submitted finish and rejects new ones, so a later onCompress
        // would throw RejectedExecutionException from submit.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            AppLog.d("GlideCompressEngine", "压缩引擎资源已释放");
        }
    }

    /**
     * 设置压缩质量
     */
    public void setCompressQuality(int quality) {
        AppLog.d("GlideCompressEngine", "设置压缩质量: " + quality);
    }

    /**
     * 设置最大尺寸
     */
    public void setMaxImageSize(int width, int height) {
        AppLog.d("GlideCompressEngine", "设置最大图片尺寸: " + width + "x" + height);
    }
}
