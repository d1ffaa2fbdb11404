/*
 * One public mutable static flag, true until some caller sets it false.
 */
package com.ralrotia.core;

public class SQwan {
    public static boolean isAutoShowFloatAfterLogin = true;
}
