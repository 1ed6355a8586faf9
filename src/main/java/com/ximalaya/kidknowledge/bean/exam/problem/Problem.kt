/*
 * Turns Gson JSON question objects into exam problem objects of four kinds: single choice,
 * multiple choice, true/false judgment, and subjective. covert reads the raw fields, builds the
 * list of choice items, and matches the comma-separated standard and user answer strings against
 * those items. It then picks the concrete Problem type from the numeric "type" code and attaches
 * the answer and, when grading data is present, a key. covertAll runs covert on every array
 * element in turn, drops empty results and emits the survivors in their original order.
 */
package com.ximalaya.kidknowledge.bean.exam.problem

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.bean.exam.answer.Answer
import com.ximalaya.kidknowledge.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.answer.choose.JudgmentProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.answer.choose.MultiChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.answer.choose.SingleChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.answer.subjective.SubjectiveAnswer
import com.ximalaya.kidknowledge.bean.exam.key.Key
import com.ximalaya.kidknowledge.bean.exam.key.choose.JudgmentProblemKey
import com.ximalaya.kidknowledge.bean.exam.key.choose.MultiChooseProblemKey
import com.ximalaya.kidknowledge.bean.exam.key.choose.SingleChooseProblemKey
import com.ximalaya.kidknowledge.bean.exam.key.subjective.SubjectiveProblemKey
import com.ximalaya.kidknowledge.bean.exam.problem.choose.MultiChooseProblem
import com.ximalaya.kidknowledge.bean.exam.problem.choose.single.JudgmentProblem
import com.ximalaya.kidknowledge.bean.exam.problem.choose.single.SingleChooseProblem
import com.ximalaya.kidknowledge.bean.exam.problem.subjective.SubjectiveProblem

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe

import java.util.concurrent.Callable

/**
 * Base type for every parsed question. The answer and key fields are mutable and default to null;
 * covert leaves key null whenever the JSON has no grading data.
 */
abstract class Problem(
        val id: Long,
        val name: String,
        val question: String,
        //题目分数
        val score: Float,
        var answer: Answer? = null,
        var key: Key? = null
) {

    /**
     * Factory is a plain nested class, not an object, so these constants and methods belong to an
     * instance and callers must construct a Factory first.
     */
    class Factory {

        /**
         * Codes compared against the JSON "type" field; any other value makes covert complete
         * empty.
         */
        val PROBLEM_TYPE_CHOOSE_SINGLE = 1
        val PROBLEM_TYPE_CHOOSE_MULTI = 2
        val PROBLEM_TYPE_JUDGMENT = 3
        val PROBLEM_TYPE_SUBJECTIVE = 4
        /**
         * Judgment counts as a choose type here, so it also goes through the choice-item and
         * answer-matching steps below.
         */
        private fun isChooseProblem(type: Int) = type == PROBLEM_TYPE_JUDGMENT
                || type == PROBLEM_TYPE_CHOOSE_MULTI
                || type == PROBLEM_TYPE_CHOOSE_SINGLE

        private fun isJudgmentProblem(type: Int) = type == PROBLEM_TYPE_JUDGMENT

        private fun isSubjectiveProblem(type: Int) = type == PROBLEM_TYPE_SUBJECTIVE

        /**
         * The callable runs on each subscription. A thrown exception, such as a missing or
         * non-numeric questionId, reaches subscribers as onError rather than as an empty result.
         */
        fun covert(json: JsonObject): Maybe<Problem> {
            // Maybe rather than Single: a null result completes empty instead of failing.
            return Maybe.fromCallable(Callable<Problem?> {
                // A missing "type" skips all parsing and falls through to the final null, so the
                // Maybe completes empty.
                val type = json.get("type")?.asInt
                if (type != null) {
                    // Gson's get returns null for an absent key, and asLong on that null throws,
                    // so questionId is the one required field.
                    val problemId = json.get("questionId").asLong
                    //题干
                    val stem = json.get("title")?.asString ?: ""
                    //题目总分
                    val totalScore = json.get("score")?.asFloat ?: -1f
                    //选项数组
                    val options = json.get("options")?.asJsonArray
                    //次题标准答案
                    val answerDes = json.get("answer")?.asString
                    //本次测试时，用户选择的答案
                    val userAnswerDes = json.get("userAnswer")?.asString
                    val analysis = json.get("analysis")?.asString
                    val viewAnswer = json.get("viewAnswer")?.asString
                    //本次测试时，用户获得的分数
                    val userScore = json.get("userScore")?.asInt
                    //1对   0错
                    val isRight = json.get("result")?.let { it.asInt == 1 }


                    // Stays null for subjective and unknown types, which also leaves rightItems
                    // and selectedItems null.
                    val chooseItems = if (isChooseProblem(type)) {
                        if (isJudgmentProblem(type)) {
                            // Judgment questions ignore "options" and always offer these two fixed
                            // items.
                            arrayOf<ChooseProblemAnswer.ChooseItem>(JudgmentProblemAnswer.JudgmentItem.FalseItem, JudgmentProblemAnswer.JudgmentItem.TrueItem)
                        } else {
                            // A single or multiple choice question with no options cannot be
                            // answered, so covert completes empty.
                            if (options == null || options.size() == 0) {
                                return@Callable null
                            }
                            val items = mutableListOf<ChooseProblemAnswer.ChooseItem>()
                            options.forEach {
                                val optionsJsonObject = it.asJsonObject
                                val name = optionsJsonObject.get("key")?.asString
                                val viewName = optionsJsonObject.get("viewKey")?.asString
                                val des = optionsJsonObject.get("value")?.asString
                                var imgUrl: String? = null
                                optionsJsonObject.get("imgList")?.asJsonArray?.let {
                                    if (it.size() > 0) {
                                        // Only the first image is kept, taken as the element's
                                        // JSON text.
                                        imgUrl = it.get(0).toString()
                                    }
                                }
                                items.add(ChooseProblemAnswer.ChooseItem(name, viewName, des, imgUrl))
                            }
                            items.toTypedArray()
                        }
                    } else null

                    //题目所有的标准答案
                    val rightItems = if (chooseItems == null || answerDes == null) null else {
                        // Each comma-separated token is matched case-insensitively against item
                        // names. For example, "A,c" with items A, B and C gives [A, C]. Order
                        // follows the string, unknown tokens are dropped, and a repeated token
                        // adds the item twice.
                        answerDes.split(",").run {
                            val items = mutableListOf<ChooseProblemAnswer.ChooseItem>()
                            for (answer in this) {
                                for (item in chooseItems) {
                                    if (answer.equals(item.name, true)) {
                                        items.add(item)
                                    }
                                }
                            }
                            items
                        }.toTypedArray()
                    }

                    //用户回答的答案
                    val selectedItems = if (chooseItems == null || userAnswerDes == null) null else {
                        // Same matching as for the standard answer, but applied to what the user
                        // chose.
                        userAnswerDes.split(",").run {
                            val items = mutableListOf<ChooseProblemAnswer.ChooseItem>()
                            for (answer in this) {
                                for (item in chooseItems) {
                                    if (answer.equals(item.name, true)) {
                                        items.add(item)
                                    }
                                }
                            }
                            items
                        }.toTypedArray()
                    }
                    return@Callable when {
                        type == PROBLEM_TYPE_CHOOSE_SINGLE -> {
                            // Single choice keeps only the first matched item on each side; any
                            // further matches are discarded.
                            val key = isRight?.let {
                                SingleChooseProblemKey(
                                        problemId,
                                        it,
                                        rightItems?.firstOrNull(),
                                        selectedItems?.firstOrNull(),
                                        analysis
                                )
                            }
                            // The !! operator does not throw here, because type 1 either built
                            // chooseItems or returned early at the empty-options check.
                            val answer = SingleChooseProblemAnswer(chooseItems!!).apply {
                                selectedItem = selectedItems?.firstOrNull()
                            }
                            SingleChooseProblem(problemId, question = stem, score = totalScore, answer = answer, key = key)
                        }
                        type == PROBLEM_TYPE_CHOOSE_MULTI -> {
                            val key = isRight?.let {
                                MultiChooseProblemKey(
                                        problemId,
                                        it,
                                        rightItems,
                                        selectedItems,
                                        analysis
                                )
                            }
                            val answer = MultiChooseProblemAnswer(chooseItems!!).apply {
                                // The selected items are seeded from the user's answer, or with
                                // nothing when "userAnswer" is absent.
                                this.mSelectedItems.addAll(selectedItems
                                        ?: arrayOf<ChooseProblemAnswer.ChooseItem>())
                            }
                            MultiChooseProblem(problemId, question = stem, score = totalScore, answer = answer, key = key)
                        }
                        type == PROBLEM_TYPE_JUDGMENT -> {
                            val key = isRight?.let {
                                JudgmentProblemKey(
                                        problemId,
                                        it,
                                        rightItems?.firstOrNull() as? JudgmentProblemAnswer.JudgmentItem,
                                        selectedItems?.firstOrNull() as? JudgmentProblemAnswer.JudgmentItem,
                                        analysis
                                )
                            }
                            val answer = JudgmentProblemAnswer().apply {
                                selectedItem = selectedItems?.firstOrNull()
                            }
                            JudgmentProblem(problemId, question = stem, score = totalScore, answer = answer, key = key)
                        }
                        type == PROBLEM_TYPE_SUBJECTIVE -> {
                            // The subjective key is gated on "userScore" rather than "result".
                            // Correctness means the user scored at least the total: with score 10,
                            // a user score of 10 gives true and 8 gives false. With score absent,
                            // the total is -1, so any non-negative user score counts as correct.
                            val key = userScore?.let {
                                SubjectiveProblemKey(
                                        userAnswerDes,
                                        viewAnswer,
                                        totalScore.toInt(),
                                        userScore,
                                        problemId,
                                        it >= totalScore,
                                        analysis
                                )
                            }
                            // The answer is always built, wrapping null text when "userAnswer" is
                            // absent.
                            val answer = SubjectiveAnswer(SubjectiveAnswer.SubjectiveAnswerItem(userAnswerDes))
                            SubjectiveProblem(problemId, question = stem, score = totalScore, answer = answer, key = key)
                        }
                        else -> null
                    }
                }
                // Reached only when "type" is missing; recognised types return from the when
                // above.
                return@Callable null
            })
        }

        /**
         * This runs synchronously on whatever thread subscribes. One element whose covert fails
         * makes blockingGet throw, and that error fails the whole Single.
         */
        fun covertAll(jsonArray: JsonArray): Single<Array<Problem>> {
            return Single.create(SingleOnSubscribe<Array<Problem>> { emitter ->
                val problems = mutableListOf<Problem>()
                jsonArray.forEach { jsonElement ->
                    val jsonObject = jsonElement.asJsonObject
                    val problem = covert(jsonObject).blockingGet()
                    // blockingGet returns null for an empty Maybe, so unparseable or unknown-type
                    // questions are skipped rather than kept as placeholders.
                    problem?.let { problems.add(it) }
                }
                emitter.onSuccess(problems.toTypedArray())
            })
        }
    }
}
