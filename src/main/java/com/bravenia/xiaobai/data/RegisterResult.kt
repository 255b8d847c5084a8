package com.bravenia.xiaobai.data

/**
 * The datas of HttpService.register; no caller reads a field of it.
 */
class RegisterResult
