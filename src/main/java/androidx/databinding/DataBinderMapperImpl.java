package androidx.databinding;

/**
 * The mapper DataBindingUtil creates by this name: it merges the app's generated mapper,
 * com.lanrilor.rm.agent.DataBinderMapperImpl (which adds the base adapters mapper), looked up by
 * name on the first layout no loaded mapper knows.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper("com.lanrilor.rm.agent");
  }
}
