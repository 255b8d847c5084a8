package com.bravenia.xiaobai.event

//来个些isFromPerfectInfoActivity 是否是 从认证完成页面返回的 如果是才获取个人认证信息   不需要的话 获取个人信息
data class UpdatePersonInfoEvent(var isFromPerfectInfoActivity: Boolean = false)
