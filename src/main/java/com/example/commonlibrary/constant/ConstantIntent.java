/*
 * Holds the string keys used for extras passed between screens in intents.
 */
package com.example.commonlibrary.constant;

/**
 * Intent 跳转中附加的数据相关KEY值
 *
 */

public interface ConstantIntent {
    String PIC_URLS = "pic_urls";

}
