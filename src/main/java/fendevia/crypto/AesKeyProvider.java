package fendevia.crypto;

/**
 * The key of the web page's encrypted bridge scripts: the setting "ireader.webview.aesKey"; it has
 * no value here, so the scripts stay unread.
 */
public class AesKeyProvider
{
    public static String getAesKey()
    {
        return System.getProperty("ireader.webview.aesKey");
    }
}
