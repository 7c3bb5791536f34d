/*
 * Adds nothing; links NullSafeCompare to DerivedCompare in the inheritance chain.
 */
package compare;

class IntermediateCompare extends NullSafeCompare
{

}
