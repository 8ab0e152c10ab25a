package jaltebex;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// A marker annotation that the scanners look up at run time.
@Retention(RetentionPolicy.RUNTIME)
public @interface xA4e {
}
