/*
 * Marks a class with a table name, kept at runtime for reflection; the default name is empty.
 */
package com.dorraria.itlp.cycii.data.worker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ITable {
	String name() default "";
}
