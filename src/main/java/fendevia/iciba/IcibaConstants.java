/*
 * Holds shared constants: two intent action strings, integer mode and type codes with limits, a
 * statistics name, the location and local name of a downloaded data file, and an interface
 * endpoint with its key and version strings.
 */
package fendevia.iciba;

public class IcibaConstants {

    public static final String uploadAction = "COM.KINGSOFT.ICIBA.UPLAOD";

    public static final String updateAction = "ICIBA.XML.FILE.UPDATE";
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int TYPE_TWO = 2;

    /**
     * These reuse the same values as MODE_ONE and TYPE_TWO, so a comparison cannot tell which name
     * a caller meant.
     */
    public static final int MODE_ONE_ALT = 1;
    public static final int TYPE_TWO_ALT = 2;

    public static final int LIMIT_SEVEN = 7;
    public static final int TIMEOUT_SECONDS = 12;
    
    public static final String statisticsName = "iciba_statistics";
    public static final String dataFileUrl = "http://download.iciba.com/dict_file/android/sdk/xml/dmdata-iciba.xml";
    public static final String dataFileName = "dmdata-iciba.xml";

    public static final String signatureKey = "SIGNATURE_KEY_PLACEHOLDER";
    public static final String interfaceUrl = "http://dict-mobile.iciba.com/interface/index.php";
    public static final String version = "1.3";

}
