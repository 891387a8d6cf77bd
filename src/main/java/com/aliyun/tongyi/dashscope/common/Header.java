package com.aliyun.tongyi.dashscope.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The header of a DashScope WebSocket request frame: the action (run-task, continue-task or finish-task), the task
 * id and the streaming mode.
 */
public class Header {
    private String action;
    private String taskId;
    private String streaming;

    public void setAction(String action) {
        this.action = action;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setStreaming(String streaming) {
        this.streaming = streaming;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("task_id", taskId);
        map.put("streaming", streaming);
        return map;
    }
}
