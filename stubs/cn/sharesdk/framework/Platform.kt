// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: a share platform, by name.
package cn.sharesdk.framework

class Platform(val name: String)
