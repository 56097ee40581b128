/*
 * Firebase ObjectEncoder singleton whose class initializer builds one FieldTag descriptor, field
 * number 1 with DEFAULT number encoding; encode writes nothing.
 */
package app.support.util;

import app.support.text.TextFormat;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class SingleTypeRegistrar implements ObjectEncoder {
    public static final SingleTypeRegistrar INSTANCE = new SingleTypeRegistrar();

    static {
        TextFormat.build(TextFormat.propertyMap(FieldTag.class, new FieldTagInstance(1, NumberEncoding.DEFAULT)));
    }

    // Never encodes: a null value throws NullPointerException, anything else ClassCastException.
    @Override // com.google.firebase.encoders.Encoder
    public final void encode(Object obj, Object context) {
        if (obj == null) {
            // Because the cast comes first, a null value with a context of another type throws
            // ClassCastException.
            ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
