/*
 * Immutable string-to-string map wrapper with value equality, built through a one-shot Builder
 * that wraps its HashMap in an unmodifiable view.
 */
package maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ImmutableStringMap
{

  /**
   * Shared instance built once at class load from a fresh builder.
   */
  public static final ImmutableStringMap empty = builder().build2();
  private final Map<String, String> entries;

  private ImmutableStringMap(Map<String, String> entries) {
    this.entries = entries;
  }

  public static Builder builder()
  {
    return new Builder();
  }

  public Map<String, String> getEntries() {
    return this.entries;
  }

  public boolean equals(Object other)
  {
    boolean isMap = other instanceof ImmutableStringMap;
    boolean result;
    if (!isMap)
    {
      result = false;
    } else {
      // Equality and hashCode both delegate to the wrapped map, so the two stay consistent.
      result = this.entries.equals(((ImmutableStringMap)other).entries);
    }
    return result;
  }

  public int hashCode() {
    return this.entries.hashCode();
  }

  public String toString() {
    return this.entries.toString();
  }

  public static final class Builder {

    private HashMap<String, String> entries;

    public Builder() {
      this.entries = new HashMap<>();

    }

    public ImmutableStringMap build2() {
      HashMap<String, String> current = this.entries;
      if (current != null) {
        ImmutableStringMap map = new ImmutableStringMap(Collections.unmodifiableMap(current));
        // Nulling the field is what makes a second build2 call throw IllegalStateException.
        this.entries = null;
        return map;
      } else {
        throw new IllegalStateException("cannot call build() twice");
      }
    }

  }
}
