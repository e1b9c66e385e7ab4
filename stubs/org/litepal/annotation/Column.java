package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for LitePal's Column annotation (LitePal is not served for this build): a field marked
 * unique becomes a UNIQUE column of its model's table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Only unique is declared here; LitePal's Column also declares nullable, defaultValue and
     * ignore.
     */
    boolean unique() default false;
}
