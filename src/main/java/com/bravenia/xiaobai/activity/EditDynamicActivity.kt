/*
 * Screen for writing and publishing a post made of text plus images, with an emoji panel that
 * trades places with the soft keyboard. The publish button checks the text, disables itself and
 * passes the adapter's media list to toUploadDynamic. toUploadDynamic turns each file into a
 * multipart part, encodes the text and calls addMoments. Its observer drives the progress dialog
 * and re-enables the button. On a SUCCESS result it broadcasts DynamicUpdateEvent and closes the
 * screen. initData must create the adapter before the publish click can read from it.
 */
package com.bravenia.xiaobai.activity

import android.util.Log
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import cn.finalteam.rxgalleryfinal.bean.MediaBean
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent

import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.adapter.EditDynamicGridViewAdapter
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.event.DynamicUpdateEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.example.commonlibrary.utils.EncodeUtils
import com.example.commonlibrary.utils.KeyBoardShowListener
import com.example.commonlibrary.utils.KeyboardUtils

import io.github.rockerhieu.emojicon.EmojiconGridFragment
import io.github.rockerhieu.emojicon.EmojiconPage
import io.github.rockerhieu.emojicon.emoji.Emojicon
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File

import kotlinx.android.synthetic.main.activity_editdynamic.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.simple.eventbus.EventBus

class EditDynamicActivity : BaseActivity() {
    override fun getlayoutRes(): Int = R.layout.activity_editdynamic

    override fun initData() {
        super.initData()
        toolbar_title.setText(R.string.editdynamic)
        tool_right.setText(R.string.publish)

        editDynamicGridViewAdapter = EditDynamicGridViewAdapter(this, ArrayList())
        edit_dy_gr.adapter = editDynamicGridViewAdapter

        tool_right.onClick {
            var content = edit_ed.text.toString()
            // Text made only of whitespace is rejected with a toast, and the button stays enabled.
            if (content.trim().isEmpty()) {
                Toast.makeText(this@EditDynamicActivity,"输入不能为空哦",Toast.LENGTH_SHORT).show()
                return@onClick
            }
            // Disabled to block repeat submissions while a request is running. The upload
            // observer's onComplete or onError turns it back on.
            tool_right.setEnabled(false)
            // The adapter starts with an empty list, so a post without images is sent with zero
            // file parts.
            editDynamicGridViewAdapter?.mediaBeans?.let { toUploadDynamic(it) }
        }

        emojiconedittext_rl.onClick {
            // Tapping the text area brings up the keyboard only while the emoji grid is not
            // showing.
            if(ronggridview.visibility != View.VISIBLE){
                KeyboardUtils.showDelayedKeyboard(this@EditDynamicActivity,edit_ed)
            }
        }
        board_face.onClick {
            board_rl.visibility = View.VISIBLE
            // If the grid is gone, the keyboard is hidden and the grid shown. Otherwise the
            // keyboard is requested, and the visibility listener below then hides the grid.
            if(ronggridview.visibility == View.GONE){
                KeyboardUtils.hideKeyboard(this@EditDynamicActivity,edit_ed)
                ronggridview.visibility = View.VISIBLE
            }else{
                KeyboardUtils.showDelayedKeyboard(this@EditDynamicActivity,edit_ed)
            }
        }

        edit_ed.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 700, e.g. twelve characters gives "12/700". The
                // limit is only displayed here and is not enforced by this code.
                edit_ed_num.setText("${s.toString().length}/${700}")
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        // Puts the caret after any text already in the field.
        edit_ed.setSelection(edit_ed.text.toString().length)

        // When the keyboard opens, the grid is hidden and the button shows the face icon. When the
        // keyboard closes, the button shows the keyboard icon, since tapping it would bring the
        // keyboard back.
        KeyBoardShowListener(this).setKeyboardListener(object : KeyBoardShowListener.OnKeyboardVisibilityListener{
            override fun onVisibilityChanged(visible: Boolean) {
                if(visible){
                    ronggridview.visibility = View.GONE
                    board_face.setImageResource(R.drawable.icon_face)
                }else{
                    board_face.setImageResource(R.drawable.icon_keyboard)
                }
            }
        },this)

        var emojiconPage = EmojiconPage(1, null, false, R.drawable.ic_emoji_people_light)
        ronggridview.setEmojiData(emojiconPage.type, emojiconPage.data, emojiconPage.isUseSystemDefaults)
        ronggridview.setOnEmojiconClickedListener(object : EmojiconGridFragment.OnEmojiconClickedListener{
            override fun onEmojiconClicked(emojicon: Emojicon?) {
                // Appends the emoji to the end of the text, not at the caret position.
                edit_ed.text.append(emojicon?.getEmoji())
            }
        })
    }

    var editDynamicGridViewAdapter: EditDynamicGridViewAdapter? = null

    private fun toUploadDynamic(mediaBeans: ArrayList<MediaBean>) {
        //创建multipart集合
        var arrBuilder: ArrayList<MultipartBody.Part> = ArrayList()
        for (mediaBean in mediaBeans) {
            // Each image is read from its thumbnailBigPath. The form field name and the file name
            // are both the file's name, so two images with the same name share one part name.
            var file = File(mediaBean.thumbnailBigPath)
            var body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            arrBuilder.add(MultipartBody.Part.createFormData(file.name, file.name, body))
        }
        var multipartBodyParts = arrBuilder.toTypedArray()
        var content = edit_ed.text.toString()
        // After trimming, each "%" becomes "%25" before the whole string goes through urlEncode.
        content = content.trim().replace("%","%25")
        content = EncodeUtils.urlEncode(content)

        var observer = object : Observer<HttpResult<Any>> {
            override fun onComplete() {
                tool_right?.setEnabled(true)
                dismissDialog()
            }

            override fun onSubscribe(d: Disposable) {
                showDialog()
            }

            override fun onNext(t: HttpResult<Any>) {
                // Any result other than SUCCESS leaves the screen open with no message. onComplete
                // still re-enables the button.
                if (t.result.equals(SUCCESS)) {
                    EventBus.getDefault().post(DynamicUpdateEvent())
                    finish()
                }
            }

            override fun onError(e: Throwable) {
                tool_right?.setEnabled(true)
                dismissDialog()
                Toast.makeText(this@EditDynamicActivity,e.message.toString(),Toast.LENGTH_SHORT).show()
            }
        }
        HttpMethods.get().addMoments(observer, key, content, multipartBodyParts)
    }

    /**
     * Opens the gallery for a single cropped image. The chosen result is only written to the log
     * and is not added to the adapter.
     */
    private fun openImageSelect() {
        RxGalleryFinal
                .with(this)
                .image()
                .radio()
                .crop()
                .imageLoader(ImageLoaderType.GLIDE)
                .subscribe(object : RxBusResultDisposable<ImageRadioResultEvent>() {
                    override fun onEvent(t: ImageRadioResultEvent?) {
                        var result = t?.getResult().toString()
                        Log.i("Image","Image=============$result")
                    }
                })
                .openGallery()
    }

}
