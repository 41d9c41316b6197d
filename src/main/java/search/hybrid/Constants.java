/*
 * Slot indexes of the GUCT and AB searches and their results.
 */
package search.hybrid;

public final class Constants {
    public final static int GUCT_IDX=0;
    public final static int AB_IDX=1;
}
