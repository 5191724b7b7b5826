/*
 * Static helpers that query PackageManager for this app or another package (name, version, label,
 * install state, manifest meta-data), parse integers, read system properties through reflection
 * and build strings from char codes. Failures are caught per method and turned into fixed fallback
 * values rather than thrown, so callers must know each method's sentinel.
 */
package fendevia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.text.MessageFormat;

/**
 * 获取一些基础包信息.
 *
 */
public class PackageInfoUtils
{

    private static final int ANDROID_O_API = 26;

    /**
     * Returns the pkg name
     */
    public static String getAppPackageName(Context mContext)
    {
        // "0" is returned when the lookup throws; the exception is only logged.
        String pkgName = "0";
        try
        {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo( mContext.getPackageName(), 0 );
            pkgName = info.packageName;
        } catch ( Exception e )
        {
            Logger2.logThrowable( e );
        }
        return pkgName;
    }

    public static boolean hasMetaDataBoolean(Context context, String packageName,
                                             String metaName)
    {
        // Stays null on NameNotFoundException, which makes the method fall through to false.
        ApplicationInfo ai = null;
        try
        {
            ai = context.getPackageManager().getApplicationInfo( packageName,
                    PackageManager.GET_META_DATA );
        } catch ( PackageManager.NameNotFoundException e )
        {
            Logger2.logInfo(
                    MessageFormat.format( "isSupportPush NameNotFoundException:{0}", e.getMessage() ) );
        }
        // metaData is null when the package declares no meta-data entries at all.
        if ( ai != null && ai.metaData != null )
        {
            // Bundle.getBoolean returns the false default when the key is missing or holds a
            // non-boolean value.
            return ai.metaData.getBoolean( metaName, false );
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName)
    {
        try
        {
            // Only NameNotFoundException is caught; any other runtime failure reaches the caller.
            context.getPackageManager().getPackageInfo( packageName, PackageManager.GET_ACTIVITIES );
        } catch ( PackageManager.NameNotFoundException e )
        {
            Logger2.logInfo(
                    MessageFormat.format( "isExistPackage NameNotFoundException:{0}",
                            e.getMessage() ) );
            return false;
        }
        return true;
    }

    public static String getVersionName(Context context)
    {
        // Returns "0" silently on failure, though versionName itself may also be null if the
        // package does not set it.
        String pkgVer = "0";
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo( context.getPackageName(), 0 );
            pkgVer = info.versionName;
        } catch ( Exception ignored )
        {
        }
        return pkgVer;
    }

    public static int getVersionCode(Context context)
    {
        // Returns 0 silently on any failure.
        int versionCode = 0;
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo( context.getPackageName(), 0 );
            versionCode = info.versionCode;
        } catch ( Exception ignored )
        {
        }
        return versionCode;
    }

    /**
     * Same lookup as getVersionCode but for any package; 0 on failure, with the error logged.
     */
    public static int getVersionCodeOf(Context context, String packageName)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo( packageName, 0 );
            return info.versionCode;
        } catch ( Exception e )
        {
            Logger2.logError( "getVersionCode--Exception:" + e.getMessage() );
        }
        return 0;
    }

    public static String getVersionNameOf(Context context, String packageName)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo( packageName, 0 );
            return info.versionName;
        } catch ( Exception e )
        {
            Logger2.logError( "getVersionName--Exception:" + e.getMessage() );
        }
        // Unlike getVersionName, failure gives null here, so callers need a null check.
        return null;
    }

    public static String getAppLabel(Context context)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo( context.getPackageName(), 0 );
            // labelRes is resolved against this context's resources; if the label was set as a
            // literal string, labelRes is 0, getString throws, and "app" is returned.
            return context.getResources().getString(
                    info.applicationInfo.labelRes );
        } catch ( Exception e )
        {
            Logger2.logThrowable( e );
        }
        return "app";
    }

    /**
     * Returns -1 for null, empty or non-numeric input: "42" gives 42, "4x" gives -1, and "-1" also
     * gives -1, so the sentinel is ambiguous.
     */
    public static int parseIntOrDefault(String val)
    {
        if ( !TextUtils.isEmpty( val ) )
        {
            try
            {
                int num;
                num = Integer.parseInt( val );
                return num;
            } catch ( NumberFormatException e )
            {
                Logger2.logInfo( "parseInt--NumberFormatException" + e.getMessage() );
            }
        }
        return -1;
    }

    /**
     * 获取系统参数
     *
     * @param key        参数键
     * @param defaultVal 默认值
     */
    public static String getSystemProperty(String key, String defaultVal)
    {
        try
        {
            // SystemProperties is not public API, so its static get(key, default) is reached via
            // reflection.
            Class cls = Class.forName( "android.os.SystemProperties" );
            Method get = cls.getMethod( "get", String.class, String.class );
            /* 静态方法 */
            return ( String ) get.invoke( cls, key, defaultVal );
        } catch ( IllegalArgumentException ex )
        {
            // Only an IllegalArgumentException from invoke itself arrives here, since exceptions
            // thrown inside get come wrapped in InvocationTargetException and fall to the default.
            throw ex;
        } catch ( Exception ignored )
        {
        }
        // Reached when the class or method is missing or access is refused.
        return defaultVal;
    }


    public static String intsToString(int[] ints)
    {
        StringBuilder sb = new StringBuilder();
        for ( int i : ints )
        {
            // Each int is narrowed to a char, keeping only its low 16 bits: {72, 105} yields "Hi".
            sb.append( (char) i );
        }
        return sb.toString();
    }
}
