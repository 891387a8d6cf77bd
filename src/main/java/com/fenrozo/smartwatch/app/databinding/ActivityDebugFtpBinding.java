/*
 * Exposes the thirty id-bearing views of activity_debug_ftp as public final fields: twenty-one
 * buttons, two checkboxes, four text inputs, a RecyclerView and two TextViews. Static inflate and
 * bind factories pass the layout id to ViewDataBinding, which builds the concrete binding and
 * supplies every view through the protected constructor. The fields are therefore ready as soon as
 * a factory returns. Overloads without a component argument fill in DataBindingUtil's default
 * component and delegate to the deprecated forms.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_debug_ftp}; ActivityDebugFtpBindingImpl maps its views.
 */
public abstract class ActivityDebugFtpBinding extends ViewDataBinding {
  @NonNull
  public final Button btnClearSelection;

  @NonNull
  public final Button btnConnectAndroidFtpClient;

  @NonNull
  public final Button btnConnectFtp;

  @NonNull
  public final Button btnDisconnectAndroidFtpClient;

  @NonNull
  public final Button btnDisconnectFtp;

  @NonNull
  public final Button btnDisconnectMqtt;

  @NonNull
  public final Button btnDownloadAll;

  @NonNull
  public final Button btnDownloadSelected;

  @NonNull
  public final Button btnDownloadTestAndroidFtpClient;

  @NonNull
  public final Button btnListAllMedia;

  @NonNull
  public final Button btnListAudios;

  @NonNull
  public final Button btnListFiles;

  @NonNull
  public final Button btnListFilesAndroidFtpClient;

  @NonNull
  public final Button btnListImages;

  @NonNull
  public final Button btnListVideos;

  @NonNull
  public final Button btnPublishMqttMessage;

  @NonNull
  public final Button btnSelectAll;

  @NonNull
  public final Button btnShowAndroidFtpClientStatus;

  @NonNull
  public final Button btnTestMqtt;

  @NonNull
  public final Button btnUploadOtaFile;

  @NonNull
  public final Button btnUploadTestAndroidFtpClient;

  /**
   * The two CheckBox fields expose their checked state only through the widgets themselves, and
   * this class keeps no copy of it.
   */
  @NonNull
  public final CheckBox cbDeleteAfterDownload;

  @NonNull
  public final CheckBox cbKeepLocalOtaFile;

  /**
   * The four EditText fields are plain views. Their text, etFtpPort included, comes back from
   * getText as an Editable, and this class does no parsing of it.
   */
  @NonNull
  public final EditText etFtpPassword;

  @NonNull
  public final EditText etFtpPort;

  @NonNull
  public final EditText etFtpServer;

  @NonNull
  public final EditText etFtpUsername;

  /**
   * An androidx RecyclerView, so an adapter can be attached directly without a cast.
   */
  @NonNull
  public final RecyclerView rvFtpFiles;

  @NonNull
  public final TextView tvFtpStatus;

  @NonNull
  public final TextView tvLogOutput;

  /**
   * Thirty views arrive in the same alphabetical order as the fields. A subclass must pass each
   * one in exactly this position, because adjacent parameters share a type and a swap would still
   * compile.
   */
  protected ActivityDebugFtpBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnClearSelection, Button btnConnectAndroidFtpClient, Button btnConnectFtp, Button btnDisconnectAndroidFtpClient, Button btnDisconnectFtp, Button btnDisconnectMqtt, Button btnDownloadAll, Button btnDownloadSelected, Button btnDownloadTestAndroidFtpClient, Button btnListAllMedia, Button btnListAudios, Button btnListFiles, Button btnListFilesAndroidFtpClient, Button btnListImages, Button btnListVideos, Button btnPublishMqttMessage, Button btnSelectAll, Button btnShowAndroidFtpClientStatus, Button btnTestMqtt, Button btnUploadOtaFile, Button btnUploadTestAndroidFtpClient, CheckBox cbDeleteAfterDownload, CheckBox cbKeepLocalOtaFile, EditText etFtpPassword, EditText etFtpPort, EditText etFtpServer, EditText etFtpUsername, RecyclerView rvFtpFiles, TextView tvFtpStatus, TextView tvLogOutput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClearSelection = btnClearSelection;
    this.btnConnectAndroidFtpClient = btnConnectAndroidFtpClient;
    this.btnConnectFtp = btnConnectFtp;
    this.btnDisconnectAndroidFtpClient = btnDisconnectAndroidFtpClient;
    this.btnDisconnectFtp = btnDisconnectFtp;
    this.btnDisconnectMqtt = btnDisconnectMqtt;
    this.btnDownloadAll = btnDownloadAll;
    this.btnDownloadSelected = btnDownloadSelected;
    this.btnDownloadTestAndroidFtpClient = btnDownloadTestAndroidFtpClient;
    this.btnListAllMedia = btnListAllMedia;
    this.btnListAudios = btnListAudios;
    this.btnListFiles = btnListFiles;
    this.btnListFilesAndroidFtpClient = btnListFilesAndroidFtpClient;
    this.btnListImages = btnListImages;
    this.btnListVideos = btnListVideos;
    this.btnPublishMqttMessage = btnPublishMqttMessage;
    this.btnSelectAll = btnSelectAll;
    this.btnShowAndroidFtpClientStatus = btnShowAndroidFtpClientStatus;
    this.btnTestMqtt = btnTestMqtt;
    this.btnUploadOtaFile = btnUploadOtaFile;
    this.btnUploadTestAndroidFtpClient = btnUploadTestAndroidFtpClient;
    this.cbDeleteAfterDownload = cbDeleteAfterDownload;
    this.cbKeepLocalOtaFile = cbKeepLocalOtaFile;
    this.etFtpPassword = etFtpPassword;
    this.etFtpPort = etFtpPort;
    this.etFtpServer = etFtpServer;
    this.etFtpUsername = etFtpUsername;
    this.rvFtpFiles = rvFtpFiles;
    this.tvFtpStatus = tvFtpStatus;
    this.tvLogOutput = tvLogOutput;
  }

  @NonNull
  public static ActivityDebugFtpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true, the tree joins root. With false, root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugFtpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugFtpBinding>inflateInternal(inflater, R.layout.activity_debug_ftp, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDebugFtpBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation path that ends in a call with a null root and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugFtpBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the returned root view gets no layout parameters until it is added to a
    // container.
    return ViewDataBinding.<ActivityDebugFtpBinding>inflateInternal(inflater, R.layout.activity_debug_ftp, null, false, component);
  }

  public static ActivityDebugFtpBinding bind(@NonNull View view) {
    // Wraps a view that was inflated from activity_debug_ftp, since the layout id is what selects
    // the binding class for the cast.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDebugFtpBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast to ActivityDebugFtpBinding relies on the view's layout id matching the one tied to
    // this class.
    return (ActivityDebugFtpBinding)bind(component, view, R.layout.activity_debug_ftp);
  }
}
