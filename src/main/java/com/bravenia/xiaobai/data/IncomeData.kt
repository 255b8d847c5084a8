/*
 * Holds a list of Income entries with order and income sums and paging info.
 */
package com.bravenia.xiaobai.data

data class IncomeData(var incomeList:List<Income>,var orderSum: String,var incomeSum:String,var pageInfo:PageInfo)
