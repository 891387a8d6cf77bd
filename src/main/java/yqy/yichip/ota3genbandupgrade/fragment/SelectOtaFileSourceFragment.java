/*
 * Lets the user pick where an OTA file comes from in a floating, untitled dialog, and reports the
 * choice as an int code. Each of the three option rows dismisses the dialog and then, if a
 * listener is set, passes its constant (1, 2 or 3). The cancel button only dismisses. The listener
 * also hears when the dialog's view is torn down, which follows any choice or cancel. setListener
 * must therefore be called before the user taps for either callback to fire.
 */
package yqy.yichip.ota3genbandupgrade.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import yqy.yichip.ota3genbandupgrade.R;

public class SelectOtaFileSourceFragment extends DialogFragment {
    public static final int SELECT_OTA_FILE_LOCAL_FILE_MANAGE = 1;
    public static final int SELECT_OTA_FILE_LOCAL_FILE_FIXED = 2;
    public static final int SELECT_OTA_FILE_SERVER = 3;
    /**
     * A plain field that is not kept in saved state. After the fragment is recreated it is null,
     * and taps only dismiss.
     */
    private OnFileSourceSelectedListener listener;

    public static SelectOtaFileSourceFragment getInstance() {
        return new SelectOtaFileSourceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which DialogFragment does after
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.DialogFloat);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view into the dialog
        // itself.
        View view = inflater.inflate(R.layout.fragment_select_ota_file_source, container, false);
        Button cancelBtn = view.findViewById(R.id.btn_cancel);
        TextView tv_file_local_manage = view.findViewById(R.id.tv_file_local_manage);
        TextView tv_file_local_fixed = view.findViewById(R.id.tv_file_local_fixed);
        TextView tv_file_server = view.findViewById(R.id.tv_file_server);
        tv_file_local_manage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                // dismiss() only schedules the removal, so the listener below still runs in this
                // click, before onDestroyView reports the teardown.
                SelectOtaFileSourceFragment.this.dismiss();
                if(listener != null)
                    listener.onFileSourceSelected(SELECT_OTA_FILE_LOCAL_FILE_MANAGE);
            }
        });
        tv_file_local_fixed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                SelectOtaFileSourceFragment.this.dismiss();
                if(listener != null)
                    listener.onFileSourceSelected(SELECT_OTA_FILE_LOCAL_FILE_FIXED);
            }
        });
        tv_file_server.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                SelectOtaFileSourceFragment.this.dismiss();
                if(listener != null)
                    listener.onFileSourceSelected(SELECT_OTA_FILE_SERVER);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                SelectOtaFileSourceFragment.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(listener != null){
            listener.onSelectOtaFileFragmentDestroy();
        }
    }

    public void setListener(OnFileSourceSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFileSourceSelectedListener {
        void onFileSourceSelected(int source);
        void onSelectOtaFileFragmentDestroy();
    }
}
