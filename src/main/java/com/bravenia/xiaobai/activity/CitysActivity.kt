/*
 * Lets the user pick a province, then a city, then an area from the bundled citys.json, all in one
 * ListView whose adapter is swapped at each level. The picks build up in destination in that
 * order. The area pick returns them to the caller under the extra "result" with RESULT_OK and
 * closes the screen.
 */
package com.bravenia.xiaobai.activity

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.bravenia.xiaobai.R
import com.bravenia.xiaobai.adapter.AreasAdapter
import com.bravenia.xiaobai.adapter.CitysAdapter
import com.bravenia.xiaobai.adapter.ProvincesAdapter
import com.bravenia.xiaobai.data.CitysInfoData
import com.example.commonlibrary.utils.JsonUtil
import com.google.gson.Gson
import org.jetbrains.anko.sdk25.coroutines.onClick

class CitysActivity : BaseActivity(), CitysAdapter.OnCitysSelectListener, ProvincesAdapter.OnProvincesSelectListener, AreasAdapter.OnAreasSelectListener {

    override fun onCitysSelect(name: String, areas: List<String>) {
        findViewById<ListView>(R.id.citys_lv).adapter = AreasAdapter(this, areas)
        destination.append(name + "-")

    }

    override fun onProvincesSelect(name: String, citys: List<CitysInfoData.Provinces.City>) {
        findViewById<ListView>(R.id.citys_lv).adapter = CitysAdapter(this, citys)
        destination.append(name + "-")
    }

    /**
     * Holds the picks joined by dashes: for picks "A", "B", "C" it reads "A-B-" before the area
     * and "A-B-C" when returned. Nothing here clears it.
     */
    var destination = StringBuffer("")

    override fun onAreasSelect(area: String) {
        destination.append(area)
        if (!destination.toString().isEmpty()) {
            var intent = Intent()
            intent.putExtra("result", destination.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }

    override fun getlayoutRes(): Int {
        return R.layout.activity_citys
    }

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.info_management)
        // Closing from the toolbar calls no setResult, so the caller gets no "result" extra.
        findViewById<ImageView>(R.id.tool_right).onClick { finish() }

        val cityjson = JsonUtil.getJson("citys.json", this)
        val citysinfo = Gson().fromJson(cityjson, CitysInfoData::class.java)
        findViewById<ListView>(R.id.citys_lv).adapter = ProvincesAdapter(this, citysinfo)
    }

}
