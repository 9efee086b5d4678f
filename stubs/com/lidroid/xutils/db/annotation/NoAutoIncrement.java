// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves; written from the app's callers.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** On an @Id field: the id is given by the app, not generated; saveOrUpdate then replaces. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoAutoIncrement {
}
