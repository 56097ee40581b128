package app.support.util;

import app.support.text.TextFormat;

/**
 * At class load, builds one FieldTag property map, tag 1 with default number encoding.
 */
public final class OtherSingleTypeRegistrar implements L4.d_2 {
    public static final OtherSingleTypeRegistrar INSTANCE = new OtherSingleTypeRegistrar();

    static {
        // The built value is not stored, so only the class-load side effect remains.
        TextFormat.build(TextFormat.propertyMap(FieldTag.class, new FieldTagInstance(1, NumberEncoding.DEFAULT)));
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
