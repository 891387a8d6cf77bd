/*
 * Turns the inflated FTP debug layout into a binding object that holds its views; the layout
 * declares no variables and no expressions. The static table gives each view id a fixed slot. The
 * public constructor has mapBindings fill a 31-slot array from the view tree. The private
 * constructor passes those slots to the superclass in that class's own parameter order, then keeps
 * the root. After that, only the dirty flag changes: invalidateAll sets it and requests a rebind,
 * and executeBindings clears it because no view receives bound data.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityDebugFtpBindingImpl extends ActivityDebugFtpBinding {

    /**
     * Null because the layout includes no other layouts, so mapBindings has no nested bindings to
     * resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array, 1 through 30. Slot 0 is not listed here
     * and holds the root layout.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots follow the order the ids are put here, from tvFtpStatus at 1 to tvLogOutput at 30.
        // A new view needs three things: an entry with a fresh slot, a larger array size in the
        // constructor, and a matching superclass argument.
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvFtpStatus, 1);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etFtpServer, 2);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etFtpPort, 3);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etFtpUsername, 4);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etFtpPassword, 5);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnConnectFtp, 6);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDisconnectFtp, 7);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnListFiles, 8);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnConnectAndroidFtpClient, 9);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDisconnectAndroidFtpClient, 10);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnListFilesAndroidFtpClient, 11);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnUploadTestAndroidFtpClient, 12);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDownloadTestAndroidFtpClient, 13);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnShowAndroidFtpClientStatus, 14);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnUploadOtaFile, 15);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.cbKeepLocalOtaFile, 16);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnListImages, 17);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnListAudios, 18);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnListVideos, 19);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnListAllMedia, 20);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.cbDeleteAfterDownload, 21);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnSelectAll, 22);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnClearSelection, 23);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDownloadSelected, 24);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDownloadAll, 25);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnTestMqtt, 26);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnPublishMqttMessage, 27);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnDisconnectMqtt, 28);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.rvFtpFiles, 29);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvLogOutput, 30);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityDebugFtpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 31 is the highest slot, 30, plus one, so every index from 0 to 30 exists in the array
        // that mapBindings returns.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private ActivityDebugFtpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields; no observable objects are watched, so
        // onFieldChange has nothing to handle. The casts read slots in the superclass parameter
        // order, not slot order. For example, slot 23 (btnClearSelection) goes first and slot 1
        // (tvFtpStatus) second to last. A view of a different type in a slot throws
        // ClassCastException here.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[23]
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[28]
            , (android.widget.Button) bindings[25]
            , (android.widget.Button) bindings[24]
            , (android.widget.Button) bindings[13]
            , (android.widget.Button) bindings[20]
            , (android.widget.Button) bindings[18]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[11]
            , (android.widget.Button) bindings[17]
            , (android.widget.Button) bindings[19]
            , (android.widget.Button) bindings[27]
            , (android.widget.Button) bindings[22]
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[26]
            , (android.widget.Button) bindings[15]
            , (android.widget.Button) bindings[12]
            , (android.widget.CheckBox) bindings[21]
            , (android.widget.CheckBox) bindings[16]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[29]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[30]
            );
        // The root LinearLayout comes from slot 0. Its ordinary tag is cleared, and setRootTag
        // then records this binding on the root so it can be retrieved from that view.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so one rebind is scheduled once construction is done.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every access to mDirtyFlags locks on this binding, so a flag set on one thread is seen
        // by the reset in executeBindings. The field starts with every bit set, and this
        // assignment replaces that with 0x1 during construction.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings rather than running it here.
        requestRebind();
    }

    /**
     * True from construction or any invalidateAll until executeBindings has reset the flag to 0.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any id and value without storing them and returns true; the layout has no variables
     * to assign.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * With no observed fields there is never a change to act on, so it returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Nothing in the layout is bound to data, so a rebind only resets the flag to 0, after which
     * hasPendingBindings reports false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
