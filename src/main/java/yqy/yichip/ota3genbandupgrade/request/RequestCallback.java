package yqy.yichip.ota3genbandupgrade.request;

import java.util.List;

/** Outcome of the firmware list request. */
public interface RequestCallback {
    void onStart();

    void onSuccess(List<dataFile.ResultBean> resultBeans);

    void onFailure(String message);
}
