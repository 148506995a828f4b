package cn.obvoto.frame.utils;

import java.lang.reflect.Method;

/**
 * 反射调用工具
 */
public class Reflector {

    /**
     * An argument with the parameter type to look the method up by (the value may be null).
     */
    public static class TypedObject {
        private final Object object;
        private final Class<?> type;

        public TypedObject(Object object, Class<?> type) {
            this.object = object;
            this.type = type;
        }
    }

    /**
     * Calls the named method (declared on the object's class or a superclass, any access) with
     * these arguments. Any failure is swallowed and gives null.
     */
    public static Object invokeMethodExceptionSafe(Object obj, String methodName,
            TypedObject... args) {
        Class<?>[] _types = new Class<?>[args.length];
        Object[] _values = new Object[args.length];
        for (int _i = 0; _i < args.length; ++_i) {
            _types[_i] = args[_i].type;
            _values[_i] = args[_i].object;
        }
        for (Class<?> _c = obj.getClass(); _c != null; _c = _c.getSuperclass()) {
            try {
                Method _m = _c.getDeclaredMethod(methodName, _types);
                _m.setAccessible(true);
                return _m.invoke(obj, _values);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Throwable t) {
                return null;
            }
        }
        return null;
    }
}
