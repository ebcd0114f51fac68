/*
 * Callback that receives two PairedDevice values in a single onPair call.
 */
package unnamed;

public interface PairCallback
{
    void onPair(PairedDevice pairedDevice1, PairedDevice pairedDevice2);
}
