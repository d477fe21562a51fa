/* Stand-in for the Realsil SDK's data packet (com.realsil.sdk, not served): opcode and parameters. */
package com.realsil.sdk.bbpro.core.transportlayer;

public class TransportLayerPacket {

    private final int opcode;
    private final byte[] parameters;

    public TransportLayerPacket(int opcode, byte[] parameters) {
        this.opcode = opcode;
        this.parameters = parameters;
    }

    public int getOpcode() {
        return opcode;
    }

    /** The whole packet: opcode (little endian) then parameters. */
    public byte[] getPayload() {
        byte[] payload = new byte[2 + parameters.length];
        payload[0] = (byte) opcode;
        payload[1] = (byte) (opcode >> 8);
        System.arraycopy(parameters, 0, payload, 2, parameters.length);
        return payload;
    }

    public byte[] getParameters() {
        return parameters;
    }
}
