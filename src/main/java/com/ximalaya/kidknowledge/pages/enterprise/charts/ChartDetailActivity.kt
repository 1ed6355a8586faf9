/*
 * Shows three combined line-and-bar charts filled from ChartDetailViewModel, plus a tab group that
 * chooses which data set the view model loads. initViews styles each chart and gives its x axis a
 * formatter that turns an index into a label from the view model's current data. It then wires the
 * tab group and reload button to loadData, registers the observers and requests tab "0". Each
 * observer either flags its chart as empty or stores the result in the binding and passes the
 * targets to buildChartData. That function turns the first target into line entries with two-part
 * marker text and the second into bar entries, and a per-chart callback wraps them in a
 * CombinedData and redraws.
 */
package com.ximalaya.kidknowledge.pages.enterprise.charts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.formatter.ValueFormatter
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity
import com.ximalaya.kidknowledge.databinding.ChartDetailBinding
import com.ximalaya.kidknowledge.pages.enterprise.entry.Point
import com.ximalaya.kidknowledge.pages.enterprise.entry.Target
import com.ximalaya.kidknowledge.utils.ChartUtils
import com.ximalaya.kidknowledge.utils.SpanUtils
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker
import com.ximalaya.kidknowledge.widgets.chart.CombinedLineDataSet
import com.ximalaya.kidknowledge.widgets.chart.CombinedMarkerEntry
import com.ximalaya.kidknowledge.widgets.chart.MyMarkerView

class ChartDetailActivity : BaseBindingActivity<ChartDetailBinding>() {

    override fun getLayout(): Int {
        return R.layout.activity_chart_detail
    }

    /**
     * Assigned in beforeView; every x-axis formatter and observer below reads it, so it must exist
     * before initViews runs.
     */
    lateinit var viewModel: ChartDetailViewModel
    /**
     * Holds 0, 1 or 2, set from the checked radio button; it is sent to loadData as a string ("0",
     * "1", "2") and to loadTab as an int.
     */
    private var tabIndex: Int = 0

    /**
     * Rebuilt on every data update by the matching binding function; each pair is the line and bar
     * data for one chart.
     */
    private lateinit var activationLineDataSet: CombinedLineDataSet
    private lateinit var activationBarDataSet: BarDataSet
    private lateinit var activeLineDataSet: CombinedLineDataSet
    private lateinit var activeBarDataSet: BarDataSet
    private lateinit var studyLineDataSet: CombinedLineDataSet
    private lateinit var studyBarDataSet: BarDataSet

    override fun beforeView(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(ChartDetailViewModel::class.java)
        mBinding.viewModel = viewModel
    }

    override fun initViews() {
        setupToolbar("活跃数据")

        // This text is what a chart shows while its data is still null, before the first load or
        // when an observer returned early on empty targets.
        mBinding.ccActive.setNoDataText("暂无数据")
        mBinding.ccActive.setNoDataTextColor(ChartUtils.parseColor("#999999"))
        mBinding.ccActivation.setNoDataText("暂无数据")
        mBinding.ccActivation.setNoDataTextColor(ChartUtils.parseColor("#999999"))
        mBinding.ccStudy.setNoDataText("暂无数据")
        mBinding.ccStudy.setNoDataTextColor(ChartUtils.parseColor("#999999"))

        // Each chart gets its own marker view bound to that chart, so a tapped point shows the
        // marker text built in buildChartData.
        mBinding.ccActivation.let { chart ->
            val mv = MyMarkerView(chart.context, R.layout.custom_marker_view)
            mv.setChartView(chart)
            chart.marker = mv
            ChartUtils.styleChart(chart)
            // The x value is used as an index into the first target's data list at draw time, so
            // labels follow whatever the view model holds now. With 5 points, value 2.0 gives
            // dataList[2].k, while 5.0 fails the size check and yields an empty label; a missing
            // list or null k also yields "".
            chart.xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val point: Point? = viewModel.activationData.b()?.targets?.firstOrNull()?.dataList
                            ?.takeIf { list -> list.size > value.toInt() }?.get(value.toInt())
                    return point?.k ?: ""
                }
            }
        }

        mBinding.ccActive.let { chart ->
            MyMarkerView(chart.context, R.layout.custom_marker_view).run {
                setChartView(chart)

                chart.marker = this
            }

            // Only this chart turns off child clipping; the other two keep the default.
            chart.clipChildren = false // 设置不裁剪
            ChartUtils.styleChart(chart)

            chart.xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val point: Point? = viewModel.activeData.b()?.targets?.firstOrNull()?.dataList
                            ?.takeIf { list -> list.size > value.toInt() }?.get(value.toInt())
                    return point?.k ?: ""
                }
            }
        }

        mBinding.ccStudy.let { chart ->
            val mv = MyMarkerView(chart.context, R.layout.custom_marker_view).apply {
                setChartView(chart)
            }

            chart.marker = mv
            ChartUtils.styleChart(chart)

            chart.xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val point: Point? = viewModel.studyData.b()?.targets?.firstOrNull()?.dataList
                            ?.takeIf { list -> list.size > value.toInt() }?.get(value.toInt())
                    return point?.k ?: ""
                }
            }
        }

        // Retries the tab the user is on, not always tab 0.
        mBinding.loadingLayout.setOnReloadListener {
            mBinding.loadingLayout.setStatus(3)
            viewModel.loadData(tabIndex.toString())
        }

        // Any checked id other than rb1 or rb2 falls to index 2.
        mBinding.tabGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb1 -> {
                    tabIndex = 0

                }

                R.id.rb2 -> {
                    tabIndex = 1
                }

                else -> {
                    tabIndex = 2
                }
            }

            // In this class the dialog is hidden only by the status observer, so it stays up until
            // the view model posts a status.
            showLoadingDialog()
            viewModel.loadTab(tabIndex)
            viewModel.loadData(tabIndex.toString())
        }


        // Observers are registered once; loadData("0") then matches tabIndex's starting value of
        // 0.
        observeViewModel()

        viewModel.loadData("0")
    }

    /**
     * All three charts follow one pattern: an empty-flag update, a binding update, then chart
     * entries built through a chart-specific callback.
     */
    private fun observeViewModel() {
        viewModel.status.observe(this, Observer {
            mBinding.loadingLayout.setStatus(it)
            hideLoadingDialog()
        })

        viewModel.activationData.observe(this, Observer {
            // Returning early leaves the chart and the binding holding whatever they showed
            // before; only the empty flag changes.
            if (it == null || it.targets.isNullOrEmpty()) {
                viewModel.activationEmpty.a(true)
                return@Observer
            } else {
                viewModel.activationEmpty.a(false)
            }
            mBinding.activationData = it
            it.targets?.run { buildChartData(this, ::bindingActivationUi) }
        })

        viewModel.activeData.observe(this, Observer {
            if (it == null || it.targets.isNullOrEmpty()) {
                viewModel.activeEmpty.a(true)
                return@Observer
            } else {
                viewModel.activeEmpty.a(false)
            }
            mBinding.activeData = it
            it.targets?.run { buildChartData(this, ::bindingActiveUi) }
        })

        viewModel.studyData.observe(this, Observer {
            if (it == null || it.targets.isNullOrEmpty()) {
                viewModel.studyEmpty.a(true)
                return@Observer
            } else {
                viewModel.studyEmpty.a(false)
            }
            mBinding.studyData = it
            it.targets?.run { buildChartData(this, ::bindingStudyUi) }
        })
    }

    /**
     * Line entries come from targets[0] and bar entries from targets[1], and both use the list
     * index as x so they line up. Each line entry carries marker text naming both targets. An
     * empty targets list gives two empty entry lists, yet the callback still runs.
     */
    private fun buildChartData(targets: List<Target>, function: (List<Entry>, List<BarEntry>) -> Unit) {
        val lineEntries = ArrayList<Entry>()
        targets.takeIf { it.size > 0 }?.get(0)?.dataList?.run {
            for (i in 0 until size) {
                val markerStr1 = SpanUtils() // 指标一
                val markerStr2 = SpanUtils() // 指标二
                get(i).k?.let { key ->
                    markerStr1.appendLine(key).setBold()
                            .appendImage(R.drawable.ic_chart_focus, 2)
                            .setBottomMargin(ChartUtils.dpToPx(3).toInt())
                            .append(targets[0].title).setForegroundColor(ChartUtils.parseColor("#aaffffff"))
                            .setFontSize(11, true).setBottomMargin(ChartUtils.dpToPx(4).toInt())
                }
                // 没有数值的点不生成折线数据
                val value = get(i).v ?: continue
                // Reached only for points that have a value. Since x is the loop index i, a
                // skipped point leaves a gap instead of shifting later points left: values [3,
                // null, 5] give entries at x=0 and x=2.
                markerStr1.append(value).setBold()
                // The second marker line is started even with one target, so it then holds only
                // the grey icon.
                markerStr2.appendImage(R.drawable.ic_chart_focus_grey, 2)
                        .setBottomMargin(ChartUtils.dpToPx(3).toInt())
                // The second target's value is added only when its list reaches index i, so a
                // shorter second list simply leaves the later markers without a number.
                if (targets.size >= 2) {
                    markerStr2.append(targets[1].title).setFontSize(11, true).setForegroundColor(ChartUtils.parseColor("#aaffffff"))
                            .setBottomMargin(ChartUtils.dpToPx(4).toInt())

                    if (!targets[1].dataList.isNullOrEmpty()) {
                        targets[1].dataList
                                ?.takeIf { dataList -> dataList.size > i }
                                ?.let { dataList ->
                                    markerStr2.append(dataList[i].v).setBold()
                                }
                    }
                }
                // The y value is the parsed string value; both marker texts are attached as the
                // entry's data object.
                val point1 = Entry(i.toFloat(), ChartUtils.parseFloat(value), CombinedMarkerEntry().apply {
                    // 设置value1
                    value1 = markerStr1.create()

                    // 设置value2
                    value2 = markerStr2.create()
                })
                lineEntries.add(point1)
            }
        }
        // Null values in the second target are skipped and no bar is drawn at that index; bar x
        // positions match the line's indices.
        val barEntries = ArrayList<BarEntry>()
        if (targets.size > 1) {
            targets[1].dataList?.run {
                for (i in 0 until size) {
                    get(i).v?.let { value ->
                        barEntries.add(BarEntry(i.toFloat(), ChartUtils.parseFloat(value)))
                    }
                }
            }
        }

        // The callback decides which chart and which pair of data-set fields receive the entries.
        function.invoke(lineEntries, barEntries)
    }

    /**
     * Builds fresh data sets each time and replaces the previous ones: the line is tied to the
     * right y axis and the bars to the left one.
     */
    private fun bindingActivationUi(lineEntries: List<Entry>, barEntries: List<BarEntry>) {
        activationLineDataSet = CombinedLineDataSet(lineEntries, "set1")
        activationBarDataSet = BarDataSet(barEntries, "set2")

        activationLineDataSet.apply {
            ChartUtils.styleLineDataSet(this)
            axisDependency = YAxis.AxisDependency.RIGHT
            a(true)
            mBinding.ccActivation.xAxis.f(this.S() + 0.4f)
            mBinding.ccActivation.xAxis.d(-0.4f)
            axisDependency = YAxis.AxisDependency.RIGHT
        }

        activationBarDataSet.apply {
            ChartUtils.styleBarDataSet(this)
            axisDependency = YAxis.AxisDependency.LEFT
        }

        val combinedData = CombinedData()
        val barData = BarData(activationBarDataSet)
        barData.a(0.8f)
        // Line and bar data go into one CombinedData so the chart draws both layers together.
        combinedData.setData(LineData(activationLineDataSet)) // 刷趋势折线图数据
        combinedData.setData(barData)
        // Clears any active highlight before the data is swapped, so the marker does not point at
        // an entry from the old data.
        mBinding.ccActivation.highlightValues(null)
        mBinding.ccActivation.data = combinedData
        // Forces a redraw with the newly assigned data.
        mBinding.ccActivation.invalidate()
    }

    /**
     * Same steps as bindingActivationUi, applied to the ccActive chart and its data-set fields.
     */
    private fun bindingActiveUi(lineEntries: List<Entry>, barEntries: List<BarEntry>) {
        activeLineDataSet = CombinedLineDataSet(lineEntries, "set1")
        activeBarDataSet = BarDataSet(barEntries, "set2")

        activeLineDataSet.apply {
            ChartUtils.styleLineDataSet(this)
            axisDependency = YAxis.AxisDependency.RIGHT
            a(true)
            mBinding.ccActive.xAxis.f(this.S() + 0.4f)
            mBinding.ccActive.xAxis.d(-0.4f)
            axisDependency = YAxis.AxisDependency.RIGHT
        }

        activeBarDataSet.apply {
            ChartUtils.styleBarDataSet(this)
            axisDependency = YAxis.AxisDependency.LEFT
        }

        val combinedData = CombinedData()
        combinedData.setData(LineData(activeLineDataSet)) // 刷趋势折线图数据
        val barData = BarData(activeBarDataSet)
        barData.a(0.8f)
        combinedData.setData(barData)
        mBinding.ccActive.highlightValues(null)
        mBinding.ccActive.data = combinedData
        mBinding.ccActive.invalidate()
    }

    /**
     * Same steps as bindingActivationUi, applied to the ccStudy chart and its data-set fields.
     */
    private fun bindingStudyUi(lineEntries: List<Entry>, barEntries: List<BarEntry>) {
        studyLineDataSet = CombinedLineDataSet(lineEntries, "set1")
        studyBarDataSet = BarDataSet(barEntries, "set2")

        studyLineDataSet.apply {
            ChartUtils.styleLineDataSet(this)
            axisDependency = YAxis.AxisDependency.RIGHT
            a(true)
            mBinding.ccStudy.xAxis.f(this.S() + 0.4f)
            mBinding.ccStudy.xAxis.d(-0.4f)
            axisDependency = YAxis.AxisDependency.RIGHT
        }

        studyBarDataSet.apply {
            ChartUtils.styleBarDataSet(this)
            axisDependency = YAxis.AxisDependency.LEFT
        }

        val combinedData = CombinedData()
        val barData = BarData(studyBarDataSet)
        combinedData.setData(LineData(studyLineDataSet)) // 刷趋势折线图数据
        barData.a(0.8f)
        combinedData.setData(barData)
        mBinding.ccStudy.highlightValues(null)
        mBinding.ccStudy.data = combinedData
        mBinding.ccStudy.invalidate()
    }

    override fun onStart() {
        // Page-start tracking is sent before super.onStart, with the page name passed as currPage.
        UbtTracker.trackPageStart(53458, "activeData", mapOf("currPage" to "activeData"))

        super.onStart()
    }

    override fun onStop() {
        // Paired with the start event in onStart; it is sent before super.onStop.
        UbtTracker.trackPageStop(53459, null)

        super.onStop()
    }

    companion object {
        /**
         * Passes no extras, so the screen always opens on tab 0.
         */
        fun start(context: Context) {
            val intent = Intent(context, ChartDetailActivity::class.java)
            context.startActivity(intent)
        }
    }
}
