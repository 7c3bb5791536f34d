package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name: it hands each lookup to the app's mapper,
 * com.lanrilor.rm.agent.DataBinderMapperImpl (which adds the base adapters' mapper as its
 * dependency), loaded by name on the first lookup.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper("com.lanrilor.rm.agent.DataBinderMapperImpl");
  }
}
