/*
 * Stand-in for afinal's annotation net.tsz.afinal.annotation.view.ViewInject (the afinal
 * view-binding library, which no registry here serves). Only the members the app uses: the view
 * id and the name of a click method. FinalActivity (also a stand-in) reads it.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
