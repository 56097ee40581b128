/*
 * Small string and map helpers: builderOf and concat join parts, while propertyMap and build make
 * a one-entry map from annotation type to instance and then freeze a copy of it.
 */
package app.support.text;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class TextFormat {
    /**
     * A builder holding the five parts in order, e.g. ("a=", 1, ", b=", 2, "") gives "a=1, b=2".
     */
    public static StringBuilder builderOf(String first, int second, String third, int fourth, String fifth) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
        sb.append(fifth);
        return sb;
    }

    public static String concat(String first, String second) {
        // A null part appears as the text "null".
        return first + second;
    }

    /**
     * A property map holding one annotation instance under its annotation type.
     */
    public static Map<Class<?>, Object> propertyMap(Class<?> annotationType, Object annotation) {
        Map<Class<?>, Object> properties = new HashMap<>();
        properties.put(annotationType, annotation);
        return properties;
    }

    /**
     * Freezes a property map into a copy that can no longer change.
     */
    public static Map<Class<?>, Object> build(Map<Class<?>, Object> properties) {
        // Copied first, so later changes to the source map do not show through; a put on the
        // result throws UnsupportedOperationException.
        return Collections.unmodifiableMap(new HashMap<>(properties));
    }
}
