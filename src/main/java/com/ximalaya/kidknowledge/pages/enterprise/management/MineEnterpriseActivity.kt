/*
 * Shows the enterprise data report screen: a header with the enterprise logo and name, an
 * active-user funnel, a study line chart and a preference radar chart, each fed by LiveData from
 * MineEnterpriseViewModel. initViews sets up the charts, tab listeners, scroll-driven title bar
 * and pull-to-refresh, registers the observers, and then starts the three loads. Each observer
 * passes its data to a bind function with the currently selected tab index. The tab listeners call
 * the same bind functions with the cached data, so studyTabIndex and preferenceTabIndex are the
 * shared state that decides what is drawn. Tab strips are built once, from the first non-empty
 * data, and a refresh only resets both tabs to 0 and reloads.
 */
package com.ximalaya.kidknowledge.pages.enterprise.management

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity
import com.ximalaya.kidknowledge.bean.TabEntity
import com.ximalaya.kidknowledge.databinding.MineEnterpriseBinding
import com.ximalaya.kidknowledge.pages.enterprise.entry.CommonChartEntry
import com.ximalaya.kidknowledge.service.account.AccountService
import com.ximalaya.kidknowledge.utils.SpanUtils
import com.ximalaya.kidknowledge.utils.StatusBarUtils
import com.ximalaya.kidknowledge.utils.ChartUtils
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker
import com.ximalaya.kidknowledge.widgets.chart.FunnelEntry
import com.ximalaya.kidknowledge.widgets.chart.MyMarkerView
import com.ximalaya.kidknowledge.widgets.chart.CombinedLineDataSet

import kotlin.math.roundToInt

/**
 * 我的企业数据报告页面
 */
class MineEnterpriseActivity : BaseBindingActivity<MineEnterpriseBinding>() {

    /**
     * Assigned in beforeView. Every chart formatter and observer below dereferences it, so any of
     * them running before that assignment would throw UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: MineEnterpriseViewModel
    /**
     * Replaced with a new data set on every setLineChartData call.
     */
    private lateinit var studyLineDataSet: CombinedLineDataSet
    private var secondLineDataSet: CombinedLineDataSet? = null

    /**
     * Index of the selected study tab. It selects a target inside studyData.targets, both on tab
     * clicks and when new study data arrives.
     */
    private var studyTabIndex = 0
    /**
     * Index into the preferenceData list itself, not into targets. It is read by the radar x-axis
     * formatter and by bindPreferenceEntries.
     */
    private var preferenceTabIndex = 0

    /**
     * Set once a tab strip has been built from the first non-empty data and never cleared, so
     * later loads with different target counts or titles keep the original tabs.
     */
    private var studyTabsInitialized = false
    private var preferenceTabsInitialized = false
    /**
     * Titles of the study tabs. onTabSelect reads entries 0 and 1 from this list to build the
     * chart title.
     */
    private var studyTabEntities = ArrayList<CustomTabEntity>()
    var preferenceTabEntities = ArrayList<CustomTabEntity>()

    override fun beforeView(savedInstanceState: Bundle?) {

        viewModel = ViewModelProviders.of(this).get(MineEnterpriseViewModel::class.java)

        // 获取企业Logo和名称
        MainApplication
            .getInstance()
            .getService("account")?.let { service ->
                (service as AccountService).let { accountService ->
                    accountService.account?.let { account ->
                        account.userInfo?.let { userInfo ->
                            mBinding.setEnterpriseLogo(userInfo.enterpriseLogo)
                            // Prefers the short enterprise name and falls back to the full name
                            // when the short one is null or empty. If the account service, account
                            // or user info is null, neither the logo nor the name is set.
                            mBinding.setEnterpriseName(
                                if (userInfo.enterpriseSimpleName.isNullOrEmpty()) {
                                    userInfo.enterpriseName
                                } else {
                                    userInfo.enterpriseSimpleName
                                }
                            )
                        }
                    }
                }
            }

        mBinding.setViewModel(viewModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置状态栏
        if (StatusBarUtils.supportsTranslucent(window)) {
            // The status bar is made translucent with dark content only when translucency is
            // supported. initViews then pads the title bar and header so their content clears it.
            StatusBarUtils.setTranslucent(this)
            StatusBarUtils.setStatusBarDarkMode(window, true)
        }
    }

    override fun onStart() {
        // The page-show event is sent before super.onStart, and the matching exit event is sent in
        // onStop before super.onStop. The numeric IDs are passed through as they are.
        UbtTracker.onPageShow(53456, "dataReport", mapOf("currPage" to "dataReport"))
        super.onStart()
    }

    override fun onStop() {
        UbtTracker.onPageExit(53457, null)
        super.onStop()
    }

    override fun getLayout() = R.layout.activity_mine_enterprise

    override fun initViews() {

        // From Lollipop on, the title bar and header get top padding equal to the status bar
        // height, so their content is not drawn under the translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置沉侵式状态栏
            (mBinding.flTitleBar).setPadding(
                0,
                ChartUtils.getStatusBarHeight(this),
                0,
                0
            )
            (mBinding.headerLayout).setPadding(
                0,
                ChartUtils.getStatusBarHeight(this),
                0,
                0
            )
        }

        mBinding.ivBack.setOnClickListener {
            onBackPressed()
        }

        // Line chart for the target of the study data that the selected study tab picks.
        mBinding.lcStudy.apply chart@{

            setNoDataText("暂无数据")
            setNoDataTextColor(ChartUtils.parseColor("#999999"))

            setPadding(0, 0, 0, 0)
            setClipValuesToContent(false)

            // 定义一个自定义的markerview
            val markerView = MyMarkerView(this.context, R.layout.custom_marker_view)
                .apply {
                    setChartView(this@chart)
                }
            setMarker(markerView)
            // 开启交互
            setTouchEnabled(true)

            // 设置图表不能在y轴间隔进行缩放
            ChartUtils.initLineChart(this)
            // Called after initLineChart, so vertical scaling stays off whatever that helper
            // configures.
            setScaleYEnabled(false)

            // 设置左边Y轴的样式
            axisLeft.apply {
                // Left-axis labels go through ChartUtils.formatAxisValue via FloatAxisFormatter.
                setValueFormatter(FloatAxisFormatter())
            }

            // 设置X轴的样式
            xAxis.apply {
                setValueFormatter(object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        return run {
                            // Labels come from the k field of the first target's points, whichever
                            // study tab is shown, using the truncated axis value as the index (2.7
                            // reads point 2). An index at or past the point count gives an empty
                            // label; for example, 5.0 with five points yields "".
                            val chartEntry = viewModel.studyData.value
                            if (chartEntry?.targets?.getOrNull(0)?.dataList.orEmpty()
                                    .size <= value.toInt()
                            ) return@run ""
                            return chartEntry?.targets?.getOrNull(0)?.dataList?.get(value.toInt())?.k.orEmpty()
                        }
                    }
                })
            }

        }

        // Radar chart for the first target of the preference entry that preferenceTabIndex picks.
        mBinding.rcClassificationPreferences.apply chart@{

            // 定义一个自定义的markerview
            val markerView = MyMarkerView(this.context, R.layout.custom_marker_view)
                .apply {
                    setChartView(this@chart)
                }

            setMarker(markerView)

            ChartUtils.initRadarChart(this)
            xAxis.setValueFormatter(object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return run {
                        // Reads preferenceTabIndex each time a label is drawn, so labels follow
                        // the selected tab without the formatter being replaced.
                        val chartEntry = viewModel.preferenceData.value?.get(preferenceTabIndex)
                        if (chartEntry?.targets?.getOrNull(0)?.dataList.orEmpty()
                                .size <= value.toInt()
                        ) return@run ""

                        // Labels longer than four characters keep only their first four; a
                        // six-character name keeps characters 0 to 3.
                        return (chartEntry?.targets?.getOrNull(0)?.dataList?.get(value.toInt())?.k.orEmpty()).run {
                            if (this.length > 4) {
                                this.substring(
                                    startIndex = 0,
                                    endIndex = 4
                                )
                            } else {
                                this
                            }
                        }
                    }
                }
            })
        }

        mBinding.studyTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // The index is stored before rebinding, so later studyData emissions keep drawing
                // this tab.
                studyTabIndex = position

                bindStudyEntries(viewModel.studyData.value, studyTabIndex)

                if (studyTabEntities.isNullOrEmpty() || studyTabEntities.size < 2) {
                    viewModel.studyChartTitle.a("学习时长(分)")
                }
                // The unit matches bindStudyEntries: tab 0 values are converted to minutes (分),
                // and any other tab shows raw counts (次) under the second tab's title.
                viewModel.studyChartTitle.a(if (position == 0) "${studyTabEntities[0].tabTitle}(分)" else "${studyTabEntities[1].tabTitle}(次)")
            }

            override fun onTabReselect(position: Int) {
            }

        })

        mBinding.preferenceTabLayout.setOnTabSelectListener(object : OnTabSelectListener {

            override fun onTabSelect(position: Int) {

                preferenceTabIndex = position

                // Rebinds from the cached preference list. No reload is triggered.
                bindPreferenceEntries(viewModel.preferenceData.value, preferenceTabIndex)
            }

            override fun onTabReselect(position: Int) {
            }

        })

        mBinding.scrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Once the scroll passes 100dp, the bar turns white and shows its title and
                // divider; scrolling back restores the transparent bar. INVISIBLE is used rather
                // than GONE, so the bar's layout does not change size.
                if (scrollY > ChartUtils.dp2px(100)) {
                    mBinding.flTitleBar.setBackgroundColor(Color.WHITE)
                    mBinding.tvTitle.visibility = View.VISIBLE
                    mBinding.divider.visibility = View.VISIBLE
                } else {
                    mBinding.flTitleBar.setBackgroundColor(Color.TRANSPARENT)
                    mBinding.tvTitle.visibility = View.INVISIBLE
                    mBinding.divider.visibility = View.INVISIBLE
                }
            }
        })

        mBinding.refreshLayout.apply {
            c(true)
            b(false)
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // Both indices are reset to 0 before the loads, so the observers bind tab 0 of
                    // the new data. The tab strips are not rebuilt, because the initialized flags
                    // stay true.
                    studyTabIndex = 0
                    preferenceTabIndex = 0
                    mBinding.studyTabLayout.currentTab = 0
                    mBinding.preferenceTabLayout.currentTab = 0

                    viewModel.loadActiveData()
                    viewModel.loadStudyData()
                    viewModel.loadPreferenceData()
                }

            })
        }

        // Observers are registered before the first loads are started.
        observeViewModel()

        // The loading layout starts in status 3. Later values come only from the loadingStatus
        // observer.
        mBinding.loadingLayout.setStatus(3)

        viewModel.loadActiveData()
        viewModel.loadStudyData()
        viewModel.loadPreferenceData()
    }

    private fun observeViewModel() {

        viewModel.activeData.observe(this, object : Observer<CommonChartEntry?> {
            override fun onChanged(t: CommonChartEntry?) {
                // 填充数据
                t?.let {
                    // A null entry leaves the previous binding and funnel in place, but the check
                    // below still hides the active section.
                    mBinding.setActiveEntry(t)

                    bindFunnelEntries(t)
                }

                // The active section is visible only when there is at least one target and the
                // first target has points.
                if (t?.targets?.isNotEmpty() == true && t?.targets?.get(0)?.dataList?.isNotEmpty() == true) {
                    // 显示活跃数据
                    mBinding.llActive.visibility = View.VISIBLE
                } else {
                    // 隐藏活跃数据
                    mBinding.llActive.visibility = View.GONE
                }
            }

        })

        // New data is bound with the stored tab index, so a tab chosen before the data changes
        // stays in effect.
        viewModel.studyData.observe(this, object : Observer<CommonChartEntry?> {
            override fun onChanged(t: CommonChartEntry?) {
                bindStudyEntries(t, studyTabIndex)
            }
        })

        viewModel.preferenceData.observe(this, object : Observer<List<CommonChartEntry>?> {
            override fun onChanged(t: List<CommonChartEntry>?) {
                bindPreferenceEntries(t, preferenceTabIndex)
            }
        })

        viewModel.loadingStatus.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                // Null statuses are ignored. Each non-null status is forwarded to the loading
                // layout.
                t?.let {
                    mBinding.loadingLayout.setStatus(it)
                    mBinding.refreshLayout.c()
                }
            }

        })
    }

    /**
     * Builds one funnel layer per target that has at least two points. Point 0 supplies the key
     * and the numeric value, and point 1's v supplies the label.
     */
    private fun bindFunnelEntries(entry: CommonChartEntry?) {

        val dataList = mutableListOf<FunnelEntry>()


        entry?.targets?.let { targets ->
            for (i in 0 until targets.size) {

                // A target with a null list or fewer than two points adds no layer. Later layers
                // still take their alpha from the target index, not from the layer count.
                targets[i].dataList?.let { points ->
                    if (points.size < 2) return@let

                    val funnelEntry = FunnelEntry().apply {

                        points[0]?.k?.let {
                            key = it
                        }

                        points[0]?.v?.let {
                            value = ChartUtils.parseNumber(it)
                        }

                        points[1]?.v?.let {
                            label = it
                        }

                    }

                    funnelEntry.color = ChartUtils.parseColor("#008fff")
                    // 漏斗逐层降低透明度
                    funnelEntry.alpha = when (i) {
                        // Alpha falls with the target index: 255, 178, 102 and 51 (about 100%,
                        // 70%, 40% and 20%) for indices 0 to 3. Index 4 and later go back to 255.
                        0 -> 255
                        1 -> 178
                        2 -> 102
                        3 -> 51
                        else -> 255
                    }

                    dataList.add(funnelEntry)
                }
            }
        }

        // Called even when no target qualifies, in which case the list is empty.
        mBinding.funnelChart.setData(dataList)

    }

    /**
     * Draws one target of the study data as a line. tabIndex selects the target, and each point
     * becomes an Entry whose x is the point's index.
     */
    private fun bindStudyEntries(chartEntry: CommonChartEntry?, tabIndex: Int) {

        // Shows the empty state when the data or its targets are missing, when tabIndex is past
        // the last target, or when the selected target has no points. In that case the chart keeps
        // its previous data.
        if (chartEntry == null || chartEntry.targets.isNullOrEmpty() ||
            (chartEntry.targets?.size ?: -1) <= tabIndex ||
            chartEntry.targets?.get(tabIndex)?.dataList.isNullOrEmpty()
        ) {

            viewModel.studyEmpty.a(true)

        } else {

            // 显示存在学习数据
            viewModel.studyEmpty.a(false)

            // Tab titles come from every target's title, with null turned into an empty string.
            // They are built only the first time non-empty data arrives.
            if (!studyTabsInitialized) {
                chartEntry.targets?.size?.let { size ->

                    (mBinding.studyTabLayout).apply {

                        studyTabEntities.clear()
                        for (i in 0 until size) {
                            studyTabEntities.add(TabEntity(chartEntry.targets?.get(i)?.title.orEmpty()))
                        }

                        (mBinding.studyTabLayout).setTabData(studyTabEntities)
                        mBinding.studyTabLayout.currentTab = studyTabIndex

                        studyTabsInitialized = true
                    }

                }
            }

            // 学习时间
            val lineEntries = ArrayList<Entry>()
            chartEntry.targets?.run {
                if (!this.isNullOrEmpty()) {
                    // Points whose v is null are skipped, but later points keep their own index as
                    // x. With points 0 and 2 present, for example, they plot at x 0 and x 2.
                    this[tabIndex].dataList?.run {
                        for (i in 0 until size) {

                            // 实例化SpanUtils对象
                            val spanUtils = SpanUtils()

                            // The marker text for each point is built up as: the bold k line, an
                            // icon, the target title in small translucent white, then the
                            // formatted value. When k is null, only the value is appended.
                            this[i].k?.let { bottomTitle ->
                                spanUtils.appendLine(bottomTitle)
                                    .setBold()
                                    .appendImage(
                                        R.drawable.ic_chart_focus,
                                        2
                                    )
                                    .appendSpace(ChartUtils.dp2px(3).toInt())
                                    .append(chartEntry.targets?.get(tabIndex)?.title)
                                    .setFontSize(11, true)
                                    .setForegroundColor(ChartUtils.parseColor("#aaffffff"))
                                    .appendSpace(ChartUtils.dp2px(4).toInt())
                            }

                            // 添加数据点
                            this[i].v?.let {

                                // Tab 0 is treated as time. The parsed value is divided by 60 and
                                // rounded, so 150 gives 2.5, which rounds to 3, is plotted as 3
                                // and shown as "3分". Other tabs plot the parsed value unchanged,
                                // with "次".
                                if (0 != tabIndex) {
                                    lineEntries.add(
                                        Entry(
                                            i.toFloat(),
                                            ChartUtils.parseFloat(it),
                                            spanUtils.append("$it" + "次")
                                                .setBold()
                                                .setVerticalAlign(2.run {
                                                    this
                                                })
                                                .create()
                                        )
                                    )
                                } else {
                                    lineEntries.add(
                                        Entry(
                                            i.toFloat(),
                                            (ChartUtils.parseFloat(it) / 60f).roundToInt().toFloat(),
                                            spanUtils.append("${(ChartUtils.parseFloat(it) / 60f).roundToInt()}" + "分")
                                                .setBold()
                                                .setVerticalAlign(2.run {
                                                    this
                                                })
                                                .create()
                                        )
                                    )
                                }

                            }
                        }
                    }
                }
            }
            // Called even with an empty list when every v was null.
            setLineChartData(lineEntries)

        }
    }

    /**
     * Draws the first target of chartEntries[tabIndex] on the radar chart. Here tabIndex picks an
     * entry of the list, whereas on the study chart it picks a target.
     */
    private fun bindPreferenceEntries(
        chartEntries: List<CommonChartEntry>?,
        tabIndex: Int
    ) {
        // Shows the empty state, and redraws nothing, when the list is missing, when tabIndex is
        // past its end, or when the chosen entry has no targets or its first target has no points.
        if (chartEntries == null || chartEntries.isNullOrEmpty() ||
            chartEntries.size <= tabIndex ||
            chartEntries[tabIndex].targets.isNullOrEmpty() ||
            chartEntries[tabIndex].targets?.get(0)?.dataList.isNullOrEmpty()
        ) {

            // 显示标签空页
            viewModel.preferenceEmpty.a(true)

        } else {

            // The flag stays true only if every point has a non-null v that parses to 0; any null
            // v or non-zero value clears it. Even when it stays true and the empty state is shown,
            // the radar data below is still replaced.
            allPreferenceValuesZero = true
            chartEntries[tabIndex].targets?.get(0)?.dataList?.forEach {
                val v = it.v
                if (v == null || ChartUtils.parseValue(v) != 0f) {
                    allPreferenceValuesZero = false
                }
            }

            if (allPreferenceValuesZero) {

                // 显示标签空状态
                viewModel.preferenceEmpty.a(true)
            } else {

                // 显示存在标签数据
                viewModel.preferenceEmpty.a(false)
            }


            if (!preferenceTabsInitialized) {
                chartEntries?.size?.let { size ->

                    (mBinding.preferenceTabLayout).apply {

                        preferenceTabEntities.clear()
                        for (i in 0 until size) {
                            // Each tab is titled with its entry's first target title. Like the
                            // study tabs, these are built only once.
                            preferenceTabEntities.add(TabEntity(chartEntries?.get(i)?.targets?.getOrNull(0)?.title.orEmpty()))
                        }

                        (mBinding.preferenceTabLayout).setTabData(preferenceTabEntities)
                        mBinding.preferenceTabLayout.currentTab = preferenceTabIndex

                        preferenceTabsInitialized = true
                    }

                }
            }

            // Every point adds exactly one RadarEntry, in order, so entry i lines up with x-axis
            // label i from the formatter above.
            val radarEntries = arrayListOf<RadarEntry>()
            chartEntries[tabIndex].targets?.run {
                if (!this.isNullOrEmpty()) {
                    this[0].dataList?.run {
                        for (i in 0 until size) {

                            val spanUtils = SpanUtils()

                            this[i].k?.let { bottomText ->
                                spanUtils.appendLine(bottomText)
                                    .appendImage(
                                        R.drawable.ic_chart_focus,
                                        2
                                    )
                                    .appendSpace(ChartUtils.dp2px(3).toInt())
                            }

                            // Points with a null value are plotted at zero, so every point keeps
                            // its index on the radar axis.
                            this[i].v?.let {

                                // The raw parsed value is plotted. The marker shows hours to one
                                // decimal: value/360, rounded, gives tenths. For example, 5400
                                // gives 15 and "1.5", while 7200 gives 20 and "2.0", which becomes
                                // "2" after the trailing "0" and "." are stripped.
                                radarEntries.add(
                                    RadarEntry(ChartUtils.parseValue(it),
                                        spanUtils.append("学习时长")
                                            .setFontSize(11, true)
                                            .setForegroundColor(ChartUtils.parseColor("#aaffffff"))
                                            .appendSpace(ChartUtils.dp2px(4).toInt())
                                            .append(
                                                "${
                                                    (ChartUtils.parseValue(it) / 360).roundToInt()
                                                        .toDouble().div(10.0)
                                                        .toString().removeSuffix("0")
                                                        .removeSuffix(".")
                                                }"
                                            )
                                            .setBold()
                                            .append("h")
                                            .setBold()
                                            .setVerticalAlign(2.run {
                                                this
                                            })
                                            .create()
                                    )
                                )


                            } ?: radarEntries.add(RadarEntry(0f, spanUtils.create()))
                        }
                    }
                }
            }

            val set1 = (RadarDataSet(radarEntries, "set1"))
                .apply {
                    // Data set styling comes entirely from ChartUtils.styleRadarDataSet.
                    ChartUtils.styleRadarDataSet(this)
                }
            (mBinding.rcClassificationPreferences).run {
                // Highlights are cleared before the data is swapped, so no highlight points at an
                // entry index from the previous data.
                highlightValues(null)
                data = RadarData(set1)
            }
            mBinding.rcClassificationPreferences.invalidate()

        }

    }

    /**
     * Used only by bindPreferenceEntries, which resets it on every non-empty bind.
     */
    private var allPreferenceValuesZero = true

    /**
     * Builds a new single data set for the study chart on every call, plotted against the left
     * axis.
     */
    private fun setLineChartData(values: List<Entry>) {

        studyLineDataSet = CombinedLineDataSet(
            values,
            "set1"
        )

        (studyLineDataSet).apply {
            ChartUtils.styleLineDataSet(this)
            this.setAxisDependency(YAxis.AxisDependency.LEFT)
        }

        mBinding.lcStudy.xAxis.f(studyLineDataSet.S() + 0.3f)
        mBinding.lcStudy.xAxis.d(-0.3f)

        val dataSets = ArrayList<CombinedLineDataSet>()
        dataSets.add(studyLineDataSet)

        mBinding.lcStudy.run {
            // Highlights are cleared before the new LineData is set, for the same reason as on the
            // radar chart.
            highlightValues(null)
            data = LineData(dataSets)
        }
        mBinding.lcStudy.invalidate()
    }

    // 自定义Y轴label
    class FloatAxisFormatter : ValueFormatter() {
        /**
         * Formats the left axis of the study chart.
         */
        override fun getFormattedValue(value: Float): String {
            return ChartUtils.formatAxisValue(value)
        }

    }

}
