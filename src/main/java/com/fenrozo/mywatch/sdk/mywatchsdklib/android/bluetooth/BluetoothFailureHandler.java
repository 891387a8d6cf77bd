/*
 * Tracks consecutive command failures per device ID in two concurrent maps, one holding counters
 * and one holding the time of the last failure, and every method that clears a device removes both
 * entries together. recordFailure restarts a device's count when more than 30 seconds have passed
 * since its last failure, then increments the count. Once the count reaches maxConsecutiveFailures
 * it notifies the registered DisconnectCallback and returns true. Null or empty IDs are ignored,
 * and reads for them return zero.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth;

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils.Log2Utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 蓝牙设备失败处理器
 * 负责统计蓝牙命令失败次数，当达到最大连续失败次数时触发断开连接
 */
public class BluetoothFailureHandler {
    
    private static final String TAG = "BluetoothFailureHandler";
    
    // 单例实例
    public static volatile BluetoothFailureHandler instance;
    
    // 每个设备的连续失败次数 <deviceId, failureCount>
    public final ConcurrentHashMap<String, AtomicInteger> failureCounts = new ConcurrentHashMap<>();
    
    // 每个设备的最后失败时间 <deviceId, timestamp>
    public final ConcurrentHashMap<String, Long> lastFailureTimes = new ConcurrentHashMap<>();
    
    // 最大连续失败次数，超过此次数将建议断开连接
    public int maxConsecutiveFailures = 30;
    
    // 断开连接回调接口
    public DisconnectCallback disconnectCallback;
    
    /**
     * 断开连接回调接口
     */
    public interface DisconnectCallback {
        /**
         * 当达到最大连续失败次数时调用
         * @param deviceId 设备ID
         * @param failureCount 连续失败次数
         */
        void onShouldDisconnect(String deviceId, int failureCount);
    }
    
    /**
     * 获取单例实例
     */
    public static BluetoothFailureHandler getInstance() {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, so the lock is taken only while the instance is still null.
        if (instance == null) {
            synchronized (BluetoothFailureHandler.class) {
                if (instance == null) {
                    instance = new BluetoothFailureHandler();
                }
            }
        }
        return instance;
    }
    
    /**
     * 设置最大连续失败次数
     * @param maxFailures 最大连续失败次数
     */
    public void setMaxConsecutiveFailures(int maxFailures) {
        // Applies from the next check, and counts already past a lowered limit trigger on their
        // next failure; a limit of zero or below makes every failure trigger.
        this.maxConsecutiveFailures = maxFailures;
        Log2Utils.logDebug(TAG, "设置最大连续失败次数: " + maxFailures);
    }
    
    /**
     * 设置断开连接回调
     * @param callback 断开连接回调
     */
    public void setDisconnectCallback(DisconnectCallback callback) {
        this.disconnectCallback = callback;
    }
    
    /**
     * 记录命令失败
     * @param deviceId 设备ID
     * @param commandTag 命令标签（用于日志）
     * @return 是否建议断开连接
     */
    public boolean recordFailure(String deviceId, String commandTag) {
        if (deviceId == null || deviceId.isEmpty()) {
            return false;
        }
        
        long currentTime = System.currentTimeMillis();
        
        // 检查是否需要重置失败计数（超过一定时间间隔）
        Long lastFailureTime = lastFailureTimes.get(deviceId);

        if (lastFailureTime != null) {
            // 如果距离上次失败超过30秒，重置计数
            if (currentTime - lastFailureTime > 30000) {
                // Example: a last failure at 10,000 ms and a new one at 40,001 ms differ by
                // 30,001, so the count restarts and this failure becomes 1; a gap of exactly
                // 30,000 ms keeps the old count.
                failureCounts.remove(deviceId);
                lastFailureTimes.remove(deviceId);
                Log2Utils.logDebug(TAG, "设备 " + deviceId + " 失败计数已重置（超过间隔时间）");
            }
        }
        
        // 获取或创建失败计数器
        AtomicInteger counter = failureCounts.get(deviceId);
        if (counter == null) {
            counter = new AtomicInteger(0);
            // putIfAbsent settles a race with another thread creating the same counter, so both
            // threads increment one shared AtomicInteger.
            AtomicInteger existing = failureCounts.putIfAbsent(deviceId, counter);
            if (existing != null) {
                counter = existing;
            }
        }
        
        // 增加失败次数
        int currentCount = counter.incrementAndGet();
        // Stamped on every failure, so the 30-second window runs from the latest failure, not the
        // first.
        lastFailureTimes.put(deviceId, currentTime);
        
        Log2Utils.logDebug(TAG, "设备 " + deviceId + " 命令失败: " + commandTag + 
                      ", 当前失败次数: " + currentCount + "/" + maxConsecutiveFailures);
        
        // 检查是否达到最大连续失败次数
        if (currentCount >= maxConsecutiveFailures) {
            Log2Utils.logDebug(TAG, "设备 " + deviceId + " 连续失败次数达到 " + currentCount + " 次，建议断开连接");
            
            // 触发断开连接回调
            DisconnectCallback callback = disconnectCallback;
            // Read into a local first, so a concurrent setDisconnectCallback cannot null it
            // between the check and the call.
            if (callback != null) {
                try {
                    // Because the test is >=, this fires again on every later failure, such as 30,
                    // 31 and 32 with the default limit, until a success or reset clears the count;
                    // any exception is logged and dropped.
                    callback.onShouldDisconnect(deviceId, currentCount);
                } catch (Exception e) {
                    Log2Utils.logDebug(TAG, "调用断开连接回调失败: " + e.getMessage());
                }
            }
            
            return true; // 建议断开连接
        }
        
        return false; // 不建议断开连接
    }
    
    /**
     * 记录命令成功，重置失败计数
     * @param deviceId 设备ID
     */
    public void recordSuccess(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }
        
        // 重置失败计数
        failureCounts.remove(deviceId);
        lastFailureTimes.remove(deviceId);
        
        Log2Utils.logDebug(TAG, "设备 " + deviceId + " 命令发送成功，重置失败计数");
    }
    
    /**
     * 获取设备的失败次数
     * @param deviceId 设备ID
     * @return 失败次数
     */
    public int getFailureCount(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return 0;
        }
        
        AtomicInteger counter = failureCounts.get(deviceId);
        // Returns the stored count even after its 30-second window has lapsed, because the expiry
        // is applied only inside recordFailure.
        return counter != null ? counter.get() : 0;
    }
    
    /**
     * 重置设备的失败计数
     * @param deviceId 设备ID
     */
    public void resetFailureCount(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }
        
        failureCounts.remove(deviceId);
        lastFailureTimes.remove(deviceId);
        
        Log2Utils.logDebug(TAG, "重置设备 " + deviceId + " 的失败计数");
    }
    
    /**
     * 重置所有设备的失败计数
     */
    public void resetAllFailureCounts() {
        failureCounts.clear();
        lastFailureTimes.clear();
        
        Log2Utils.logDebug(TAG, "重置所有设备的失败计数");
    }
    
    /**
     * 清理指定设备的失败记录（简化接口）
     * @param deviceId 设备ID
     */
    public void cleanupDevice(String deviceId) {
        // Same effect as resetFailureCount; only the log text differs.
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }
        
        failureCounts.remove(deviceId);
        lastFailureTimes.remove(deviceId);
        
        Log2Utils.logDebug(TAG, "清理设备 " + deviceId + " 的失败记录");
    }
    
    /**
     * 检查设备是否应该断开连接
     * @param deviceId 设备ID
     * @return 是否应该断开连接
     */
    public boolean shouldDisconnect(String deviceId) {
        // Uses the possibly stale count from getFailureCount, so a null or empty ID is true only
        // when the limit is zero or below.
        return getFailureCount(deviceId) >= maxConsecutiveFailures;
    }
    
    /**
     * 获取当前监控的设备数量
     * @return 监控设备数量
     */
    public int getMonitoredDeviceCount() {
        return failureCounts.size();
    }
}
