/* Stand-in for the Realsil SDK's ack packet (com.realsil.sdk, not served): the acked command and its status. */
package com.realsil.sdk.bbpro.core.transportlayer;

public class AckPacket {

    private final int toAckId;
    private final byte status;

    public AckPacket(int toAckId, int status) {
        this.toAckId = toAckId;
        this.status = (byte) status;
    }

    public int getToAckId() {
        return toAckId;
    }

    public byte getStatus() {
        return status;
    }
}
