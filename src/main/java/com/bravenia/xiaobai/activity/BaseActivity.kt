/*
 * Base screen that each concrete activity extends. It supplies its layout through getlayoutRes and
 * may override initData for loading that starts once the window first gains focus. It also holds
 * one lazily created progress dialog shared by the dialog helpers, plus image-loading, keyboard,
 * gallery-picking and settings-intent helpers. It handles the customer-service chat launch and
 * pairs EventBus registration in onCreate with unregistration in onDestroy.
 */
package com.bravenia.xiaobai.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.annotation.LayoutRes
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.utils.RongCloudUtils
import com.bumptech.glide.Glide
import com.example.commonlibrary.utils.GlideCircleTransform
import com.example.commonlibrary.utils.NetUtils
import com.example.commonlibrary.utils.SPUtil
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.CSCustomServiceInfo
import java.io.File
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast
import org.simple.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity() {
    var TAG: String = javaClass.simpleName
    lateinit var key: String
    var isFirst = false
    abstract @LayoutRes fun getlayoutRes():Int
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored key is read before the layout is set, so subclasses can use it from initViews
        // or initData onward.
        key = SPUtil.getString(this, "key")
        // The layout must be set before initViews, because the toolbar lookups find nothing until
        // the content view exists.
        setContentView(getlayoutRes())
        initViews()
        EventBus.getDefault().register(this)
    }

    /**
     * The back button is optional: the nullable cast skips layouts without it. It is made
     * INVISIBLE rather than GONE on the login-by-code screen, so it keeps its space.
     */
    private fun initViews(){
        (findViewById(R.id.toolbarBack) as ImageView?)?.onClick {
            finish()
        }
        if (this is LoginByCodeActivity){
            (findViewById(R.id.toolbarBack) as ImageView?)?.visibility = View.INVISIBLE
        }

    }
    /**
     * Uses a non-null cast, so the layout must contain toolbar_title or this call throws.
     */
    fun setToolbarTitle(text : String){
        (findViewById(R.id.toolbar_title) as TextView).text = text
    }

    fun getTag(): String {
        return javaClass.simpleName
    }

    protected fun ToLog(text : String?) {
        Log.i(getTag(), "*****************************************************\n$text" +
                "\n" + "*****************************************************")
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // isFirst is never reset, so initData runs exactly once, on the first focus gain after the
        // window is laid out, not on later refocus.
        if (hasFocus && !isFirst) {
            isFirst = true
            initData()
        }
    }

    protected open fun initData() {

    }
    companion object {
        val SUCCESS = "200"
        val FAIL_DATA = "65"
        val LOGIN_AGAIN = "-100"
        val NODATAS = "100"
    }
    /**
     * Shared by all dialog helpers. It is created on first use and then reused, so a message set
     * earlier persists until replaced.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * 显示进度条
     */
    fun showDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog?.setCancelable(true)
            progressDialog?.setCanceledOnTouchOutside(false)
        }
        progressDialog?.show()
    }
    /**
     * 显示进度条
     */
    fun showDialog(message: String) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog!!.setCancelable(true)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
        progressDialog!!.setMessage(message)
        progressDialog!!.show()
    }

    /**
     * 隐藏进度条
     */
    fun dismissDialog() {
        if (progressDialog != null) {
            progressDialog?.dismiss()
        }
    }
    /**
     * 修改进度条显示的内容
     */
    fun setDialogTitle(message: String) {
        // If no dialog exists yet, showDialog both creates and shows it. Setting the title
        // therefore always leaves a dialog on screen.
        if (progressDialog == null) {
            showDialog()
        }
        progressDialog!!.setMessage(message)
    }

    /**
     * Throws if called before any show or title call has created the dialog.
     */
    fun isDialogShow() : Boolean {
       return progressDialog!!.isShowing
    }
    /**
     * Shows the message at once, creating the dialog if needed. It dismisses the dialog 2000 ms
     * later on a Handler tied to the calling thread's looper.
     */
    fun dismissDialogDelay(message: String) {
        setDialogTitle(message)
        Handler().postDelayed(object : Runnable {
            override fun run() {
                dismissDialog()
            }
        },2000)
    }
    fun ImageView.load(url: String,isCircle:Boolean = false) {
        // GIF detection wins over isCircle: "a.gif" with isCircle = true loads as a plain animated
        // GIF.
        if (url.endsWith("gif")){
            Glide.with(context).load(url).asGif().into(this)
        }else if(isCircle){
            Glide.with(context).load(url).transform(GlideCircleTransform(this@BaseActivity)).into(this)
        } else{
            Glide.with(context).load(url).into(this)
        }
    }
    fun ImageView.load(uri: Uri) {
        Glide.with(context).load(uri).into(this)
    }
    fun ImageView.load(file: File, isCircle: Boolean = false) {
        if (isCircle){
            Glide.with(context).load(file).transform(GlideCircleTransform(this@BaseActivity)).into(this)
        } else{
            Glide.with(context).load(file).into(this)
        }
    }
    /**
     * Opens the image picker. The result comes back through onActivityResult with the given
     * requestCode.
     */
    fun Context.chooseLocalImage(requestCode: Int) {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, requestCode)
    }
    fun EditText.setSelection() {
        // Moves the cursor to the end of the current text.
        setSelection(text.toString().length)
    }
    fun Context.hindKeyboard(editText: EditText) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }
    fun Context.showKeyboard(view : View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun getAppDetailSettingIntent(): Intent {
        val localIntent = Intent()
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Every SDK level falls into one of these two branches, since FROYO directly precedes
        // GINGERBREAD. NEW_TASK lets the intent be started from outside an activity context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            localIntent.data = Uri.fromParts("package", this.packageName, null)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.action = Intent.ACTION_VIEW
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
            localIntent.putExtra("com.android.settings.ApplicationPkgName", this.packageName)
        }
        return localIntent
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    open fun startCustomerServiceChat() {
        // When offline, only a toast is shown. Otherwise the chat opens in both branches. The
        // disconnected branch also runs RongCloudUtils.init and logs the status it sees right
        // after the chat call.
        if (!NetUtils.isNetworkConnected(this)) {
            toast(R.string.error_net)
        }else{
            val customerService = CSCustomServiceInfo.Builder().nickName("小白网").build()
            if (RongIMClient.getInstance().currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                RongIM.init(this)
                RongIM.getInstance().startCustomerServiceChat(this, "YOUR_CUSTOMER_SERVICE_ID", getString(R.string.service), customerService)
            } else {
                RongIM.init(this)
                RongCloudUtils.init(this)
                RongIM.getInstance().startCustomerServiceChat(this, "YOUR_CUSTOMER_SERVICE_ID", getString(R.string.service), customerService)
                ToLog("RongIMClient.getInstance().currentConnectionStatus===" + RongIMClient.getInstance().currentConnectionStatus)
            }

        }
    }
    /**
     * Same sequence as the disconnected branch above, but without the network check.
     */
    private fun startService(customerService: CSCustomServiceInfo) {
        RongIM.init(this)
        RongCloudUtils.init(this)
        RongIM.getInstance().startCustomerServiceChat(this, "YOUR_CUSTOMER_SERVICE_ID", getString(R.string.service), customerService)
    }


    override fun onPause() {
        super.onPause()
        // Stops any playing video whenever the screen leaves the foreground, so playback does not
        // continue behind another activity.
        JCVideoPlayer.releaseAllVideos()
    }
}
