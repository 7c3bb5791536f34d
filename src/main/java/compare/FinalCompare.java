/*
 * Public final end of the chain, exposing compareNullSafe outside this package.
 */
package compare;

public final class FinalCompare extends DerivedCompare
{

}
