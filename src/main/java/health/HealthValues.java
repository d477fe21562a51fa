package health;

/**
 * 最近一次的健康测量值（心率、收缩压、舒张压、心电报告），各界面共用。
 */
public class HealthValues {

    public static String heart = "0";
    public static String systolic = "0";
    public static String diastolic = "0";
    public static String ecgReport = "";
}
