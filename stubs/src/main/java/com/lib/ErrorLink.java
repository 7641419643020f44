// Stand-in for the device SDK's ErrorLink: names the text key of an EFUN_ERROR code.
package com.lib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ErrorLink {
    String resId();
}
