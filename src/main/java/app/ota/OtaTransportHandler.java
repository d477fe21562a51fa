package app.ota;

/**
 * OTA 处理器：收发 SPP 传输层的指令与数据（OtaHandlerBase 实现）
 */
public interface OtaTransportHandler {
}
