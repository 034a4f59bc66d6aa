package standin;

/**
 * Stand-in for the device runtime's class loading, installed as the JVM's system class loader
 * (-Djava.system.class.loader=standin.DexRuntimeClassLoader). On a phone the plug-in's
 * DexClassLoader reads its dex and ART accepts slashed names such as
 * "com/qihoo/sdkplugging/plugging/ApkPlugging". Here the plug-in's classes are on the same class
 * path, so a slashed name is answered with that class as the running app's loader (the thread's
 * context loader, Robolectric's sandbox) sees it; every other name goes to the parent as usual.
 */
public class DexRuntimeClassLoader extends ClassLoader {

    public DexRuntimeClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.indexOf('/') >= 0) {
            return Class.forName(name.replace('/', '.'), false, Thread.currentThread().getContextClassLoader());
        }
        return super.loadClass(name, resolve);
    }
}
