/*
 * Stand-in for the Realsil SDK's SPP transport (com.realsil.sdk, not served). It plays the far end
 * of the link from a device's state: each command is acknowledged (status 0, or the status set in
 * refused) and answered with the device's data, on the main looper as the SDK's reader thread would.
 */
package com.realsil.sdk.bbpro.core.transportlayer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SppTransportLayer {

    private static SppTransportLayer instance;

    /** The device's state: connected, its info (0x0600), image versions (0x0601), image sizes (0x0608), battery. */
    public boolean connected = true;
    public byte[] deviceInfo = {1, 2, 0, 16}, imageVersions = {1, 0, 3, 0}, imageSizes = {0, 64, 0, 0};
    public int battery = 90;
    /** Commands the device refuses, with the ack status it gives (1 or 2). */
    public final Map<Integer, Integer> refused = new HashMap<>();
    /** Every command sent, in order. */
    public final List<Integer> sent = new ArrayList<>();

    private final List<TransportLayerCallback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized SppTransportLayer getInstance() {
        if (instance == null) {
            instance = new SppTransportLayer();
        }
        return instance;
    }

    public void register(TransportLayerCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(TransportLayerCallback callback) {
        callbacks.remove(callback);
    }

    public boolean sendCmd(short opcode, byte[] params) {
        if (!connected) {
            return false;
        }
        sent.add((int) opcode);
        Integer status = refused.get((int) opcode);
        handler.post(() -> {
            for (TransportLayerCallback c : new ArrayList<>(callbacks)) {
                c.onAckReceive(new AckPacket(opcode, status == null ? 0 : status));
            }
            if (status != null) {
                return;
            }
            TransportLayerPacket reply = reply(opcode, params);
            for (TransportLayerCallback c : new ArrayList<>(callbacks)) {
                if (reply != null) {
                    c.onDataReceive(reply);
                }
            }
        });
        return true;
    }

    private TransportLayerPacket reply(short opcode, byte[] params) {
        switch (opcode) {
            case 0x0600:
                return new TransportLayerPacket(0x0600, deviceInfo);
            case 0x0601:
                return new TransportLayerPacket(0x0601, imageVersions);
            case 0x060A:
                return new TransportLayerPacket(0x0608, imageSizes);
            case 0x0018:
                return new TransportLayerPacket(0x0019, new byte[]{params[0], (byte) battery});
            default:
                return null;
        }
    }
}
