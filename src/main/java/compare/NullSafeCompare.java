/*
 * Null-safe ordering: identical references, including two nulls, give 0; null sorts before any
 * non-null; otherwise compareTo decides.
 */
package compare;

class NullSafeCompare
{

  public static <T extends Comparable<?>> int compareNullSafe(T first, T second)
  {
    int result;
    if (first == second)
    {
      result = 0;
    }
    else if (first == null)
    {
      result = -1;
    }
    else
    {
      if (second != null)
      {
        return ((Comparable) first).compareTo(second);
      }

      result = 1;
    }
    return result;
  }
}
