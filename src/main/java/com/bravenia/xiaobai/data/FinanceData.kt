/*
 * Groups balance, expense total and income total, each held as text, not a number.
 */
package com.bravenia.xiaobai.data

data class FinanceData(var balance: String, var expendSum: String, var incomeSum: String)
