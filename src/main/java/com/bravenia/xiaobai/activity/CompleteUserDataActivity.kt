/*
 * Lets the user complete or edit their profile (name, ID card number, optional avatar) and submits
 * it with HttpMethods.changeProfile. The boolean intent extra "onlyfinsh" picks the mode. When it
 * is true, the profile is loaded from the server, which fills member_id and talent. Otherwise
 * talent and the phone hint come from SPUtil. The avatar goes through these steps: upload_avatar,
 * the storage permission check, chooseLocalImage, onActivityResult, Luban compression, then
 * uploadAvatar, which sets the avatarUrl that commit_info later sends.
 */
package com.bravenia.xiaobai.activity

import android.Manifest.permission
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.EditText
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.ChangeInfoResult
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.PersonInfoResult
import com.bravenia.xiaobai.data.UploadAvatarResult
import com.bravenia.xiaobai.event.UserInfoUpdateEvent
import com.bravenia.xiaobai.http.HttpMethods
import com.bravenia.xiaobai.utils.RongCloudUtils
import com.bravenia.xiaobai.utils.addAlisa
import com.example.commonlibrary.utils.ImageUtils
import com.example.commonlibrary.utils.SPUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import kotlinx.android.synthetic.main.activity_completeuserdata.*
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import net.alhazmy13.gota.Gota
import net.alhazmy13.gota.GotaResponse
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast
import org.simple.eventbus.EventBus

class CompleteUserDataActivity : BaseActivity() {

    override fun getlayoutRes(): Int = R.layout.activity_completeuserdata
    /**
     * When true, a successful submit returns RESULT_OK to the caller instead of starting
     * MainActivity.
     */
    var onlyFinsh = false
    /**
     * Stays empty until an avatar upload succeeds, and commit_info sends it unchanged, so a
     * profile saved without uploading carries an empty avatar.
     */
    private var avatarUrl = ""
    /**
     * The same code is passed to chooseLocalImage and matched in onActivityResult, so the two must
     * stay in step.
     */
    private val CHOOSE_IMAGE = 1008;
    /**
     * Only initPersonInfo sets this, so in new-account mode it stays empty and commit_info adds no
     * alias.
     */
    var member_id = ""
    /**
     * Defaults to true until the loaded profile, or for a new account the stored flag, says
     * otherwise. This decides whether the ID card is required and which alias is added.
     */
    var talent = true

    override fun initData() {
        // A missing extra defaults to false, which means the new-account flow.
        onlyFinsh = intent.getBooleanExtra("onlyfinsh", false)
        if (onlyFinsh) {
            initPersonInfo()
        } else {
            user_phone.hint = SPUtil.getString(this, "member_mobile")
            talent = SPUtil.getBoolean(this, "talent")
        }
        commit_info?.onClick { commit_info() }
    }

    /**
     * 扩展方法 验证姓名有效性（中文及英文空格）
     */
    fun EditText.checkNameInput(): Boolean {
        val input = text.toString()
        // Accepts either one or more CJK characters, or Latin words each followed by at most one
        // whitespace. For example, "Li Lei" and "Li " match, but "Li  Lei" with two spaces, mixed
        // Chinese and Latin text, and an empty string do not.
        return Regex("^([\u4E00-\u9FA5]+|([a-zA-Z]+\\s?)+)\$").matches(input)
    }

    /**
     * 扩展方法 验证身份证
     */
    fun EditText.checkIdInput(): Boolean {
        val input = text.toString()
        // Only the length is checked, so any 15- or 18-character text passes, digits or not.
        return input.length == 18 || input.length == 15
    }

    private fun initPersonInfo() {
        HttpMethods.get().getPersonInfo(object : Observer<HttpResult<PersonInfoResult>> {
            override fun onError(e: Throwable) {
                dismissDialog()
            }

            override fun onComplete() {
                dismissDialog()
            }

            override fun onSubscribe(d: Disposable) {
                // The dialog opened here is closed by whichever of onError or onComplete runs.
                showDialog(getString(R.string.querying))
            }

            override fun onNext(httpResult: HttpResult<PersonInfoResult>) {
                if (httpResult.result == BaseActivity.SUCCESS) {
                    val memberInfo = httpResult.datas?.member_info
                    user_avater.load(memberInfo?.member_avatar.toString(), true)
                    user_name.setText(memberInfo?.member_name)
                    var id = memberInfo?.member_idcard
                    member_id = memberInfo?.member_id!!
                    // A talent account hides the ID card field below, and commit_info then skips
                    // the ID check.
                    talent = memberInfo.talent!!
                    user_id_card.setText(id)
                    // The "#" placeholder in the string resource is replaced by the member's
                    // mobile number.
                    user_phone.hint = getString(R.string.not_change)
                            .replace("#", memberInfo.member_mobile)
                    // The fields are only hidden here; for a non-talent account they keep the
                    // visibility set in the layout.
                    if (talent) {
                        user_id_card.visibility = View.GONE
                        user_id_card_tip.visibility = View.GONE
                    }
                } else {
                    toast(httpResult.msg)
                }
            }
        })
    }

    fun commit_info() {
        var name = user_name.text.toString()
        var id = user_id_card.text.toString()

        // The name is checked first, so when both fields are invalid only the name shows an error.
        if (!user_name.checkNameInput()) {
            user_name.error = getString(R.string.name_error)
        } else if (!talent && !user_id_card.checkIdInput()) {
            user_id_card.error = getString(R.string.id_card_error)
        } else {
            // The ID text is sent even for talent accounts, whose field is hidden; it holds
            // whatever the loaded profile put there, or nothing.
            HttpMethods.get().changeProfile(
                    object : Observer<HttpResult<ChangeInfoResult>> {
                        override fun onError(e: Throwable) {
                            dismissDialog()
                        }

                        override fun onComplete() {
                            dismissDialog()
                        }

                        override fun onSubscribe(d: Disposable) {
                            showDialog(getString(R.string.uploading))
                        }

                        override fun onNext(result: HttpResult<ChangeInfoResult>) {
                            if (result.result == BaseActivity.SUCCESS) {
                                // The returned token is stored under "iorongtoken" before
                                // RongCloudUtils.init is called further down.
                                SPUtil.put(this@CompleteUserDataActivity,
                                        "iorongtoken", result.datas.token)
                                if (!member_id.isEmpty()) {
                                    if (talent) {
                                        addAlisa(this@CompleteUserDataActivity,
                                                "talent", member_id)
                                    } else {
                                        addAlisa(this@CompleteUserDataActivity,
                                                "member", member_id)
                                    }
                                }
                                RongCloudUtils.init(this@CompleteUserDataActivity)
                                EventBus.getDefault().post(UserInfoUpdateEvent())
                                if (!onlyFinsh) {
                                    var intent = Intent(this@CompleteUserDataActivity, MainActivity::class.java)
                                    // The overload that takes an options Bundle exists only from
                                    // API 16, hence the version branch.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        // Android treats a negative request code like
                                        // startActivity, so no result is delivered back here.
                                        startActivityForResult(intent, -1, null)
                                    } else {
                                        startActivityForResult(intent, -1)
                                    }
                                } else {
                                    setResult(RESULT_OK)
                                }
                                // The screen closes in both modes once the submit succeeds.
                                finish()
                            } else {
                                toast(result.msg)
                            }
                        }
                    }, name, id, avatarUrl)

        }
    }

    private fun uploadAvatar(file: File) {
        // No dialog is opened on subscribe because the Luban onStart callback already showed one;
        // onNext or onError closes it with the server message or the error text.
        HttpMethods.get().uploadImage(object : Observer<HttpResult<UploadAvatarResult>> {
            override fun onComplete() {

            }

            override fun onError(e: Throwable) {
                dismissDialogDelay(e.message.toString())
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(result: HttpResult<UploadAvatarResult>) {
                dismissDialogDelay(result.msg)
                if (result.result == BaseActivity.SUCCESS) {
                    user_avater.load(file, true)
                    // If the response has no member_avatar, the previous avatarUrl is kept. The
                    // stored preference uses the separate avatar_url field.
                    avatarUrl = result.datas?.member_avatar ?: avatarUrl
                    SPUtil.put(this@CompleteUserDataActivity, "member_avatar", result.datas?.avatar_url)
                }
            }

        }, file)
    }

    fun upload_avatar(view: View) {
        checkStoragePermission()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CHOOSE_IMAGE) {
            if (resultCode == RESULT_OK) {
                val uri = data?.data
                // The picked URI is turned into a file path; if no file exists there, the pick is
                // silently ignored.
                val needUploadImageFile = File(ImageUtils.getImageAbsolutePath(this, uri))
                if (needUploadImageFile.exists()) {
                    // If compression fails, the original uncompressed file is uploaded instead, so
                    // a pick that passed the existence check still reaches uploadAvatar.
                    Luban.compress(this, needUploadImageFile).putGear(1).launch(object : OnCompressListener {
                        override fun onStart() {
                            showDialog(getString(R.string.uploading))
                        }

                        override fun onSuccess(file: File) {
                            uploadAvatar(file)
                        }

                        override fun onError(e: Throwable) {
                            uploadAvatar(needUploadImageFile)
                        }
                    })
                }
            }
        }
    }

    fun checkStoragePermission() {
        // Picking an image is reached only through this check; the gallery opens only when every
        // requested permission is granted.
        Gota.Builder(this)
                .withPermissions(permission.WRITE_EXTERNAL_STORAGE)
                .setListener(object : Gota.OnRequestPermissionsBack {
                    override fun onRequestBack(requestCode: Int, gotaResponse: GotaResponse) {
                        when {
                            gotaResponse.isAllGranted -> {
                                chooseLocalImage(CHOOSE_IMAGE)
                            }
                            else -> {
                                // Permission denied: ask the user and open the app settings
                                toast("请允许储存控件权限，然后进行下一步操作")
                                startActivity(getAppDetailSettingIntent())
                            }
                        }
                    }
                }).check()
    }
}
