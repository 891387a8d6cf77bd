package com.aliyun.tongyi.dashscope.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The payload of a DashScope WebSocket request frame: task group, task, function, model, the input map and the
 * optional parameters.
 */
public class Payload {
    private final String taskGroup;
    private final String task;
    private final String function;
    private String model;
    private Object input;
    private Map<String, Object> parameters;

    public Payload(String taskGroup, String task, String function, String model) {
        this.taskGroup = taskGroup;
        this.task = task;
        this.function = function;
        this.model = model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setInput(Object input) {
        this.input = input;
    }

    public Object getInput() {
        return input;
    }

    /** A null value leaves the parameters out of the frame. */
    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("task_group", taskGroup);
        map.put("task", task);
        map.put("function", function);
        map.put("model", model);
        map.put("input", input);
        if (parameters != null) {
            map.put("parameters", parameters);
        }
        return map;
    }
}
