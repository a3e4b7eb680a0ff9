/*
 * Classes outside the parent-first prefixes are defined here from the parent's bytes after
 * weaving, so they are separate Class objects from any copy the parent loads.
 */
package stubclient;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in of NeoForge's transforming class loader: the game's and the mods' classes are loaded
 * here, child-first, after Mixin's transformer has woven them; libraries stay with the parent.
 */
final class WeavingClassLoader extends ClassLoader {

    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.", "com.llamalad7.", "net.neoforged.bus.", "org.slf4j.", "com.google.", "net.jodah.",
            "org.apache.", "org.lwjgl.", "stubclient."};

    private final StandInMixinService service;
    private final IMixinTransformer transformer;

    WeavingClassLoader(ClassLoader parent, StandInMixinService service, IMixinTransformer transformer) {
        super(parent);
        this.service = service;
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c != null) return c;
            byte[] bytes = service.classBytes(name);
            if (bytes == null) throw new ClassNotFoundException(name);
            bytes = transformer.transformClassBytes(name, name, bytes);
            return defineClass(name, bytes, 0, bytes.length);
        }
    }
}
