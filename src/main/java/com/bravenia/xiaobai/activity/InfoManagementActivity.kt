/*
 * Shows a talent's age, constellation, location and hometown, lets each be changed in a picker
 * screen, and saves the edits to the server. initData loads the current values through
 * getTalentInfo, shows them and copies them into infos. Each row click starts a picker with its
 * own request code. onActivityResult matches that code to one field, updates infos and the label,
 * then posts the whole infos map through editInfo, so fields left unchanged are sent with their
 * fetched values.
 */
package com.bravenia.xiaobai.activity

import android.content.Intent
import android.os.Build
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.data.HttpResult
import com.bravenia.xiaobai.data.TalentInfoData
import com.bravenia.xiaobai.http.HttpMethods
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_infomanagement.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class InfoManagementActivity : BaseActivity() {
    override fun getlayoutRes(): Int {
        return R.layout.activity_infomanagement
    }

    /**
     * Keyed by server field names; the fetch and each returned pick write the same four keys, and
     * the map is sent whole on every save.
     */
    var infos = HashMap<String, String>()

    override fun initData() {
        super.initData()

        toolbar_title.text = this.resources.getString(R.string.info_management)


        // Request codes 1111 to 1114 stand for age, constellation, location and hometown in
        // onActivityResult, so a code changed here must change there too.
        info_age_rl.onClick {
            val intent = Intent(this@InfoManagementActivity, InfoChangeActivity::class.java)
            // On API 16 and up the overload taking an options Bundle is used with no options;
            // older devices use the two-argument call.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                this@InfoManagementActivity.startActivityForResult(intent, 1111, null)
            } else {
                this@InfoManagementActivity.startActivityForResult(intent, 1111)
            }
        }

        info_age_xz.onClick {
            val intent = Intent(this@InfoManagementActivity, ZodiacActivity::class.java)
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                this@InfoManagementActivity.startActivityForResult(intent, 1112, null)
            } else {
                this@InfoManagementActivity.startActivityForResult(intent, 1112)
            }
        }

        info_suozaidi_rl.onClick {
            val intent = Intent(this@InfoManagementActivity, CitysActivity::class.java)
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                this@InfoManagementActivity.startActivityForResult(intent, 1113, null)
            } else {
                this@InfoManagementActivity.startActivityForResult(intent, 1113)
            }
        }

        // Opens the same city picker as the location row; only request code 1114 marks its result
        // as the hometown.
        info_guxiang_rl.onClick {
            val intent = Intent(this@InfoManagementActivity, CitysActivity::class.java)
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                this@InfoManagementActivity.startActivityForResult(intent, 1114, null)
            } else {
                this@InfoManagementActivity.startActivityForResult(intent, 1114)
            }
        }

        // Errors and completion are ignored, so if the fetch fails the labels and infos stay empty
        // until a pick fills them.
        HttpMethods.get().getTalentInfo(object : Observer<HttpResult<TalentInfoData>> {
            override fun onError(e: Throwable) {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(result: HttpResult<TalentInfoData>) {
                // Only a SUCCESS result touches the labels and the map; any other result leaves
                // the screen as it was.
                if (result.result == SUCCESS) {
                    val datas = result.datas.talentInfo
                    info_age_tv.text = datas.talent_age
                    info_guxiang_tv.text = datas.talent_hometown
                    info_suozaidi_tv.text = datas.talent_location
                    info_age_xz_tv.text = datas.talent_constellation
                    infos.put("talent_age",datas.talent_age)
                    infos.put("talent_hometown",datas.talent_hometown)
                    infos.put("talent_location",datas.talent_location)
                    infos.put("talent_constellation",datas.talent_constellation)
                }
            }

            override fun onComplete() {
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            val result = data?.getStringExtra("result").toString()
           if (requestCode == 1111) {
                // An empty pick leaves both the map entry and the label unchanged.
                if (!result.isNullOrEmpty()) {
                    infos.put("talent_age",result)
                    info_age_tv.text = result
                }
            } else if (requestCode == 1112) {
                if (!result.isNullOrEmpty()) {
                    infos.put("talent_constellation",result)
                    info_age_xz_tv.text = result
                }
            } else if (requestCode == 1113) {
                if (!result.isNullOrEmpty()) {
                    infos.put("talent_location",result)
                    info_suozaidi_tv.text = result
                }
            } else if (requestCode == 1114) {
                if (!result.isNullOrEmpty()) {
                    infos.put("talent_hometown",result)
                    info_guxiang_tv.text = result
                }
            }
            // Runs after every RESULT_OK return, whatever the request code, and posts all current
            // entries of infos; the response is not read.
            HttpMethods.get().editInfo(object : Observer<HttpResult<TalentInfoData>> {
                override fun onError(e: Throwable) {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(result: HttpResult<TalentInfoData>) {
                }

                override fun onComplete() {
                }

            }, infos)
        }

    }
}
