/*
 * Defines shared string constants for theme attributes: one namespace URI and four attribute
 * names, all public, static and final.
 */
package fendevia.theme;

/**
 * Description: theme attrs constants
 */
public class ThemeAttrs {

    public static final String THEME_NAMESPACE = "http://schemas.android.com/android/theme";

    public static final String ENABLE_DYNC_DIMEN = "enableDyncDimen";

    public static final String DYNC_VISIBLE = "dyncVisible";

    public static final String DYNC_BACKGROUND = "dyncBackground";

    public static final String THEME_MODE= "themeMode";
}
