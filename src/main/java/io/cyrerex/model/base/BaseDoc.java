/*
 * Gives model classes a Serializable base and a reflective toString that lists each public
 * no-argument getter of the concrete class with its value.
 */
package io.cyrerex.model.base;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseDoc implements Serializable {
    private static final long serialVersionUID = -1950292305433103702L;

    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getName() + "[");
        Set<Method> set = new HashSet<>();
        try {
            // getDeclaredMethods sees only methods of the runtime class itself, so inherited
            // getters are not listed. The modifiers must equal PUBLIC exactly, which leaves out
            // static getters.
            for (Method method : getClass().getDeclaredMethods()) {
                String methodName = method.getName();
                if (methodName.indexOf("get") == 0 && methodName.length() > 3 && method.getParameterTypes().length == 0 && method.getModifiers() == Modifier.PUBLIC)
                    set.add(method);
            }
            // HashSet gives no fixed order, and null values are skipped. For example, a Readed
            // with readTime 5 and no leader gives io.cyrerex.model.Readed["readtime":5,].
            for (Method method : set) {
                Object value = method.invoke(this);
                String methodName = method.getName();
                if (value != null) {
                    sb.append("\"").append(methodName.substring(3).toLowerCase()).append("\":").append(value).append(",");
                }
            }
            sb.append("]");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
