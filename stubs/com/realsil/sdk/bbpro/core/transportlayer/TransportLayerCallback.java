/* Stand-in for the Realsil SDK's transport callback (com.realsil.sdk, not served). */
package com.realsil.sdk.bbpro.core.transportlayer;

public class TransportLayerCallback {

    public void onError(int errCode) {
    }

    public void onAckReceive(AckPacket ackPacket) {
    }

    public void onDataReceive(TransportLayerPacket packet) {
    }
}
