package com.alibaba.idst.nui;

/** Stand-in for the NUI SDK's wake-word result (this stand-in spots no wake word). */
public class KwsResult {
}
