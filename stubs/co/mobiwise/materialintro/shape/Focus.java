// Stand-in for the MaterialIntroView library (not served): how much of the target the focus circle takes in.
package co.mobiwise.materialintro.shape;

public enum Focus {
    /**
     * The library also offers MINIMUM and ALL; this stub holds only NORMAL.
     */
    NORMAL
}
