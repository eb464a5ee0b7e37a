/*
 * Declares an empty class with no fields or methods.
 */
package com.my.true8.util;

public class GameUtil {
}
