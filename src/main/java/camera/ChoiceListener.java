package camera;

import java.lang.reflect.Method;

/** The flashlight hook found by reflection: target and method when present, and a safe call. */
public final class ChoiceListener {
    public static Object target;
    public static Method method;

    public static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
