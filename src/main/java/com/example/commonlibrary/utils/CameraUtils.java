/*
 * Declares an empty final utility class.
 */
package com.example.commonlibrary.utils;

public final class CameraUtils {

}
