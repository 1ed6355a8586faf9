/*
 * Lets the user pick course tags from a list loaded by CourseTagViewModel, holding the picks in a
 * LiveData set owned by this fragment. The shouldUpdateNow argument decides where the starting
 * selection comes from: the course in getViewModel(), or the activity-scoped
 * CourseCreateViewModel. Tapping a tag toggles it in the set, and the set's observer refreshes the
 * count label and the list. The finish button either calls updateCourseInfo and stores the
 * returned course, or writes the selection back to the activity-scoped model, then leaves. A
 * failed load shows a child NetWorkErrorFragment, whose retry action loads again.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.Tag
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.choosetags.TagAdapter
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.choosetags.TagLayoutManager
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseCreateViewModel
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseTagViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 选择标签
 */
class TagChooseFragment : EasyCreateCourseBaseFragment(), NetWorkErrorFragment.ErrorActionListener {

    /**
     * Retry from the error fragment; refreshTags removes that fragment before it reloads.
     */
    override fun onActionClicked(fragment: NetWorkErrorFragment) {
        refreshTags()
    }

    override fun getContainerViewId(): Int? = R.id.container

    /**
     * Starts as null until onViewCreated seeds it. Each change replaces the whole set with a new
     * copy, so the observer sees a new value every time.
     */
    private val selectedTagSet: MutableLiveData<Set<Tag>> = MutableLiveData()

    /**
     * Scoped to the activity, so the selection written here can be read after this fragment is
     * gone. Returns null when the fragment is not attached.
     */
    private fun getSelectedTagViewModel() = activity?.run {
        ViewModelProviders.of(this).get(CourseCreateViewModel::class.java)
    }

    /**
     * Scoped to this fragment, so the loaded tags belong to this screen alone.
     */
    private fun getTagViewModel() = ViewModelProviders.of(this).get(CourseTagViewModel::class.java)

    override fun onResume() {
        super.onResume()
        hostActivity?.pageTitle = "课程标签"
    }

    companion object {
        val argumentShouldUpdateNowKey = TagChooseFragment::class.java.name + ".ARGUMENT_SHOULD_UPDATE_NOW"

        fun newInstance(shouldUpdateNow: Boolean): TagChooseFragment {
            val fragment = TagChooseFragment()

            val args = Bundle()
            args.putBoolean(argumentShouldUpdateNowKey, shouldUpdateNow)

            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Null when there are no arguments. Every check uses == true, so null acts as false.
     */
    private var shouldUpdateNow: Boolean? = null

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.easy_create_course_fragment_choose_tag, container, false)
        return view
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.recyclerViewTags).layoutManager = TagLayoutManager()

        val adapter = object : TagAdapter() {
            override
            // Reads the live selection on each call, so a notifyDataSetChanged call is enough to
            // redraw the highlights.
            fun isTagSelected(tag: Tag?): Boolean {
                return if (tag == null) {
                    false
                } else {
                    val tagSelectedSet = selectedTagSet.value
                    tagSelectedSet != null && tagSelectedSet.containsTag(tag)
                }
            }
        }

        getTagViewModel().tagsLiveData.observe(viewLifecycleOwner, Observer { tags ->
            if (null == tags || tags.isEmpty()) {
                // There is no return here, so the adapter is still given the null or empty list
                // below after leaving.
                exitActivity()
                pushFragment(NoTagFragment())
            }
            adapter.tags = getTagViewModel().tagsLiveData.value?.toList()
            adapter.notifyDataSetChanged()
        })


        view.findViewById<AppCompatButton>(R.id.appCompatButtonFinish).setOnClickListener {
            // The request is bound to this fragment's lifecycle, so a reply that arrives after
            // destruction is not delivered. On failure the toast shows the error message, or a
            // fixed text when the message is null.
            if (shouldUpdateNow == true) {
                getViewModel()?.run {
                    updateCourseInfo(5, (selectedTagSet.value ?: setOf()).toTypedArray())
                            ?.compose(AndroidLifecycle.createLifecycleProvider(this@TagChooseFragment).bindToLifecycle())
                            ?.subscribeOn(Schedulers.io())
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribe(Consumer {
                                getViewModel()?.courseLiveData?.value = it
                                exitActivity()
                            }, Consumer {
                                it.printStackTrace()
                                Toast.makeText(context, it.localizedMessage
                                        ?: "标签修改失败"
                                    ,Toast.LENGTH_SHORT)
                                .show()
                            })
                }
            } else {
                // No request is made on this path; a null selection is passed on as null.
                getSelectedTagViewModel()?.tagsLiveData?.value = selectedTagSet.value
                exitActivity()
            }
        }

        selectedTagSet.observe(viewLifecycleOwner, Observer {
            view.findViewById<AppCompatTextView>(R.id.appCompatTextViewSelectedTags).text =
                    if (it.isNullOrEmpty()) {
                        null
                    } else {
                       "已选择${it.size}个标签"
                    }
            adapter.notifyDataSetChanged()
        })

        // The observers above already exist, so seeding the set here updates the label and the
        // list once the view is started.
        shouldUpdateNow = arguments?.getBoolean(argumentShouldUpdateNowKey)
        selectedTagSet.value = if (shouldUpdateNow == true) {
            getViewModel()?.courseLiveData?.value?.tags?.toSet()
        } else {
            getSelectedTagViewModel()?.tagsLiveData?.value
        }

        refreshTags()

        // Toggles the tapped tag on a copy and never changes the current set. For example, with
        // {A}, tapping A gives {} and tapping B gives {A, B}.
        adapter.onTagClickListener = {
            val currentSet = selectedTagSet.value ?: emptySet()
            val newSet = if (currentSet.containsTag(it)) {
                currentSet.toMutableSet().apply {
                    removeTag(it)
                }
            } else {
                currentSet.toMutableSet().apply {
                    add(it)
                }
            }
            selectedTagSet.value = newSet
        }

        view.findViewById<RecyclerView>(R.id.recyclerViewTags).adapter = adapter
    }

    /**
     * Linear scan using equals, so membership follows Tag's equals and not hashing.
     */
    private fun Set<Tag>.containsTag(tag: Tag) = any {
        it == tag
    }

    /**
     * Removes the first element equal to tag and returns true; returns false when no element
     * matches.
     */
    private fun MutableSet<Tag>.removeTag(tag: Tag) = (firstOrNull {
        it == tag
    })?.let {
        remove(it)
    } ?: false

    /**
     * Keeps the error fragment from being added twice or removed when it was never added.
     */
    private var networkErrorShown = false
    private fun refreshTags() {
        hideNetworkErrorView()
        // Disposed at ON_DESTROY. Both outcomes hide the loading view; only a failure shows the
        // error view.
        getTagViewModel().loadTags()
                .compose(AndroidLifecycle.createLifecycleProvider(this).bindUntilEvent<Any>(Lifecycle.Event.ON_DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(Action {
                    hideLoading()
                }, Consumer {
                    it.printStackTrace()
                    hideLoading()
                    showNetworkErrorView()
                })
    }

    private fun showNetworkErrorView() {
        if (networkErrorShown) {
            return
        }
        networkErrorShown = true
        childFragmentManager.beginTransaction()
                .add(R.id.container, networkErrorFragment)
                .commit()
    }

    private fun hideNetworkErrorView() {
        if (!networkErrorShown) {
            return
        }
        networkErrorShown = false
        childFragmentManager.beginTransaction()
                .remove(networkErrorFragment)
                .commit()
    }

    override
    fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A single lazy instance, so show and hide add and remove the same fragment.
     */
    private val networkErrorFragment: NetWorkErrorFragment by lazy {
        NetWorkErrorFragment.newInstance(true, false)
    }

}
