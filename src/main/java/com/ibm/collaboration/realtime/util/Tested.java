package com.ibm.collaboration.realtime.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a method that has unit tests.
 */
@Target(ElementType.METHOD)
public @interface Tested {
}
