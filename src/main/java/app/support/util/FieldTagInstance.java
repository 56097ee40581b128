/*
 * Implements the FieldTag annotation interface as a plain object that holds the two constructor
 * values and returns them unchanged.
 */
package app.support.util;

import java.lang.annotation.Annotation;

/**
 * A FieldTag made in code rather than read from a declaration.
 */
public final class FieldTagInstance implements FieldTag {
    private final int tag;
    private final NumberEncoding intEncoding;

    public FieldTagInstance(int tag, NumberEncoding intEncoding) {
        this.tag = tag;
        this.intEncoding = intEncoding;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        // Reports FieldTag as its type, so code that checks annotationType treats it like a
        // declared FieldTag.
        return FieldTag.class;
    }

    @Override
    public int tag() {
        return tag;
    }

    @Override
    public NumberEncoding intEncoding() {
        return intEncoding;
    }
}
