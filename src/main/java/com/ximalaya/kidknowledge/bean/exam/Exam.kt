/*
 * Turns server exam responses into a mutable Exam model and turns the user's answers back into a
 * request. Each companion request method calls the Retrofit-backed server API and passes the JSON
 * to createExamFromJson, which rejects a nonzero ret, reads the data object field by field and
 * fills a newly built Exam. Questions are converted through a lazily created Problem.Factory.
 * Right and wrong counts per question type are merged and renamed through a type dictionary.
 * submit needs problems and userExamId, which are set only by parsing, and posts the serialized
 * answers to one of two endpoints.
 */
package com.ximalaya.kidknowledge.bean.exam

import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.answer.subjective.SubjectiveAnswer
import com.ximalaya.kidknowledge.bean.exam.problem.Problem
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.error.ServerErrorCode
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException
import com.ximalaya.kidknowledge.utils.json.JsonHelper
import io.reactivex.Single
import kotlin.LazyThreadSafetyMode
import kotlin.annotation.AnnotationRetention

/**
 * The constructor is private, so instances come only from createExamFromJson; id and name are
 * required, and every other property stays null when its JSON key is absent.
 */
class Exam private constructor(val id: Long, val name: String) {
    private val RETRY_TIME_INFNIT = -1
    var description: String? = null
    var problemsCount: Int? = null
    var totalScore: Float? = null
    var passScore: Float? = null
    var durationSec: Int? = null
    var retryTime: Int? = null
    var containedProblemDes: String? = null
    var beginTimeStamp: Long? = null
    var endTimeStamp: Long? = null
    var examOpenCondition: Int? = null
    var problems: Array<Problem>? = null
    var linkedTraining: LinkedTraining? = null
    /**
     * 能否参加考试,默认不能
     */
    var takePartInStatus: TakePartInStatus = TakePartInStatus(false, "未知原因")
    var userScore: Float? = null
    var userSpentTimeSec: Long? = null
    var canViewDetail: Boolean? = null
    /**
     * Marker annotation with binary retention, so it is kept in class files but not visible
     * through runtime reflection; nothing here checks values against the USER_EXAM_STATUS
     * constants.
     */
    @Exam.Companion.UserExamStatus
    var userExamStatus: Int? = null
    var userExamResult: Int? = null
    var examStatus: Int? = null
    /**
     * submit dereferences this with !!, so an exam parsed without userExamId makes submit fail
     * with a NullPointerException delivered as the Single's error.
     */
    var userExamId: Long? = null
    //剩余考试时间倒计时描述
    var examTimeLeftDescription: String? = null
    //距离考试结束还剩多少时长
    var examTimeLeftSec: Long? = null
    //提交答案后返回的结果
    var submitResult: String? = null
    var submitRetDesc: String? = null
    /**
     * 主观题总成绩
     */
    var subjectiveTotalScore: Int? = null
    /**
     * 主观题用户成绩
     */
    var subjectiveUserScore: Int? = null
    /**
     * Keys are question types after alias replacement through questionTypeDict; a type missing
     * from one of the count objects keeps 0 for that count.
     */
    var problemAnswerCountMap = mutableMapOf<String, ProblemAnswerCount>()

    /**
     * Synchronized lazy creates at most one Factory per Exam even when first touched from several
     * threads; it is internal so the companion parser can reach it.
     */
    internal val problemCovertFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Problem.Factory()
    }

    companion object {
        //考试用时没有限制
        const val EXAM_DURATION_UNLIMIT = 0
        /**
         * Candidate values for examOpenCondition; the parser copies the server integer without
         * comparing it to them.
         */
        const val EXAM_OPEN_CONDITION_NO_LIMIT = 0
        const val EXAM_OPEN_CONDITION_FINISH_TRAIN = 1
        const val USER_EXAM_STATUS_PASSED = 1
        const val USER_EXAM_STATUS_NOT_PASS = 2
        const val USER_EXAM_STATUS_NOT_TAKE_PART = 3
        const val USER_EXAM_STATUS_NOT_CHECKED = 5


        /**
         * 获取试题答案
         */
        fun requestExamAnswer(examId: Long, applyToCache: Boolean = true): Single<Exam> {
            // applyToCache is passed straight to the API call; the response goes through
            // createExamFromJson, so ret handling and field parsing match the other requests.
            return QxtRetrofitManager.getInstance().serverApi.getExamResult(examId, applyToCache)
                    .flatMap { json ->
                        createExamFromJson(json)
                    }
        }

        /**
         * 请求开始考试，返回考试试题对象
         */
        fun requestExamWhileStart(examId: Long): Single<Exam> {
            return QxtRetrofitManager.getInstance().serverApi.startExam(examId)
                    .flatMap { jsonObject ->
                        val retNode = jsonObject.get("ret")
                        // ret is read without a null check, so a response lacking it fails the
                        // Single before any parsing.
                        val retCode = retNode.asInt
                        if (retCode != 0) {
                            //获取对应的报错code报错
                            val error = ServerErrorCode.getErrorByCode(retCode)
                            // Codes known to ServerErrorCode become ServerErrorWrapperException
                            // carrying the raw ret and message; unknown codes become
                            // IllegalArgumentException with the server message.
                            if (error != null) {
                                val msgNode = jsonObject.get("msg")
                                val errorMsg = msgNode?.asString
                                throw ServerErrorWrapperException(retCode, errorMsg, error)
                            } else {
                                val msgNode = jsonObject.get("msg")
                                val errorMsg = msgNode.asString
                                throw IllegalArgumentException(errorMsg)
                            }
                        }
                        // createExamFromJson checks ret again, but with ret already 0 here that
                        // check passes.
                        return@flatMap createExamFromJson(jsonObject)
                    }
        }

        fun requestExamWhileStartJson(examId: Long): Single<JsonObject> {
            // Returns the raw start response with no ret check and no parsing, leaving both to the
            // caller.
            return QxtRetrofitManager.getInstance().serverApi.startExam(examId)
        }

        fun requestExam(examId: Long): Single<Exam> {
            return QxtRetrofitManager.getInstance().serverApi.getExamDetailForm(examId)
                    .flatMap { json ->
                        return@flatMap createExamFromJson(json)
                    }
        }

        fun createExamFromJson(jsonString: String): Single<Exam> {
            return Single.create<JsonObject> {
                // If the text does not parse or is not a JSON object, the exception thrown inside
                // Single.create reaches the subscriber as onError.
                val obj = com.google.gson.JsonParser().parse(jsonString)
                it.onSuccess(obj.asJsonObject)
            }.flatMap {
                return@flatMap createExamFromJson(it)
            }
        }

        fun createExamFromJson(jsonObject: JsonObject): Single<Exam> {
            return Single.create<Exam> { emitter ->
                val codeNode = jsonObject.get("ret")
                val ret = codeNode.asInt
                if (ret != 0) {
                    val error = ServerErrorCode.getErrorByCode(ret)
                    if (error != null) {
                        val msgNode = jsonObject.get("msg")
                        val errorMsg = msgNode?.asString
                        // Unlike the start path, this uses error.code rather than ret, and an
                        // unknown code throws IllegalArgumentException with no message.
                        throw ServerErrorWrapperException(error.code, errorMsg, error)
                    } else {
                        throw IllegalArgumentException()
                    }
                }
                // data, examId and examName are read without null checks, so a response missing
                // any of them fails the Single; every other field uses ?. and may stay null.
                val data = jsonObject.get("data").asJsonObject
                val examId = data.get("examId").asLong
                val examName = data.get("examName").asString
                val examIntro = data.get("examIntro")?.asString
                val questionCount = data.get("questionCount")?.asInt
                val examScore = data.get("examScore")?.asFloat
                val examPassScore = data.get("examPassScore")?.asFloat
                val examOpenCondition = data.get("examOpenCondition")?.asInt
                val examTimeLimit = data.get("examTimeLimit")?.asInt
                val maxResitTimes = data.get("maxResitTimes")?.asInt
                val questionTypeDesc = data.get("questionTypeDesc")?.asString
                val examOpenTime = data.get("examOpenTime")?.asLong
                val examCloseTime = data.get("examCloseTime")?.asLong
                //考试状态
                val canJoinExam = data.get("canJoinExam")?.asBoolean ?: false
                val cannotJoinExamReason = data.get("cannotJoinExamReason")?.asString ?: "未知错误"

                //关联的培训部分
                val relTrainJsonObject = data.get("relTrain")?.asJsonObject
                // These stay null when relTrain is absent; a relTrain without trainId yields no
                // LinkedTraining at all.
                val relTrainId = relTrainJsonObject?.get("trainId")?.asLong
                val relTrainTitle = relTrainJsonObject?.get("title")?.asString
                val relTrainIntro = relTrainJsonObject?.get("intro")?.asString
                val relTrainCompleted = relTrainJsonObject?.get("completed")?.asBoolean

                val questionsArr = data.get("questions")?.asJsonArray

                val userSpentTimeSec = data.get("spentTime")?.asLong
                val canViewDetail = data.get("canViewDetail")?.asBoolean
                val userScore = data.get("userScore")?.asFloat
                val userExamResult = data.get("userExamResult")?.asInt

                val submitResult = data.get("submitResult")?.asString
                val submitRetDesc = data.get("submitRetDesc")?.asString

                val userExamId = data.get("userExamId")?.asLong

                // Same examTimeLimit key as durationSec, read as Long and stored in
                // examTimeLeftSec.
                val examTimeLimitSec = data.get("examTimeLimit")?.asLong

                //剩余时间描述
                val examTimeTipMsg = data.get("tip")?.asString

                val subjectiveUserscore = data.get("subjectiveUserScore")?.asInt
                val subjectiveTotalScore = data.get("subjectiveTotalScore")?.asInt

                // Same key as userExamResult, so userExamStatus and userExamResult end up holding
                // the same value.
                val userExamStatus = data.get("userExamResult")?.asInt

                val examStatus = data.get("examStatus")?.asInt

                /**
                 * 按题型统计答对、答错数
                 */
                val problemAnswerCountMap = mutableMapOf<String, ProblemAnswerCount>()
                // Wrong counts are read first and right counts merged into the same entries; for
                // example wrong {"1":2} plus right {"1":5,"2":3} gives "1" to (right 5, wrong 2)
                // and "2" to (right 3, wrong 0).
                data.get("wrongQuestionCount")?.asJsonObject?.let {wrongJsonObject ->
                    wrongJsonObject.keySet().forEach {key ->
                        val wrongCount = wrongJsonObject.get(key)?.asInt ?: 0
                        if (problemAnswerCountMap.containsKey(key)) {
                            problemAnswerCountMap[key]?.wrongCount = wrongCount
                        } else {
                            problemAnswerCountMap[key] = ProblemAnswerCount(wrongCount = wrongCount)
                        }
                    }
                }
                data.get("rightQuestionCount")?.asJsonObject?.let {rightJsonObject ->
                    rightJsonObject.keySet().forEach {key ->
                        val rightCount = rightJsonObject.get(key)?.asInt ?: 0
                        if (problemAnswerCountMap.containsKey(key)) {
                            problemAnswerCountMap[key]?.rightCount = rightCount
                        } else {
                            problemAnswerCountMap[key] = ProblemAnswerCount(rightCount = rightCount)
                        }
                    }
                }

                /**
                 * 题型名称替换
                 */
                val questionTypeMap = mutableMapOf<String, String>()
                // Each array element is an object whose every key maps a type code to a display
                // name; a code repeated in later elements overwrites the earlier name.
                data.get("questionTypeDict")?.asJsonArray?.let { questionTypeJsonArray ->
                    for (jsonElement in questionTypeJsonArray) {
                        val questionTypeJsonObject = jsonElement.asJsonObject
                        questionTypeJsonObject.keySet().forEach {
                            val name = questionTypeJsonObject[it].asString
                            questionTypeMap[it] = name
                        }
                    }
                }

                /**
                 * 替换别名
                 */
                val finalProblemCountMap = problemAnswerCountMap.mapKeys {
                    questionTypeMap[it.key] ?: it.key
                }.toMutableMap()

                val exam = Exam(examId, examName)
                exam.description = examIntro
                exam.problemsCount = questionCount
                exam.totalScore = examScore
                exam.passScore = examPassScore
                exam.durationSec = examTimeLimit
                exam.retryTime = maxResitTimes
                exam.containedProblemDes = questionTypeDesc
                exam.beginTimeStamp = examOpenTime
                exam.endTimeStamp = examCloseTime
                exam.examOpenCondition = examOpenCondition
                exam.userScore = userScore
                exam.userSpentTimeSec = userSpentTimeSec
                exam.canViewDetail = canViewDetail
                exam.examTimeLeftDescription = examTimeTipMsg
                // takePartInStatus is mutated in place rather than replaced, overwriting the
                // default set at construction.
                exam.takePartInStatus.can = canJoinExam
                exam.takePartInStatus.canNotReason = cannotJoinExamReason
                exam.problemAnswerCountMap = finalProblemCountMap
                exam.userExamId = userExamId
                exam.userExamStatus = userExamResult
                exam.submitResult = submitResult
                exam.submitRetDesc = submitRetDesc
                exam.examTimeLeftSec = examTimeLimitSec
                exam.subjectiveUserScore = subjectiveUserscore
                exam.subjectiveTotalScore = subjectiveTotalScore
                exam.userExamResult = userExamStatus
                exam.examStatus = examStatus
                //生成试题列表
                exam.problems = questionsArr?.let {
                    // blockingGet holds the subscribing thread until the factory finishes
                    // converting the questions array; a conversion error is thrown here and
                    // becomes this Single's error.
                    exam.problemCovertFactory.covertAll(it).blockingGet()
                }
                // linkedTraining is set only when relTrain exists and has a trainId; a missing
                // title becomes an empty string.
                if (relTrainJsonObject != null) {
                    exam.linkedTraining = relTrainId?.let {
                        LinkedTraining(relTrainId, relTrainTitle ?: "").apply {
                            this.info = relTrainIntro
                            this.completed = relTrainCompleted
                        }
                    }
                }
                emitter.onSuccess(exam)
            }
        }

        @Retention(AnnotationRetention.BINARY)
        annotation class UserExamStatus
    }

    /**
     * Mutable holder for whether the user can join the exam and why not.
     */
    class TakePartInStatus(var can: Boolean, var canNotReason: String? = null)

    class LinkedTraining(val id: Long, val title: String) {
        var info: String? = null
        var completed: Boolean? = null
    }

    /**
     * Both counts default to 0, so an entry created from only one side of the JSON still has a
     * valid other count.
     */
    class ProblemAnswerCount(var rightCount: Int = 0, var wrongCount: Int = 0)

    fun cancel() {
    }

    /**
     * Builds the answer payload from the current problems, serializes it with Gson and posts it; a
     * type of 1 routes to saveAnswers with 1 as its last argument, and null or any other value
     * routes to submitAnswers.
     */
    fun submit(type: Int?): Single<JsonObject> {
        return Single.create<ExamAnswer> { emitter ->
            val problems = problems
            // Without parsed problems there is nothing to serialize, so the Single fails instead
            // of posting an empty list.
            if (problems == null) {
                emitter.onError(IllegalArgumentException("没有找到题目对象"))
                return@create
            }
            val answer = ExamAnswer()
            val answerList = problems.map {
                val problemAnswer = it.answer
                // map is inline, so return@create inside it leaves the whole create block after
                // onError; one unsupported answer type fails the entire submission.
                if (problemAnswer is ChooseProblemAnswer) {
                    var first = true
                    // Joins selected item names with commas and no trailing separator; selecting A
                    // and C yields "A,C", and no selection yields an empty string.
                    val answerStr = problemAnswer.selectedItems.fold(StringBuilder()) { sb, item ->
                        sb.append(if (first) item.name else "," + item.name)
                        first = false
                        return@fold sb
                    }.toString()
                    ExamAnswer.Item(answerStr, it.id.toString())
                } else if (problemAnswer is SubjectiveAnswer) {
                    // A subjective answer without an item or text is still sent, as an empty
                    // string.
                    val answerStr = problemAnswer.item?.userAnswer ?: ""
                    ExamAnswer.Item(answerStr, it.id.toString())
                } else {
                    emitter.onError(IllegalArgumentException("当前版本不支持除选择题和主观题之外的题目"))
                    return@create
                }
            }
            answer.answerList.addAll(answerList)
            emitter.onSuccess(answer)
        }.map {
            // Gson serializes by field names, so the request body carries answerList entries with
            // answer and questionId keys.
            JsonHelper.getGson().toJson(it)
        }.flatMap {
            if (type != null && type == 1) {
                QxtRetrofitManager.getInstance()
                        .serverApi.saveAnswers(userExamId!!, it, 1)
            } else {
                QxtRetrofitManager.getInstance()
                        .serverApi.submitAnswers(userExamId!!, it)
            }
        }
    }

    /**
     * Request body for submit; answers follow the order of problems, each keyed by its problem id
     * as a string.
     */
    class ExamAnswer {
        val answerList = mutableListOf<Item>()


        class Item(val answer: String, val questionId: String)
    }
}
