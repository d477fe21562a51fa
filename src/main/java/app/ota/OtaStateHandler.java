package app.ota;

/**
 * 按状态推进的 OTA 查询（OtaDeviceInfoHandler 实现）
 */
public interface OtaStateHandler {
}
