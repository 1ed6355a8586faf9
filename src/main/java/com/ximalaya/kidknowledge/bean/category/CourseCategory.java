/*
 * Course category with a courseCount, parcelable as id, name and count in that order.
 */
package com.ximalaya.kidknowledge.bean.category;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseCategory extends BaseCategory implements Parcelable {
    /**
     * The id constant is -1 and the name constant sits beside it; they are declared as a pair.
     */
    public static final int DEFAULT_CATEGOORY_ID_NONE = -1;
    public static final String DEFAULT_CATEGORY_NAME_NONE = "全部课程";
    public int courseCount;

    public static final Creator<CourseCategory> CREATOR = new Creator<CourseCategory>() {
        @Override
        public CourseCategory createFromParcel(Parcel in) {
            return new CourseCategory(in);
        }

        @Override
        public CourseCategory[] newArray(int size) {
            return new CourseCategory[size];
        }
    };

    public CourseCategory(int categoryId, String categoryName, int courseCount) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.courseCount = courseCount;
    }

    /**
     * Leaves categoryId and courseCount at 0 and categoryName null.
     */
    public CourseCategory(){

    }

    /**
     * The read order must match writeToParcel: int, string, int. The show field is not parceled,
     * so it arrives false.
     */
    public CourseCategory(Parcel in) {
        categoryId = in.readInt();
        categoryName = in.readString();
        courseCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
        dest.writeInt(courseCount);
    }
}
