// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShareTheme.
package cn.sharesdk.onekeyshare

enum class OnekeyShareTheme { CLASSIC }
