package standin.glasses;

import android.bluetooth.BluetoothGatt;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;

/**
 * Reaches Robolectric's Bluetooth shadows by name: the stand-in runs inside Robolectric (tests and the start
 * command), while the main code is compiled without it.
 */
final class Shadows {
    private Shadows() {
    }

    private static Object shadow(Object real) throws ReflectiveOperationException {
        return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, real);
    }

    /** Calls the shadow's public method of that name and argument count. */
    static Object call(Object real, String name, Object... args) {
        try {
            Object shadow = shadow(real);
            for (Method method : shadow.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    return method.invoke(shadow, args);
                }
            }
            throw new NoSuchMethodException(shadow.getClass().getName() + "." + name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric shadow call failed: " + name, e);
        }
    }

    /** The system's list of GATT links (BluetoothManager.getConnectedDevices): the glasses are in it while linked. */
    static void setSystemLink(Object bluetoothManager, Object device, boolean connected) {
        try {
            java.lang.reflect.Field field = Class.forName("org.robolectric.shadows.ShadowBluetoothManager")
                    .getDeclaredField("bleDevices");
            field.setAccessible(true);
            java.util.List<?> links = (java.util.List<?>) field.get(null);
            synchronized (links) {
                Method deviceOf = Class.forName("org.robolectric.shadows.ShadowBluetoothManager$BleDevice")
                        .getDeclaredMethod("device");
                deviceOf.setAccessible(true);
                for (java.util.Iterator<?> it = links.iterator(); it.hasNext(); ) {
                    if (device.equals(deviceOf.invoke(it.next()))) {
                        it.remove();
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric shadow call failed: bleDevices", e);
        }
        if (connected) {
            call(bluetoothManager, "addDevice", 7 /* GATT */, 2 /* STATE_CONNECTED */, device);
        }
    }

    /**
     * A new RFCOMM socket, made the one that ShadowBluetoothDevice.createRfcommSocketToServiceRecord hands out; its
     * shadow's input-stream feeder and output-stream sink are the far end of the link.
     */
    static android.bluetooth.BluetoothSocket newRfcommSocket() {
        try {
            Object socket = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("newInstanceOf", Class.class)
                    .invoke(null, android.bluetooth.BluetoothSocket.class);
            Class<?> device = Class.forName("org.robolectric.shadows.ShadowBluetoothDevice");
            java.lang.reflect.Field field = device.getDeclaredField("bluetoothSocket");
            field.setAccessible(true);
            synchronized (device) {
                field.set(null, socket);
            }
            return (android.bluetooth.BluetoothSocket) socket;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric shadow call failed: bluetoothSocket", e);
        }
    }

    static boolean isConnected(BluetoothGatt gatt) {
        return (Boolean) call(gatt, "isConnected");
    }

    /** A ShadowBluetoothDevice.BluetoothGattConnectionInterceptor that hands each new BluetoothGatt on. */
    static Object gattInterceptor(Consumer<BluetoothGatt> onNewGatt) {
        try {
            Class<?> type = Class.forName("org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor");
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getName().equals("onNewGattConnection")) {
                    onNewGatt.accept((BluetoothGatt) args[0]);
                    return null;
                }
                return method.getDeclaringClass() == Object.class ? method.invoke(onNewGatt, args) : null;
            });
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the glasses stand-in needs Robolectric", e);
        }
    }
}
