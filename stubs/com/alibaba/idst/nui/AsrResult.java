package com.alibaba.idst.nui;

/** Stand-in for the NUI SDK's recognition result: the service's whole JSON answer. */
public class AsrResult {
    public String allResponse;

    public AsrResult(String allResponse) {
        this.allResponse = allResponse;
    }
}
