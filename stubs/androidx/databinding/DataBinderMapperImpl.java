// Stand-in for the class Android's data-binding compiler generates into each app
// (androidx.databinding.DataBinderMapperImpl, which DataBindingUtil instantiates): not the real
// generated code. It hands layouts to the app's own mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.jalrolix.mocha.app.DataBinderMapperImpl());
    }
}
