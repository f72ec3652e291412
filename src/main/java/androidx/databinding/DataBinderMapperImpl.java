package androidx.databinding;

/**
 * The mapper DataBindingUtil starts with (the data-binding build step writes it): the app's layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // The app mapper lists the base-adapters mapper as its dependency.
        addMapper(new br.com.mellanor.passenger.taximachine.DataBinderMapperImpl());
    }
}
