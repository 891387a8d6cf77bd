/*
 * Builds the JSON frame sent over the dialog socket: a header, plus a payload created with a fixed
 * task group, task, function and default model. Both parts are turned into maps and wrapped as
 * org.json objects. A single instance is reused, with its input replaced or edited for each
 * message.
 */
package com.aliyun.tongyi.dashscope.multimodal;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.tongyi.dashscope.common.Header;
import com.aliyun.tongyi.dashscope.common.Payload;
import com.aliyun.tongyi.dashscope.common.WSRequestFrame;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultimodalRequest extends WSRequestFrame {
    private static String TASK_GROUP = "aigc";
    private static String TASK =  "multimodal-generation";
    private static String FUNCTION = "generation";
    private static String MODEL = "multimodal-generation";

    public MultimodalRequest() {
        super();
        this.header = new Header();
        this.payload = new Payload(TASK_GROUP, TASK, FUNCTION, MODEL);
    }

    // 直接将Map作为input传递
    public void setInput(Object customInput) {
        Log.d("MultimodalRequest", "requestToRespond customInput: " + JSON.toJSONString(customInput));
        payload.setInput(customInput);
    }

    public JSONObject toJSONObject(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("header", new JSONObject(header.toMap()));
            obj.put("payload", new JSONObject(payload.toMap()));
        } catch (JSONException ex) {
            // JSONException is wrapped as unchecked so callers need no try block.
            throw new RuntimeException(ex);
        }
        return obj;
    }

    /**
     * Expects the input to already be a Map, set by the dialog's start frame or setInput. Only the
     * directive key is overwritten.
     */
    public void updateInput(String directive) {
        Map input= (Map) payload.getInput();
        input.put("directive", directive);
        payload.setInput(input);
    }

}
