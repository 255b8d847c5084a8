// Stand-in for RongCloud IMLib's io.rong.imlib.model.UserInfo (chat SDK).
package io.rong.imlib.model

import android.net.Uri

class UserInfo(val userId: String?, val name: String?, val portraitUri: Uri?)
