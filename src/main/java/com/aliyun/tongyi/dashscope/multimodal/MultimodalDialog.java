/*
 * Runs one duplex WebSocket dialog session. Public calls queue start, stop and text directives
 * onto a private HandlerThread. There, doStart opens the socket, sends a run-task frame and blocks
 * until markReady or a 10-second timeout, and doStop sends finish-task and waits for markComplete.
 * One MultimodalRequest frame is reused for every later message, with its action and input
 * rewritten before each send. createConversation must run before start, because doStart uses the
 * request params and connection callback it stores. Audio is sent directly on the caller's thread
 * once the socket is connected and markReady has raised the handshake flag.
 */
package com.aliyun.tongyi.dashscope.multimodal;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.aliyun.tongyi.dashscope.common.WSRequestFrame;
import com.aliyun.tongyi.dashscope.common.transport.Connection;
import com.aliyun.tongyi.dashscope.common.transport.javawebsocket.JWebSocketClient;
import com.aliyun.tongyi.dashscope.multimodal.params.MultiModalRequestParam;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class MultimodalDialog {
    private static final String TAG = "MultimodalDialog";

    // 超时时间常量(秒)
    private static final int TIMEOUT_SECONDS = 10;
    private static final Integer DEFAULT_SAMPLE_RATE = 16000;
    private static final String DEFAULT_FORMAT = "pcm";
    // 消息类型定义
    private static final int MSG_START = 1;
    private static final int MSG_STOP = 2;
    private static final int MSG_SEND_DIRECTIVE = 5;
    /**
     * Sent as dialog_id. When it is null or empty, the start frame leaves the key out.
     */
    public String currentDialogId = "";


    // Handler相关
    private Handler multimodalHandler;
    private HandlerThread handlerThread;
    /**
     * Set true by doStart only after a connection exists. It is cleared by stop, close, a failed
     * start, setStopTag and createConversation, and it makes a second start return early while a
     * session runs.
     */
    private final AtomicBoolean onRequesting = new AtomicBoolean(false);
    /**
     * Raised by markReady and lowered by start; sendAudioData sends nothing until it is true.
     */
    private final AtomicBoolean isHandshaking = new AtomicBoolean(false);
    /**
     * Used only by close, through tryLock, so a close that overlaps another returns at once
     * instead of waiting.
     */
    private final ReentrantLock lock = new ReentrantLock();

    // 同步计数器
    private CountDownLatch readyLatch;
    private CountDownLatch completeLatch;

    /**
     * The context is held weakly, so this object does not keep it alive.
     */
    private final WeakReference<Context> contextRef;
    private final URI serverUri;
    private String model = "multimodal-dialog";


    // 运行时变量
    private JWebSocketClient client;
    private Connection conn;
    private ConnectionImpl dialogConnectionImpl;
    private MultiModalRequestParam requestParam;
    private MultimodalRequest multimodalRequest;
    private Map<String, String> httpHeaderMap;

    // 超时相关变量
    private String currentTaskId;
    private String workspaceId = null;
    private final String appId;
    private final Constant.DialogMode dialogMode;

    /**
     * Validates the arguments and then starts the handler thread. Each instance owns that thread
     * until destroy. A null or empty URL falls back to the default endpoint.
     */
    public MultimodalDialog(Context context, String wsServerUrl, String workspaceId, String appId, Constant.DialogMode dialogMode) {

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("AppId cannot be null or empty");
        }
        if (dialogMode == null) {
            throw new IllegalArgumentException("DialogMode cannot be null");
        }

        this.contextRef = new WeakReference<>(context);
        this.serverUri = createServerUri(wsServerUrl);
        this.workspaceId = workspaceId;
        this.appId = appId;
        this.dialogMode = dialogMode;
        initHandler(); // 在构造函数中初始化Handler

    }

    /**
     * 发送消息到Handler线程
     */
    private void sendMessage(int type) {
        sendMessage(type, null);
    }

    /**
     * After destroy the handler is null, so the message is dropped with only a log line.
     */
    private void sendMessage(int msgType, Object msgBody) {
        if (multimodalHandler != null) {
            Message msg = multimodalHandler.obtainMessage(msgType, msgBody);
            multimodalHandler.sendMessage(msg);
        } else {
            Log.e(TAG, "Handler not initialized");
        }
    }

    /**
     * Same as the other constructor, but workspaceId stays null, so start frames never carry
     * workspace_id.
     */
    public MultimodalDialog(Context context, String serverUrl, String appId, Constant.DialogMode dialogMode) {

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("AppId cannot be null or empty");
        }
        if (dialogMode == null) {
            throw new IllegalArgumentException("DialogMode cannot be null");
        }

        this.contextRef = new WeakReference<>(context);
        this.serverUri = createServerUri(serverUrl);
        this.appId = appId;
        this.dialogMode = dialogMode;
        initHandler(); // 在构造函数中初始化Handler

    }

    /**
     * 构建开始请求消息
     */
    private MultimodalRequest buildStartRequest(MultiModalRequestParam requestParam) {
        final MultimodalRequest multimodalRequest = new MultimodalRequest();

        //header
        multimodalRequest.header.setAction("run-task");
        // Example: a UUID such as 123e4567-e89b-... loses its dashes and becomes a 32-character
        // id. It is kept for timeout messages.
        currentTaskId = UUID.randomUUID().toString().replaceAll("-", "");
        multimodalRequest.header.setTaskId(currentTaskId);
        multimodalRequest.header.setStreaming("duplex");
        //payload
        multimodalRequest.payload.setModel(model);
        Map<String, Object> input = new HashMap<>();
        // dialog_id is added only when a dialog id was passed to start, so an empty value asks for
        // a new dialog rather than naming one.
        if (currentDialogId != null && !currentDialogId.isEmpty()) {
            input.put("dialog_id", currentDialogId); // dialogId
        }
        input.put("app_id", appId); // appId
        if (workspaceId != null && !workspaceId.isEmpty()) {
            input.put("workspace_id", workspaceId); // workspaceId
        }
        input.put("directive", "Start"); // 指令
        multimodalRequest.payload.setInput(input);
        multimodalRequest.payload.setParameters(requestParam.getParameters());
        return multimodalRequest;
    }

    /**
     * These headers go on the WebSocket handshake, with the API key sent as a bearer token.
     */
    private Map<String, String> buildWSConnectRequest(String apiKey) {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Android");
        headers.put("Authorization", "bearer " + apiKey);
        headers.put("Accept", "application/json");
        return headers;
    }

    private URI createServerUri(String wsServerUrl) {

        return (wsServerUrl != null && !wsServerUrl.isEmpty()) ?
                URI.create(wsServerUrl) :
                URI.create("wss://dashscope.aliyuncs.com/api-ws/v1/inference");
    }

    /**
     * 执行发送文本指令
     */
    private synchronized void doSendTextDirective(String text) {
        if (conn == null || multimodalRequest == null) {
            Log.w(TAG, "Cannot send directive, connection or request not ready");
            return;
        }
        multimodalRequest.header.setAction("continue-task");
        multimodalRequest.updateInput(text);
        conn.sendText(multimodalRequest.toJSONObject().toString());
    }

    /**
     * 执行开始操作
     */
    private void doStart() {
        Log.d(TAG, "Handling doStart event");

        // Returns early if a session is already active.
        if (onRequesting.get()) {
            Log.e(TAG, "Still on speech recognizing, please wait for current request to complete!");
            return;
        }

        try {
            // A new client is built on every start, using the headers stored by start.
            client = new JWebSocketClient(serverUri, httpHeaderMap);
            conn = client.connect(dialogConnectionImpl);
            // onRequesting is still false here, so a later start can try again.
            if (conn == null) {
                Log.e(TAG, "Failed to establish connection");
                return;
            }

            onRequesting.set(true);
            // The latches are created before the start frame goes out, so a fast markReady reply
            // finds a live latch to count down.
            completeLatch = new CountDownLatch(1);
            readyLatch = new CountDownLatch(1);

            multimodalRequest = buildStartRequest(requestParam);
            String message = multimodalRequest.toJSONObject().toString();

            Log.i(TAG, "Sending start message: " + message);
            conn.sendText(message);

            // 等待连接确认
            waitForReady();

        } catch (Exception e) {
            // Any failure clears the active flag and shuts the client so start can be called
            // again.
            Log.e(TAG, "Error in doStart: " + e.getMessage(), e);
            onRequesting.set(false);
            if (client != null) {
                client.shutdown();
            }
        }
    }

    /**
     * 执行停止操作
     */
    private void doStop() {
        Log.d(TAG, "Handling doStop event");

        try {
            // 检查当前状态
            if (client != null && (client.getStatus() == JWebSocketClient.WebsocketStatus.STATUS_FAILED
                    || client.getStatus() == JWebSocketClient.WebsocketStatus.STATUS_CLOSED)) {
                Log.i(TAG, "Request already over, skipping stop");
                onRequesting.set(false);
                return;
            }

            // 检查是否还在等待ready状态
            if (readyLatch != null && readyLatch.getCount() > 0) {
                Log.i(TAG, "Stopping while still waiting for start confirmation");
                onRequesting.set(false);
                if (client != null) {
                    client.shutdown();
                }
                return;
            }

            // 发送停止指令
            synchronized (this) {
                if (multimodalRequest != null && conn != null) {
                    multimodalRequest.header.setAction("finish-task");
                    multimodalRequest.updateInput("Stop");
                    conn.sendText(multimodalRequest.toJSONObject().toString());
                    if (client != null) {
                        client.setStatus(JWebSocketClient.WebsocketStatus.STATUS_STOP);
                    }
                }
            }

            // 等待完成确认
            waitForComplete();
            onRequesting.set(false);
            close();

        } catch (Exception e) {
            // Errors are only logged. onRequesting keeps whatever value it had.
            Log.e(TAG, "Error in doStop: " + e.getMessage(), e);
        }
    }

    /**
     * 处理超时情况
     */
    private void handleTimeout(String timeoutType, String taskId) {
        String errorMsg = String.format("Timeout after %d seconds waiting for %s. task_id: %s",
                TIMEOUT_SECONDS, timeoutType, taskId);
        Log.e(TAG, errorMsg);

        if (dialogConnectionImpl != null) {
            NetworkErrorException exception = new NetworkErrorException(errorMsg);
            dialogConnectionImpl.onError(exception);
        }
    }

    /**
     * The handler handles one message at a time in arrival order, so start, directives and stop
     * run strictly one after another.
     */
    private void initHandler() {
        Log.d(TAG, "Initializing handler thread");

        handlerThread = new HandlerThread("MultimodalDialogThread");
        handlerThread.start();

        multimodalHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START:
                        doStart();
                        break;

                    case MSG_STOP:
                        doStop();
                        break;
                    case MSG_SEND_DIRECTIVE:
                        doSendTextDirective((String) msg.obj);
                        break;
                    default:
                        Log.w(TAG, "Unknown message type: " + msg.what);
                        break;
                }
            }
        };

        Log.d(TAG, "Handler thread initialized");
    }

    /**
     * 检查是否已完成
     */
    private boolean isCompleted() {
        return completeLatch == null || completeLatch.getCount() == 0;
    }

    /**
     * 发送心跳
     */
    private void sendHeartBeat() {
        sendTextDirective("HeartBeat");
    }

    /**
     * 发送文本指令
     */
    private void sendTextDirective(String directive) {
        // 验证参数
        if (directive == null || directive.isEmpty()) {
            Log.w(TAG, "Directive is null or empty, ignoring");
            return;
        }

        sendMessage(MSG_SEND_DIRECTIVE, directive);
    }

    /**
     * 等待完成确认
     */
    private void waitForComplete() {
        // Returns right away if no session was started or completion was already signalled.
        if (completeLatch == null || completeLatch.getCount() <= 0) {
            return;
        }

        try {
            if (!completeLatch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                handleTimeout("complete confirmation", currentTaskId);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the handler thread can still see it.
            Thread.currentThread().interrupt();
            Log.e(TAG, "Interrupted while waiting for complete", e);
        }
    }

    /**
     * 等待连接确认
     */
    private void waitForReady() {
        if (readyLatch == null || readyLatch.getCount() <= 0) {
            return;
        }

        try {
            if (!readyLatch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                // A timeout reports an error, but doStart does not tear down the connection
                // afterwards.
                handleTimeout("start confirmation", currentTaskId);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e(TAG, "Interrupted while waiting for ready", e);
        }
    }

    /**
     * 关闭连接
     */
    public void close() {
        Log.d(TAG, "close");

        if (!lock.tryLock()) {
            return;
        }

        try {
            onRequesting.set(false);
            if (conn != null && client != null) {
                client.shutdown();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 创建会话
     */
    public void createConversation(MultiModalRequestParam requestParam, IDialogCallback callback) {
        if (requestParam == null) {
            throw new IllegalArgumentException("MultiModalRequestParam cannot be null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }

        Log.d(TAG, "createConversation");

        this.requestParam = requestParam;
        this.dialogConnectionImpl = new ConnectionImpl(this, callback);
        this.onRequesting.set(false);
        this.currentDialogId = "";
    }

    /**
     * 销毁实例
     */
    public void destroy() {
        Log.i(TAG, "Destroying MultimodalDialog");

        // 首先尝试关闭连接
        close();

        // 清理Handler和线程
        if (multimodalHandler != null) {
            multimodalHandler.removeCallbacksAndMessages(null); // 清除所有回调和消息
        }

        if (handlerThread != null) {
            handlerThread.quitSafely(); // 安全退出Handler线程
            handlerThread = null;
            multimodalHandler = null;
        }
    }

    /**
     * 获取当前模型
     */
    public String getModel() {
        return model;
    }

    /**
     * 中断请求
     */
    public void interrupt() {
        sendTextDirective("RequestToSpeak");
    }

    /**
     * 标记完成
     */
    public void markComplete() {
        // Releases doStop's waitForComplete and ends the heartbeat loop.
        if (completeLatch != null) {
            completeLatch.countDown();
        }
    }

    /**
     * 标记准备就绪
     */
    public void markReady() {
        // Only the first call on a live latch raises the handshake flag and unblocks doStart.
        // Repeat calls change nothing.
        if (readyLatch != null && readyLatch.getCount() > 0) {
            isHandshaking.set(true);
            readyLatch.countDown();
        }
    }

    /**
     * 请求响应
     */

    public synchronized void requestToRespond(String type, String text, MultiModalRequestParam requestParam) {
        if (type == null || type.isEmpty()) {
            throw new IllegalArgumentException("Type cannot be null or empty");
        }
        if (text == null) {
            throw new IllegalArgumentException("Text cannot be null or empty");
        }

        // This runs on the caller's thread, not the handler thread, and edits the same shared
        // frame; the lock on this dialog keeps it from interleaving with directives and stop.
        if (multimodalRequest == null || conn == null) {
            Log.e(TAG, "Request or connection not initialized");
            return;
        }
        // The stored parameters and the frame's parameters are both cleared, so only the params
        // passed here, if any, go out with this message.
        this.requestParam.clearParameters();
        multimodalRequest.payload.setParameters(null);
        multimodalRequest.header.setAction("continue-task");
        //input
        Map<String, Object> customInput = new HashMap<>();
        customInput.put("type", type);
        customInput.put("text", text);
        // This is null if start was given a null dialog id.
        customInput.put("dialog_id", currentDialogId); // dialogId
        customInput.put("directive", "RequestToRespond"); // 指令
        multimodalRequest.setInput(customInput);
        //payload parameters
        if (requestParam != null)
            multimodalRequest.payload.setParameters(requestParam.getParameters());
        String msg = multimodalRequest.toJSONObject().toString();
        Log.d(TAG, "Sending requestToRespond message: " + msg);
        conn.sendText(msg);
    }

    /**
     * 发送音频数据
     */
    public void sendAudioData(byte[] audioData) {

        if (audioData == null) {
            Log.w(TAG, "Audio data is null, ignoring");
            return;
        }
        if (client != null && client.getStatus() == JWebSocketClient.WebsocketStatus.STATUS_CONNECTED && isHandshaking.get()) {
            try {
                conn.sendBinary(audioData);
            } catch (Exception e) {
                Log.e(TAG, "Failed to send audio data: " + e.getMessage());
                // A send failure queues a normal stop.
                stop();
            }
        } else {
            Log.i(TAG, "Connection not ready, buffering data");
        }

    }

    /**
     * 发送心跳循环
     */
    public void sendHeartBeatLoop() {
        if (multimodalHandler == null) {
            return;
        }

        multimodalHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isCompleted()) return;
                sendHeartBeat();
                sendHeartBeatLoop();
            }
        }, 20000);
    }

    /**
     * 发送响应结束事件
     */
    public void sendResponseEnded() {
        sendTextDirective("LocalRespondingEnded");
    }

    /**
     * 发送响应开始事件
     */
    public void sendResponseStarted() {
        sendTextDirective("LocalRespondingStarted");
    }

    /**
     * 设置模型
     */
    public void setModel(String model) {
        if (model == null || model.isEmpty()) {
            throw new IllegalArgumentException("Model cannot be null or empty");
        }
        this.model = model;
    }

    /**
     * 设置停止标志
     */
    public void setStopTag() {
        // Only clears the active flag; the socket is left open.
        onRequesting.set(false);
    }

    /**
     * 开始对话
     */
    public void start(String apiKey, String dialogId) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("ApiKey cannot be null or empty");
        }

        Log.d(TAG, "start");

        if (onRequesting.get()) {
            Log.e(TAG, "Still on speech recognizing, please wait for current request to complete!");
            return;
        }
        this.currentDialogId = dialogId;
        this.httpHeaderMap = buildWSConnectRequest(apiKey);
        isHandshaking.set(false);
        sendMessage(MSG_START);
        Log.d(TAG, "start over");
    }

    /**
     * 开始语音
     */
    public void startSpeech() {
        sendTextDirective("SendSpeech");
    }

    /**
     * 停止对话
     */
    public void stop() {
        Log.d(TAG, "stop");
        // Queued, so it runs after a pending start has finished waiting for ready.
        sendMessage(MSG_STOP);
    }

    /**
     * 停止语音
     */
    public void stopSpeech() {
        sendTextDirective("StopSpeech");
    }

    /**
     * 更新信息
     */
    public synchronized void updateInfo(MultiModalRequestParam updateParams) {
        if (updateParams == null) {
            throw new IllegalArgumentException("UpdateParams cannot be null");
        }

        if (multimodalRequest == null || conn == null) {
            Log.e(TAG, "Request or connection not initialized");
            return;
        }
        this.requestParam.clearParameters();
        multimodalRequest.header.setAction("continue-task");
        //input
        Map<String, Object> customInput = new HashMap<>();
        customInput.put("dialog_id", currentDialogId); // dialogId
        customInput.put("directive", "UpdateInfo"); // 指令
        multimodalRequest.setInput(customInput);

        //payload params
        multimodalRequest.payload.setParameters(updateParams.getParameters());
        String msg = multimodalRequest.toJSONObject().toString();
        Log.d(TAG, "Sending updateInfo message: " + msg);
        conn.sendText(msg);
    }
}
