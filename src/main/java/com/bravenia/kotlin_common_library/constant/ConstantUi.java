/*
 * Shared UI constant: how long before a dialog is dismissed, 2 * 1000 = 2000.
 */
package com.bravenia.kotlin_common_library.constant;

public interface ConstantUi {
    long DIALOG_DISMISS_TIME = 2 * 1000;
}
