/*
 * Provides the shared plumbing for the handlers. It binds one callback to the shared SPP transport
 * layer, routes acks and data into two hooks that subclasses override, and keeps the device info,
 * the mode list and the current state. Call init before start so that the listener and device info
 * exist, and call release to unregister the callback. changeState stores each new state and passes
 * it to the listener.
 */
package app.ota;

import com.realsil.sdk.bbpro.core.transportlayer.AckPacket;
import com.realsil.sdk.bbpro.core.transportlayer.SppTransportLayer;
import com.realsil.sdk.bbpro.core.transportlayer.TransportLayerCallback;
import com.realsil.sdk.bbpro.core.transportlayer.TransportLayerPacket;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.OtaModeInfo;

import java.util.ArrayList;
import java.util.List;

public class OtaHandlerBase implements OtaTransportHandler {
    public SppTransportLayer transportLayer;
    public OtaDeviceInfo deviceInfo;
    public List<OtaModeInfo> modeInfos = new ArrayList<>();
    public int initialState;
    public int state;

    public OnStateChangedListener stateListener;

    /**
     * A single callback instance is kept so that the same object can be unregistered in release.
     */
    public TransportLayerCallback transportCallback = new TransportLayerCallback() {

        @Override
        public void onError(int errCode) {
            super.onError(errCode);
        }

        @Override
        public void onAckReceive(AckPacket ackPacket) {
            super.onAckReceive(ackPacket);

            OtaHandlerBase.this.onAckReceived(ackPacket);
        }

        @Override
        public void onDataReceive(TransportLayerPacket packet) {
            super.onDataReceive(packet);

            // Exceptions from a subclass's data handling are logged and not passed back to the
            // transport layer; ack handling has no such guard.
            try {
                OtaHandlerBase.this.onDataReceived(packet);
            } catch (Exception e) {
                ZLogger.e(e.toString());
            }
        }

    };

    public void start() {
        // Each start replaces the list with one entry built from 16, which drops any modes found
        // earlier.
        modeInfos = new ArrayList<>();
        modeInfos.add(new OtaModeInfo(16));
    }

    public void init(OnStateChangedListener stateListener) {
        this.stateListener = stateListener;
        this.deviceInfo = new OtaDeviceInfo(initialState, 2);
        this.modeInfos = new ArrayList<>();
        transportLayer = SppTransportLayer.getInstance();
        transportLayer.register(transportCallback);
    }

    public SppTransportLayer getTransportLayer() {
        // The layer is fetched and registered lazily when init was skipped; later calls reuse the
        // stored instance without registering again.
        if (transportLayer == null) {
            transportLayer = SppTransportLayer.getInstance();
            transportLayer.register(transportCallback);
        }
        return transportLayer;
    }

    public void onDataReceived(TransportLayerPacket packet) {

    }

    public void onAckReceived(AckPacket ackPacket) {
    }

    public OtaDeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            this.deviceInfo = new OtaDeviceInfo(initialState, 2);
        }
        return deviceInfo;
    }

    public List<OtaModeInfo> getModeInfos() {
        return modeInfos;
    }

    public void changeState(int newState) {
        // The old and new states are logged as four hex digits, so 17 becomes 0x0011.
        ZLogger.v(String.format("notifyStateChanged 0x%04X >> 0x%04X", state, newState));
        state = newState;
        // Without a listener the state is still stored, and only the notice is dropped.
        if (stateListener != null) {
            stateListener.onStateChanged(newState);
        } else {
            ZLogger.d("no callback registed");
        }
    }

    public void release() {
        if (transportLayer != null) {
            transportLayer.unregister(transportCallback);
        }
    }

    public OtaModeInfo findModeInfo(int workmode) {
        // After start the list holds one entry, so any workmode that matches nothing returns that
        // entry; a null or empty list yields a new mode built from 0.
        if (modeInfos != null && modeInfos.size() > 0) {
            for (OtaModeInfo info : modeInfos) {
                if (info.getWorkmode() == workmode) {
                    return info;
                }
            }

            // no exact match: fall back to the first known mode
            return modeInfos.get(0);
        } else {
            return new OtaModeInfo(0);
        }
    }

    public interface OnStateChangedListener {
        void onStateChanged(int newState);
    }
}
