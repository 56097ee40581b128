/*
 * Firebase ObjectEncoder singleton whose class initializer builds FieldTag descriptors for field
 * numbers 1, 2 and 3, all with DEFAULT number encoding; encode writes no fields.
 */
package app.support.util;

import app.support.text.TextFormat;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class TripleTypeRegistrar implements ObjectEncoder {
    public static final TripleTypeRegistrar INSTANCE = new TripleTypeRegistrar();

    static {
        TextFormat.build(TextFormat.propertyMap(FieldTag.class, new FieldTagInstance(1, NumberEncoding.DEFAULT)));
        TextFormat.build(TextFormat.propertyMap(FieldTag.class, new FieldTagInstance(2, NumberEncoding.DEFAULT)));
        TextFormat.build(TextFormat.propertyMap(FieldTag.class, new FieldTagInstance(3, NumberEncoding.DEFAULT)));
    }

    // Never encodes: a null value throws NullPointerException, anything else ClassCastException.
    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object obj, Object context) {
        if (obj == null) {
            // The cast runs before the throw, so a null value with a context that is not an
            // ObjectEncoderContext raises ClassCastException.
            ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
