// Stand-in for the uni-app host SDK annotation io.dcloud.feature.uniapp.annotation.UniJSMethod
// (not served by any Maven registry): marks a module method the JS side may call.
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    /** true: the host runs the method on the UI thread. */
    boolean uiThread() default true;
}
