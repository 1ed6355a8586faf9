/*
 * Maps numeric server return codes to a closed set of singleton error objects, each carrying a
 * code and a user-facing Chinese message. Lookup goes through getErrorByCode, which scans the
 * declared objects by reflection rather than a hand-kept table, so declaring a new object here is
 * enough to make its code resolvable. ServerErrorWrapperException uses the description as its
 * message when a code matches.
 */
package com.ximalaya.kidknowledge.network.error

/**
 * description defaults to an empty string but is nullable; a null description makes
 * ServerErrorWrapperException fall back to the server's own message.
 */
sealed class ServerErrorCode(val code: Int, val description: String? = "") {

  companion object {

    fun getErrorByCode(code: Int): ServerErrorCode? {
      // Walks every nested class through kotlin-reflect and keeps only those whose singleton
      // instance is a ServerErrorCode, so the safe cast drops the companion. It returns the first
      // one with a matching code: -2301 gives SmsIdentifyingCodeCheckFailed, while 0 or any
      // unlisted code gives null. The list is rebuilt on each call, and codes must stay unique,
      // because with duplicates the winner depends on reflection order.
      return ServerErrorCode::class.nestedClasses
        .mapNotNull { it.objectInstance as? ServerErrorCode }
        .firstOrNull { it.code == code }
    }
  }

  object BadServer : ServerErrorCode(-1, "服务内部出错")
  object AppError : ServerErrorCode(-2, "应用出错")
  object ParamError : ServerErrorCode(-3, "参数错误")
  object NoPermission : ServerErrorCode(-6, "没有权限")
  object NotLogin : ServerErrorCode(-10, "用户没有登陆")
  //验证
  object WrongMobileNumberFormat : ServerErrorCode(-1001, "手机号格式错误")
  //课程
  object ClassNotExist : ServerErrorCode(-2001, "课程不存在")
  object CourseNotExist : ServerErrorCode(-2002, "课时不存在")
  object BookNotExist : ServerErrorCode(-2003, "书籍不存在")
  object CourseUndercarriage : ServerErrorCode(-2004, "课时已下架")
  object BookUndercarriage : ServerErrorCode(-2005, "书籍已下架")
  //考试
  object ExamDeleted : ServerErrorCode(-2006, "考试已被删除")
  object TestPaperNotExistOrDeleted : ServerErrorCode(-2007, "试卷不存在或者已经被删除")
  object ExamIsSubmittedAlready : ServerErrorCode(-2008, "该试卷已经提交过")
  //用户
  object UserNotExist : ServerErrorCode(-2010, "用户不存在")
  object UploadUserIconFirst : ServerErrorCode(-2011, "请先上传头像")
  object UploadImageFailed : ServerErrorCode(-2012, "图片上传失败,请稍后重试")
  object DoNotHaveEnterprise : ServerErrorCode(-2013, "您还没有对应的所属企业")
  object EnterpriseInfoNotExist : ServerErrorCode(-2014, "企业信息不存在")
  object LoginAtOtherDevice : ServerErrorCode(-2015, "您的学习账号已在其他设备登录")
  object DimissionedUserCanNotLoginAtThisEnterprise: ServerErrorCode(-2016, "离职员工无法登录该企业")
  //学习列表
  object StudyListNotExistOrUndercarriage : ServerErrorCode(-2100, "学习列表不存在或已下架")
  //验证码
  object ImageIdentifyingCodeCheckFailed : ServerErrorCode(-2300, "图形验证码验证失败")
  object SmsIdentifyingCodeCheckFailed : ServerErrorCode(-2301, "短信验证码验证失败")
  object NeedImageIdentifyingCode : ServerErrorCode(-2302, "需要图形验证码")
  object SmsIdentifyingCodeRequestReachTheUpperLimit : ServerErrorCode(-2303, "超过每日验证码请求上限")
  object RequestIdentifyingCodeToFastTryAgainLater : ServerErrorCode(-2304, "请求验证码间隔太短，请稍后重试")
  //验证码登陆
  object PleaseEnterPhoneNumber : ServerErrorCode(-2320, "请输入手机号")
  object PleaseEnterSmsIdentifyingCode : ServerErrorCode(-2321, "请输入短信验证码")
  object AccountNotExist : ServerErrorCode(-2322, "账号不存在")
  object AccountIsRecycled : ServerErrorCode(-2323, "您的学习账号已经被管理员收回")
  //密码登陆
  object WrongMobileNumberOrPassword: ServerErrorCode(-2310, "手机号或者密码错误")
  object PleaseEnterPassword: ServerErrorCode(-2311, "请输入密码")
  object PasswordCanNotLessThanSix: ServerErrorCode(-2312, "密码不能少于6位数")
  object PasswordCanNotGreaterThanSixteen: ServerErrorCode(-2313, "密码不能超过16位数")
  // 行动计划
  object PlainNotExistOrDeleted: ServerErrorCode(-2501, "行动计划不存在或者已经删除")
  object PleaseChooseTheRightPlainOption: ServerErrorCode(-2502, "请选择合适的行动选项")
  //培训
  object TrainingNotExistOrDeleted: ServerErrorCode(-2150, "培训不存在或者已删除")
  //评论
  object CommentNotExistOrDeleted: ServerErrorCode(-2801, "该评论已删除")
  //微课
  object EasyCreateCourseItemCountOutOfCapacity: ServerErrorCode(-2430, "最多发送300条语音")
  object PublishWeikeNoContent: ServerErrorCode(-2431, "请添加语音/图片/文字内容")
  //课时权限
  object NoContentPermission: ServerErrorCode(-2901, "暂无权限查看")
}
