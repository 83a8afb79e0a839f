/*
 * Marks a field with a required name string, kept at runtime so reflection can read it from the
 * field.
 */
package com.github.solvevan.sqldbmanager.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)

public @interface Column {


    String name();
}
