/*
 * Adds nothing; passes compareNullSafe down from IntermediateCompare to FinalCompare.
 */
package compare;

class DerivedCompare extends IntermediateCompare
{

}
