/*
 * Holds a configuration object made of three groups, each reached through a getter on the outer
 * object: link strings (Urls), numeric calibration values (Calibration) and three not-connected
 * message lines (Text). The nested classes expose only getters over private fields, and none
 * declares a setter or constructor, so values appear only when something fills the fields
 * directly; until then they read as null or 0. Most of the public static string keys equal the
 * nested field names, and DEBUG is a mutable static flag shared process-wide.
 */
package com.braravio.windmeter.sensor_sdk;

public class SensorConfigData {
    public static boolean DEBUG = false;

    public static String TYPE = "type";
    public static String VERSION =  "version";
    public static String A = "a";
    public static String B = "b";
    public static String C = "c";
    public static String D = "d";
    public static String HELP_FAQ = "help_faq";
    public static String PREMIUM_PARTNERS = "premiumPartners";
    public static String GET_WIND_METER = "getWindMeter";
    public static String DEVELOPER_INQUIRY = "developerInquiry";
    public static String BECOME_RETAILER = "becomeRetailer";
    public static String SUPPORT = "support";
    public static String NOT_CONNECTED_STRING_1 = "notConnectedLine1";
    public static String NOT_CONNECTED_STRING_2 = "notConnectedLine2";
    public static String NOT_CONNECTED_STRING_3 = "notConnectedLine3";

    /**
     * MAX_FRAMES is defined from DEFAULT_SAMPLE_RATE, so both are 44100 and change together.
     */
    public static final int DEFAULT_SAMPLE_RATE = 44100;
    public static final int MAX_FRAMES = DEFAULT_SAMPLE_RATE;

    public Urls getUrls() {
        return urls;
    }

    public Calibration getCalibration() {
        return calibration;
    }

    /**
     * The getters return the nested objects as held, so callers see null when a group was never
     * populated.
     */
    private Urls urls;

    private Calibration calibration;

    public Text getText() {
        return text;
    }

    private Text text;


    public static class Urls {
        public String getGetWindMeter() {
            return getWindMeter;
        }

        public String getHelpFAQ() {
            return helpFAQ;
        }

        public String getPremiumPartners() {
            return premiumPartners;
        }

        public String getDeveloperInquiry() {
            return developerInquiry;
        }

        public String getBecomeRetailer() {
            return becomeRetailer;
        }

        public String getSupport() {
            return support;
        }

        private String getWindMeter;

        private String helpFAQ;

        private String premiumPartners;

        private String developerInquiry;

        private String becomeRetailer;

        private String support;
    }

    public static class Calibration {
        public int getVersion() {
            return version;
        }

        public int getType() {
            return type;
        }

        public double getA() {
            return a;
        }

        public double getB() {
            return b;
        }

        public double getC() {
            return c;
        }

        public double getD() {
            return d;
        }

        /**
         * Holds a version, a type and four doubles a to d, all 0 until filled.
         */
        private int version;
        private int type;
        private double a;
        private double b;
        private double c;
        private double d;
    }

    public static class Text {
        public String getNotConnectedLine1() {
            return notConnectedLine1;
        }

        public String getNotConnectedLine2() {
            return notConnectedLine2;
        }

        public String getNotConnectedLine3() {
            return notConnectedLine3;
        }

        private String notConnectedLine1;
        private String notConnectedLine2;
        private String notConnectedLine3;
    }
}
