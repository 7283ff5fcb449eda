// Stand-in for the MaterialIntroView library (not served): where on the target the focus circle sits.
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    /**
     * The library also offers LEFT and RIGHT; this stub holds only CENTER.
     */
    CENTER
}
