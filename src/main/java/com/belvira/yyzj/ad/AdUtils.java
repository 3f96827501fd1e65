/*
 * Declares an empty public class with no fields or methods.
 */
package com.belvira.yyzj.ad;

public class AdUtils {
}
