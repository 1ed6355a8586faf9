// Generated-code stand-in: the app-level merged mapper the data-binding compiler writes. It adds the app's
// mapper, com.ximalaya.kidknowledge.DataBinderMapperImpl, looked up by name so the runtime builds while that
// mapper is still out of the build.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName("com.ximalaya.kidknowledge.DataBinderMapperImpl")
                    .getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        }
    }
}
