package fendevia.minedata;

import com.torbedor.iReader.app.URL;

/**
 * Pages and data of the mine tab, on the app server.
 */
public class MineUrls
{
    public static final String DATA_URL = URL.URL_BASE_PHP + "/api/mine/data";
    public static final String URL_LEVEL = URL.URL_BASE_PHP + "/page/level";
    public static final String URL_ACCOUNT = URL.URL_BASE_PHP + "/page/account";
    public static final String URL_PREFER = URL.URL_BASE_PHP + "/page/prefer";
}
