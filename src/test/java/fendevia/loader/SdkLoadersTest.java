package fendevia.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qumeng.advlib.common.d;
import com.qumeng.advlib.core.QMConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import fendevia.sdkloader.SdkLoader;
import fendevia.sdkloader.SdkProvider;

@RunWith(RobolectricTestRunner.class)
public class SdkLoadersTest {
    private static final String ENTRY = "com.qumeng.advlib.core.SdkEntry";

    /** An SDK jar of the given version, with or without the stand-in SDK's entry class. */
    private static String sdkJar(String version, boolean withEntry) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
        File jar = File.createTempFile("qm-sdk", ".jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            if (withEntry) {
                String name = ENTRY.replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(name));
                try (InputStream in = SdkLoadersTest.class.getClassLoader().getResourceAsStream(name)) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        return jar.getPath();
    }

    private static Map<String, String> lastReport() {
        List<Map<String, String>> reports = d.getLoadReports();
        return reports.get(reports.size() - 1);
    }

    @After
    public void clearSetting() {
        System.clearProperty(RemoteUpdater.JAR_SETTING);
    }

    @Test
    public void remoteSdkLoaderLoadsTheUpdatedJarAfterTheMissingAndTheBrokenOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QMConfig config = new QMConfig(app, "1.0");
        SdkConfig sdk = new SdkConfig() {
            public String getSdkVersion() { return "3.462"; }
            public String getAssetJarName() { return "qumeng_sdk.jar"; }
            public String getEntryClassName() { return ENTRY; }
        };
        File remote = new File(app.getDir("qm", 0), RemoteSdkLoader.REMOTE_JAR_NAME);

        // no jar in the assets: nothing loads; the update the setting names (no entry class) is taken
        System.setProperty(RemoteUpdater.JAR_SETTING, sdkJar("3.470", false));
        RemoteSdkLoader.initSdk(config, sdk);
        assertFalse(RemoteSdkLoader.isLoaded());
        assertEquals("unknow", lastReport().get("start"));
        assertTrue(remote.exists());

        // the remote jar lacks the entry class: it is dropped
        System.setProperty(RemoteUpdater.JAR_SETTING, sdkJar("3.480", true));
        RemoteSdkLoader.initSdk(config, sdk);
        assertFalse(RemoteSdkLoader.isLoaded());
        assertEquals("1", lastReport().get("opt_isRemote"));

        // the newer jar came in after that load: the next start loads its entry class
        RemoteSdkLoader.initSdk(config, sdk);
        assertTrue(RemoteSdkLoader.isLoaded());
        assertEquals("3.480", lastReport().get("opt_load_version"));
        Class<?> entry = RemoteSdkLoader.getClassLoader().loadClass(ENTRY);
        assertSame(RemoteSdkLoader.getClassLoader(), entry.getClassLoader());
    }

    @Test
    public void sdkLoaderLoadsTheUpdatedJar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QMConfig config = new QMConfig(app, "1.0");
        SdkProvider sdk = new SdkProvider() {
            public String getSdkVersion() { return "3.462"; }
            public String getLoaderConfig() { return ENTRY; }
            public String getAssetJarName() { return "qumeng_sdk.jar"; }
        };
        System.setProperty(RemoteUpdater.JAR_SETTING, sdkJar("3.490", true));
        SdkLoader.init(config, sdk);
        assertFalse(SdkLoader.isLoaded());

        SdkLoader.init(config, sdk);
        assertTrue(SdkLoader.isLoaded());
        assertSame(SdkLoader.getClassLoader(), SdkLoader.getClassLoader().loadClass(ENTRY).getClassLoader());
    }
}
