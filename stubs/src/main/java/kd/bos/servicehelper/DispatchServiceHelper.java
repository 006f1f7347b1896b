// Stand-in of the host platform: finds plug-ins and services in the module's plugins.properties.
// The host's own services are not rebuilt: the one the module calls, a licence service, always refuses.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import kd.bos.exception.KDException;

public class DispatchServiceHelper {

    private static final Properties PLUGINS = new Properties();

    static {
        try (Reader reader = new InputStreamReader(DispatchServiceHelper.class.getResourceAsStream("/plugins.properties"), StandardCharsets.UTF_8)) {
            PLUGINS.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The class names registered under entity.operation or cloud.app.service, or null. */
    public static String lookup(String key) {
        return PLUGINS.getProperty(key);
    }

    public static Object newInstance(String className) {
        try {
            return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("cannot create " + className + ": " + e);
        }
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        String className = lookup(cloud + "." + app + "." + service);
        if (className == null) {
            throw new KDException("no service " + cloud + "." + app + "." + service);
        }
        Object target = newInstance(className);
        try {
            for (Method candidate : target.getClass().getMethods()) {
                if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                    return candidate.invoke(target, args);
                }
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDException(e.getCause().toString());
        } catch (IllegalAccessException e) {
            throw new KDException(e.toString());
        }
        throw new KDException("no method " + method + " on " + className);
    }

    public static Object invokeBOSService(String app, String service, String method, Object... args) {
        throw new KDException("The licence service refuses " + app + "." + service + "." + method + ".");
    }
}
