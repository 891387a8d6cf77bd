/*
 * Registers and unregisters broadcast receivers through `ContextCompat`, which always passes an
 * explicit exported or not-exported flag as newer Android versions require. The short overload
 * defaults to exported.
 */
package com.fenrozo.smartwatch.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

public class RegisterReceiverHelper {

    public static Intent registerReceiver(Context context,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter){
        // Defaults to exported, so broadcasts sent by other apps can reach the receiver.
        return registerReceiver(context, receiver, filter, true);
    }

    public static Intent registerReceiver(Context context,
                                          BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          boolean exported) {
        // Returns whatever the platform registration returns for the filter, which can be a
        // current sticky broadcast or null.
        return ContextCompat.registerReceiver(context, receiver, filter, exported ? ContextCompat.RECEIVER_EXPORTED : ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void unregisterReceiver(Context context,
                                          BroadcastReceiver receiver){
        // Android throws `IllegalArgumentException` if this receiver is not registered on this
        // context.
        context.unregisterReceiver(receiver);
    }
}
