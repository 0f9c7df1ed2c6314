// Stand-in for the uni-app (weex) host's annotation, which marks a module method that JavaScript calls.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /** Whether the host calls the method on its UI thread. */
    boolean uiThread() default true;
}
