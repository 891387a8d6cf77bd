/*
 * Asks for runtime permissions behind a rationale dialog shown over the current top activity.
 * showPermissionDialogRequestPermissions first checks the grant state; if anything is missing it
 * calls showPermissionDialog with descriptions from PermissionMapper, and the positive button
 * starts the PermissionUtils request whose outcome goes to the caller's callback. The remaining
 * methods give version-dependent permission names and read a theme color for the dialog's button.
 */
package com.fenrozo.mywatch.commonlib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;

public class PermissionHelper {

    /**
     * Resolves the attribute through references and returns its data, or 0 when it does not
     * resolve, so a real color whose value is 0 cannot be told apart from a missing attribute.
     */
    public static int getThemeColor(Context context, int themeAttrId){
        TypedValue typedValue=new TypedValue();
        if(context.getTheme().resolveAttribute(themeAttrId,typedValue,true)){
            return typedValue.data;
        }
        return 0;
    }

    /**
     * Sets the width to 95% of the screen, e.g. 1080 px gives 1026, and centers the dialog;
     * showPermissionDialog calls this after dialog.show().
     */
    static void applyDialogLayout(AlertDialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (ScreenUtils.getScreenWidth() * 0.95);
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    /**
     * Android 13 (TIRAMISU) and later read images with READ_MEDIA_IMAGES; older versions use
     * READ_EXTERNAL_STORAGE.
     */
    public static String getGalleryPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?  Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static String[] getIncomingCallNotificationPermissions() {
        return new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE};
    }

    public static boolean isGreaterOrEqualAndroid13() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Does nothing when there is no live top activity. The message puts each permission on its own
     * line inside permission_tips_format after the group name. The dialog cannot be cancelled by
     * back or outside touch; each button dismisses it first and then calls its listener, if one is
     * given, with BUTTON_NEGATIVE or BUTTON_POSITIVE.
     */
    public static void showPermissionDialog(DialogInterface.OnClickListener neButtonListener, DialogInterface.OnClickListener positiveButtonListener, String permissionGroupName, String... permissions) {
        StringBuilder builder = new StringBuilder();
        Activity topActivity = ActivityUtils.getTopActivity();
        if (!ActivityUtils.isActivityAlive(topActivity)) {
            return;
        }
        for (String permission : permissions) {
            builder.append(permission).append("\n");
        }
        String tips = topActivity.getString(R.string.permission_tips_format, permissionGroupName, builder.toString());
        View view = LayoutInflater.from(topActivity).inflate(R.layout.layout_commonlib_permission_dialog, null);
        TextView title = view.findViewById(R.id.tv_permission_title);
        TextView message = view.findViewById(R.id.tv_permission_message);
        Button negativeButton = view.findViewById(R.id.btn_permission_negative);
        Button positiveButton = view.findViewById(R.id.btn_permission_positive);
        if (title != null) {
            title.setText(topActivity.getString(R.string.warn));
        }
        if (message != null) {
            message.setText(tips);
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(topActivity);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(false);
        AlertDialog dialog = dialogBuilder.create();
        if(dialog.getWindow()!=null){
            // Clears the default dialog background so only the inflated layout is drawn.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener((v -> {
                dialog.dismiss();
                if (neButtonListener != null) {
                    neButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }));
        }
        if (positiveButton != null) {
            // Tints the positive button with colorPrimary from the activity theme; a result of 0
            // is taken as unresolved and leaves the layout's own color.
            int primaryColor = PermissionHelper.getThemeColor(topActivity, R.attr.colorPrimary);
            if (primaryColor != 0){
                positiveButton.setTextColor(primaryColor);
            }
            positiveButton.setOnClickListener((v -> {
                dialog.dismiss();
                if (positiveButtonListener != null) {
                    positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }));
        }
        dialog.show();
        applyDialogLayout(dialog);
    }

    /**
     * When every permission is already granted, onGranted runs at once and no dialog appears.
     * Otherwise the dialog shows mapped descriptions, and the negative button calls no callback at
     * all. After the positive button, a full grant calls onGranted; any denial calls onDenied, and
     * if some permission was denied forever the app's settings page opens and a toast names the
     * group.
     */
    public static void showPermissionDialogRequestPermissions(@NonNull PermissionUtils.SimpleCallback callback, String permissionGroupName, String... permissions) {
        if (!PermissionUtils.isGranted(permissions)) {
            showPermissionDialog(null, (dialog, which) -> {
                PermissionUtils.permission(permissions).callback((isAllGranted, granted, deniedForever, denied) -> {
                    if (isAllGranted) {
                        callback.onGranted();
                    } else {
                        callback.onDenied();
                        if (CollectionUtils.isNotEmpty(deniedForever)) {
                            ActivityUtils.startActivity(IntentUtils.getLaunchAppDetailsSettingsIntent(AppUtils.getAppPackageName()));
                            ToastUtils.showLong(String.format(StringUtils.getString(R.string.permission_helper_permission_refuse), permissionGroupName));
                        }
                    }
                }).request();
            }, permissionGroupName, PermissionMapper.getPermissionDescriptions(permissions));
        } else {
            callback.onGranted();
        }
    }
}
