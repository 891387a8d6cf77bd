package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

/** Stand-in for the JieLi OTA SDK's answer to one request. */
public interface IActionCallback<T> {
    void onSuccess(T data);

    void onError(BaseError error);
}
