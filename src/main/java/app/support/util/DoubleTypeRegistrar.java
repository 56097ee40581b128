package app.support.util;

import app.support.text.TextFormat;

/**
 * At class load, builds FieldTag property maps for tags 1 and 2 with default number encoding.
 */
public final class DoubleTypeRegistrar implements L4.d_2 {
    public static final DoubleTypeRegistrar INSTANCE = new DoubleTypeRegistrar();

    static {
        // The built values are not stored anywhere.
        TextFormat.build(TextFormat.propertyMap(FieldTag.class, new FieldTagInstance(1, NumberEncoding.DEFAULT)));
        TextFormat.build(TextFormat.propertyMap(FieldTag.class, new FieldTagInstance(2, NumberEncoding.DEFAULT)));
    }

    // Never encodes: a null value throws NullPointerException, anything else ClassCastException.
    @Override // L4.d_2
    public final void a(Object obj, Object context) {
        if (obj == null) {
            L4.e_2 encoderContext = (L4.e_2) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
