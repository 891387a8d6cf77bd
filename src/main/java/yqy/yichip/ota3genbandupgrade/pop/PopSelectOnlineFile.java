/*
 * Shows a full-screen popup that fetches a list of downloadable files over the network and hands
 * the picked file to a download popup. The constructor builds the view, wires the list click and
 * starts the request at once. The request callback turns each outcome into a numbered message for
 * messageHandler, which then updates the loading view, fills the list, or closes the popup.
 * resultList and fileNames are shared by the handler and the click listener, and must stay
 * index-aligned. The context passed in must be an Activity, because showPop casts it to find the
 * window to anchor on.
 */
package yqy.yichip.ota3genbandupgrade.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import yqy.yichip.lib_pro_common.listener.OnFileSelectedListener;
import yqy.yichip.ota3genbandupgrade.R;
import yqy.yichip.ota3genbandupgrade.request.RequestCallback;
import yqy.yichip.ota3genbandupgrade.request.RequestUtil;
import yqy.yichip.ota3genbandupgrade.request.dataFile;

public class PopSelectOnlineFile {

	private PopupWindow popupWindow;
	private Context context;

	/**在线获取文件列表*/
	private ListView fileListView;
	/**文件列表加载界面*/
	private LinearLayout loadingLayout;

	/**
	 * Kept in step with fileNames: both are replaced together when message 2 arrives, so a list
	 * position indexes the same file in each.
	 */
	private List<dataFile.ResultBean> resultList = new ArrayList<>();
	private String[] fileNames;

	/**
	 * Messages from requestCallback: 1 shows the loading view, 2 fills the list, 3 closes the
	 * popup and shows a toast, and 4 only hides the loading view.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1://开始请求文件列表
					loadingLayout.setVisibility(View.VISIBLE);
					break;
				case 2://请求到文件列表
					loadingLayout.setVisibility(View.GONE);
					resultList = (List<dataFile.ResultBean>) msg.obj;
					fileNames = new String[resultList.size()];
					for (int i = 0; i < resultList.size(); i++) {
						Log.d("PopSelectOnlineFile", "开始请求获取文件列表...");
						// For example, names a.bin and b.bin become the labels 文件1：a.bin and
						// 文件2：b.bin, which are the strings the adapter shows and the listener
						// later receives.
						fileNames[i] = "文件" + (i + 1) +"："+ resultList.get(i).getFileName();
					}
					ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, fileNames);
					fileListView.setAdapter(adapter);
					break;
				case 3://请求文件列表失败
					loadingLayout.setVisibility(View.GONE);
					close();
					Toast.makeText(context, "请求文件列表失败，请求检查网络状态是否正常", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					loadingLayout.setVisibility(View.GONE);
					break;
			}
		}
	};

	/**
	 * Declared as a field so it exists before the constructor body runs; onStart is called
	 * synchronously inside RequestGson, so message 1 is posted during construction.
	 */
	private RequestCallback requestCallback = new RequestCallback() {
		@Override
		public void onFailure(String message) {
			Log.e("PopSelectOnlineFile", "请求文件列表失败：" + message);
			Message message1 = new Message();
			message1.what = 3;
			messageHandler.sendMessage(message1);
		}

		@Override
		public void onStart() {
			Log.d("PopSelectOnlineFile", "开始请求获取文件列表...");
			Message message1 = new Message();
			message1.what = 1;
			messageHandler.sendMessage(message1);
		}

		@Override
		public void onSuccess(List<dataFile.ResultBean> resultBeans) {//api返回，非和蓝牙设备通信返回
			Log.w("PopSelectOnlineFile", "请求到文件列表 \n");
			Message message1 = new Message();
			message1.what = 2;
			message1.obj = resultBeans;
			messageHandler.sendMessage(message1);
		}
	};


	public PopSelectOnlineFile(Context context, final OnFileSelectedListener listener) {
		this.context = context;
		View v_upload = View.inflate(context, R.layout.layout_pop_select_online_file, null);
		popupWindow = new PopupWindow(v_upload,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		fileListView = (ListView) v_upload.findViewById(R.id.lv_file_name);
		loadingLayout = (LinearLayout) v_upload.findViewById(R.id.ll_load_file_list);

		//设置列表点击事件
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				String fileName = fileNames[position];
				String fileUrl = resultList.get(position).getUrl();
				Log.d("PopSelectOnlineFile", "选择下载文件" + (position + 1) + "，文件名："+ fileName +"-->文件路径：" + fileUrl);
				if (listener != null){
					// The listener gets the displayed label with its numbering prefix, not the
					// bare file name from the bean.
					listener.onServiceFileSelected(fileName);
				};
				PopDownload popDownload = new PopDownload(context, fileUrl, listener);//下载文件
				popDownload.showPop();

				// Dismisses this popup 500 ms later through the same handler, leaving the download
				// popup on screen.
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						close();
					}
				}, 500);
			}
		});
		RequestUtil.RequestGson("https://ota-files.example/", requestCallback);//开始网络请求

	}

	public void close() {
		if (null == popupWindow) {
			return;
		}
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		if (null == popupWindow) {
			return false;
		} else {
			return popupWindow.isShowing();
		}
	}

	public void showPop() {
		if (null == popupWindow) {
			return;
		}
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);

	}
}
