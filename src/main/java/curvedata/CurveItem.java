package curvedata;

/**
 * One item of a forecast curve, wrapping what its adapter shows.
 */
public class CurveItem {
    public final Object value;

    public CurveItem(Object value) {
        this.value = value;
    }
}
