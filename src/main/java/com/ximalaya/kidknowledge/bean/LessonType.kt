/*
 * Sealed set of singleton lesson kinds, each tagged with an integer server code from 1 to 13, plus
 * a lookup that maps a code received from the server back to its object.
 */
package com.ximalaya.kidknowledge.bean

sealed class LessonType(val serverCode: Int) {
    object Course : LessonType(1)
    object Book: LessonType(2)
    object Lesson : LessonType(3)
    object Chapter: LessonType(4)
    object ActionPlanStage : LessonType(5)
    object BookList : LessonType(6)
    object CourseList : LessonType(7)

    object Train : LessonType(8)
    object Exam : LessonType(9)
    object Dept : LessonType(10)
    object Class : LessonType(11)
    object Employee : LessonType(12)
    object Topic: LessonType(13)

    companion object {
        // Finds the first nested object whose server code matches.
        fun getByServerCode(serverCode: Int): LessonType? {
            // Kotlin reflection walks the nested classes; the companion's instance fails the safe
            // cast, so it is skipped, and an unmatched code such as 14 yields null.
            return LessonType::class.nestedClasses.firstOrNull {
                return@firstOrNull (it.objectInstance as? LessonType)?.serverCode == serverCode
            }?.objectInstance as? LessonType
        }
    }
}
