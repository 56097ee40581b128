/*
 * Kept at run time, so the tag and encoding can be read through reflection.
 */
package app.support.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The tag of an encoded field and how its numbers are encoded.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldTag {
    int tag();

    /**
     * NumberEncoding has only DEFAULT, so this is always DEFAULT.
     */
    NumberEncoding intEncoding() default NumberEncoding.DEFAULT;
}
