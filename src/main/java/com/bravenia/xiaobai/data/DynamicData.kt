/*
 * Models one page of a moments feed: page info plus a list of moments, each with its praises,
 * comments and images. ImageData implements BannerModelCallBack<String>, so a moment's image list
 * can be passed straight to a banner, which reads img as the URL.
 */
package com.bravenia.xiaobai.data

import com.torletia.Interface.BannerModelCallBack

data class DynamicData(var pageInfo: PageInfo, var momentsList: List<MomentsList>) {

    data class PageInfo(var hasmore: Boolean,var page_total: Int )
    data class MomentsList(var moments_id: String, var talent_avatar: String, var talent_id: String, var praise: List<PraiseData>,
                            var comments: List<CommentsData>,var is_praise: String, var moments_content: String,
                           var moments_up: String,var moments_down: String, var sort: String, var timeRule: String,
                           var talent_name: String,var state: String, var images: List<ImageData>) {
        /**
         * maxLine and textLine are declared in the body, not the constructor, so the generated
         * equals, hashCode, toString and copy ignore them; a copy starts again at 0 and "".
         */
        var maxLine = 0
        var textLine = ""

        data class PraiseData(
            var addtime: String,
            var member_id:String,
            var moments_id:String,
            var moments_praise_id:String,
            var member_name:String,
            var up:String
        )
        data class CommentsData(var addtime:String,var content:String,var is_talent:String,var member_id:String,
            var moments_comment_id:String,var member_name:String,var moments_id:String,
            var moments_reply_id:String,var parent_member_id:String,var parent_member_name:String,
            var state:String,var type:String
            )
        data class ImageData(
            var moments_images_id:String,var moments_id:String,var img:String,var sort:String,var state:String
            ):BannerModelCallBack<String> {
            override fun getBannerUrl(): String {
                return img
            }

            override fun getBannerTitle(): String {
               // The banner title is the image's state field, not a caption.
               return state
            }

        }
    }
}
