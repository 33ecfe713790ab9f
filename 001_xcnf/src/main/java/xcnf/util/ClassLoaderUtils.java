package xcnf.util;

import java.lang.reflect.InvocationTargetException;

/**
 * creates classes named in settings and view definitions
 */
public final class ClassLoaderUtils {
    private ClassLoaderUtils() {
    }

    /**
     * instance of the class through its no-arg constructor, loaded by the context class loader of
     * the thread (the task classpath in Ant) or else by the xcnf loader
     */
    public static <T> T newInstanceOf(String className, Class<T> type) throws InstantiationException,
            IllegalAccessException, ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // true runs the class's static initializers when it is loaded.
        Class<?> cls = Class.forName(className, true, loader == null ? ClassLoaderUtils.class.getClassLoader() : loader);
        // The type is checked before construction, so a wrong class throws without running its
        // constructor. Its static initializers have already run by then.
        if (!type.isAssignableFrom(cls)) {
            throw new InstantiationException(className + " is no " + type.getName());
        }
        try {
            // A constructor that cannot be accessed throws IllegalAccessException, which is passed
            // on as declared.
            return type.cast(cls.getDeclaredConstructor().newInstance());
        } catch (NoSuchMethodException | InvocationTargetException e) {
            // A missing no-arg constructor or an exception in the constructor is wrapped here,
            // with the original as the cause.
            InstantiationException ie = new InstantiationException("can't create " + className);
            ie.initCause(e);
            throw ie;
        }
    }
}
