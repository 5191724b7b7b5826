package fendevia.loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dalvik.system.DexClassLoader;

/**
 * Loads the ad SDK's code from its jar. The entry class is looked up in the jar itself, not in the
 * parent; a jar of plain class files (a host without a dex runtime) is read directly.
 */
public class RemoteClassLoader extends DexClassLoader {
    private final String jarPath;
    private volatile Class<?> entryClass;

    public RemoteClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
        this.jarPath = dexPath;
    }

    public void loadEntryClass(String className) throws ClassNotFoundException {
        entryClass = findClass(className);
    }

    public boolean isEntryLoaded() {
        return entryClass != null;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return super.findClass(name);
        } catch (ClassNotFoundException notInDex) {
            byte[] bytes = readJarEntry(name.replace('.', '/') + ".class");
            if (bytes == null) {
                throw notInDex;
            }
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    private byte[] readJarEntry(String entryName) {
        try (ZipFile jar = new ZipFile(jarPath)) {
            ZipEntry entry = jar.getEntry(entryName);
            if (entry == null) {
                return null;
            }
            try (InputStream in = jar.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
