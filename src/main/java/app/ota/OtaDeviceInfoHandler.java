/*
 * Queries a device over the shared transport layer through a chain of requests, each sent from the
 * handler of the previous reply: opcode 1536, then 1537, then 1546, then 24 with parameter 2.
 * Replies fill the shared device info, and each step sets the state that the next reply or ack is
 * checked against (1, 3, 2). A failed send, a refused ack that matches the current state, or a
 * status reply whose first byte is 2 moves the state to 16 and reports it to the listener.
 */
package app.ota;

import com.realsil.sdk.bbpro.core.transportlayer.AckPacket;
import com.realsil.sdk.bbpro.core.transportlayer.TransportLayerPacket;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;

import java.util.Locale;

public class OtaDeviceInfoHandler extends OtaHandlerBase implements OtaStateHandler {

    public OtaDeviceInfoHandler() {
        // This is set in the constructor, before init runs, because the base class builds the
        // device info from this value.
        initialState = 17;
    }

    @Override
    public void start() {
        super.start();
        // A false result from sendCmd means no ack is awaited, so the state goes to 16 at once.
        if (!getTransportLayer().sendCmd((short) 1536, null)) {
            ZLogger.d(true, getDeviceInfo().toString());
            changeState(16);
        }
    }

    @Override
    public void onAckReceived(AckPacket ackPacket) {
        super.onAckReceived(ackPacket);
        int ackid = ackPacket.getToAckId();
        byte status = ackPacket.getStatus();
        switch (ackid) {
            case 24:
                ZLogger.v("ACK-CMD_GET_STATUS");
                // Statuses 1 and 2 both count as a refusal; any other status falls through, and
                // the chain waits for data.
                if (status == 2 || status == 1) {
                    ZLogger.w("CMD_GET_STATUS not support");
                    // Acks whose step does not match the current state are ignored.
                    if (2 == state) {
                        changeState(16);
                    }
                }
                break;
            case 1536:
                ZLogger.v("ACK-CMD_OTA_GET_DEVICE_INFO");
                if (status == 2 || status == 1) {
                    ZLogger.w("CMD_OTA_GET_DEVICE_INFO not support");
                    // A refused device info request, sent while the state is still 0, ends the query.
                    if (0 == state) {
                        changeState(16);
                    }
                }
                break;
            case 1546:
                ZLogger.v("ACK-CMD_OTA_IMAGE_SIZE_INFO");
                if (status == 2 || status == 1) {
                    ZLogger.w("CMD_OTA_IMAGE_SIZE_INFO not support");
                    if (3 == state) {
                        changeState(16);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataReceived(TransportLayerPacket packet) {
        super.onDataReceived(packet);
        int dataid = packet.getOpcode();
        packet.getPayload();
        byte[] data = packet.getParameters();
        ZLogger.d(String.format(Locale.US, "[0x%04X >>] %s",
                dataid, DataConverter.bytes2HexWithSeparate(data)));
        switch (dataid) {
            case 25:
                // Only a status reply in state 2 counts; in any other state it is dropped.
                if (state == 2) {
                    //support get status command
                    if (data != null && data.length > 0) {
                        // Any other first byte leaves the state at 2, so the chain keeps waiting.
                        if (data[0] == 2) {
                            if (data.length > 1) {
                                // Masking reads the byte as unsigned, so a raw byte of -56 gives a
                                // battery level of 200.
                                int battery = data[1] & 0xff;
                                getDeviceInfo().setBatteryLevel(battery);
                            }
                            changeState(16);
                        }
                    }
                }
                break;
            // There is no state check here, so this reply moves the chain to step 1 whenever it
            // arrives.
            case 1536:
                getDeviceInfo().parseX0011(data);
                ZLogger.v(getDeviceInfo().toString());
                // State moves to 1 before the next request is sent.
                changeState(1);
                if (!getTransportLayer().sendCmd((short) 1537, null)) {
                    ZLogger.v(getDeviceInfo().toString());
                    changeState(16);
                }
                break;
            case 1537:
                getDeviceInfo().appendImageVersionBytes(data);
                ZLogger.v(getDeviceInfo().toString());
                // State 3 is set before the send so that a refused ack for 1546 can be matched.
                changeState(3);
                if (!getTransportLayer().sendCmd((short) 1546, null)) {
                    ZLogger.v(getDeviceInfo().toString());
                    changeState(16);
                }
                break;
            case 1544:
                // The size reply must arrive in state 3; an empty payload still moves on to the
                // status request.
                if (state == 3) {
                    //update total image length info
                    if (data != null && data.length > 0) {
                        getDeviceInfo().appendImageSessionSizeBytes(data);
                        ZLogger.v(getDeviceInfo().toString());
                    }
                    changeState(2);
                    if (!getTransportLayer().sendCmd((short) 24,
                            new byte[]{2})) {
                        ZLogger.v(getDeviceInfo().toString());
                        changeState(16);
                    }
                }
                break;
            default:
                break;
        }
    }
}
