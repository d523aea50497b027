/*
 * Marks a field as a table column and is kept at runtime so reflection can read it. By default the
 * name is empty and there is no index; an enabled index defaults to ascending and non-unique.
 */
package com.dorraria.itlp.cycii.data.worker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IColumn {
	String name() default "";

	boolean isIndex() default false;

	boolean indexAsc() default true;

	boolean indexUnique() default false;
}
