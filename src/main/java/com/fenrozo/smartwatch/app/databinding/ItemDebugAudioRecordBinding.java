/*
 * Binds the item_debug_audio_record layout, a LinearLayout holding a Button and two TextViews.
 * inflate builds the layout and passes the root to bind. bind resolves each view by ID and stops
 * at the first one missing with a NullPointerException that names it. Otherwise it builds the
 * binding, whose getRoot returns the LinearLayout.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class ItemDebugAudioRecordBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnPlayRecord;

    @NonNull
    public final TextView tvRecordInfo;

    @NonNull
    public final TextView tvRecordTime;

    /**
     * Private, so instances come only from bind, after every child lookup has succeeded.
     */
    private ItemDebugAudioRecordBinding(@NonNull LinearLayout rootView,
            @NonNull Button btnPlayRecord, @NonNull TextView tvRecordInfo,
            @NonNull TextView tvRecordTime) {
        this.rootView = rootView;
        this.btnPlayRecord = btnPlayRecord;
        this.tvRecordInfo = tvRecordInfo;
        this.tvRecordTime = tvRecordTime;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDebugAudioRecordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDebugAudioRecordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false, so the returned view is the layout's own root. When
        // attachToParent is true, the root is added to parent afterwards, which needs parent to be
        // non-null.
        View root = inflater.inflate(R.layout.item_debug_audio_record, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDebugAudioRecordBinding bind(@NonNull View rootView) {
        // On the first missing view, break out and report its resource name.
        int id;
        // The order of lookups decides which view is reported: if btn_play_record is absent, the
        // method breaks at once and the later two are never searched.
        missingId: {
            id = R.id.btn_play_record;
            Button btnPlayRecord = ViewBindings.findChildViewById(rootView, id);
            if (btnPlayRecord == null) {
                break missingId;
            }

            id = R.id.tv_record_info;
            TextView tvRecordInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvRecordInfo == null) {
                break missingId;
            }

            id = R.id.tv_record_time;
            TextView tvRecordTime = ViewBindings.findChildViewById(rootView, id);
            if (tvRecordTime == null) {
                break missingId;
            }

            return new ItemDebugAudioRecordBinding((LinearLayout) rootView, btnPlayRecord,
                    tvRecordInfo, tvRecordTime);
        }
        // Turns the numeric ID into its package:type/entry resource name so the message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
