/*
 * Immutable path segment holding two coordinate pairs, x1,y1 and x2,y2, with equals, hashCode and
 * toString based on those values.
 */
package unnamed;

public final class ReflectiveCurveToSegment extends PathSegment
{
    public final float x1;
    public final float y1;
    public final float x2;
    public final float y2;
    
    public ReflectiveCurveToSegment(final float x1, final float y1, final float x2, final float y2) {
        super(2);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReflectiveCurveToSegment)) {
            return false;
        }
        final ReflectiveCurveToSegment reflectiveCurveToSegment = (ReflectiveCurveToSegment)o;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        return Float.compare(this.x1, reflectiveCurveToSegment.x1) == 0 && Float.compare(this.y1, reflectiveCurveToSegment.y1) == 0 && Float.compare(this.x2, reflectiveCurveToSegment.x2) == 0 && Float.compare(this.y2, reflectiveCurveToSegment.y2) == 0;
    }
    
    @Override
    public final int hashCode() {
        // Folds the four Float.hashCode values with a factor of 31 in x1, y1, x2, y2 order, which
        // keeps it consistent with the Float.compare-based equals.
        return Float.hashCode(this.y2) + (Float.hashCode(this.x2) + (Float.hashCode(this.y1) + Float.hashCode(this.x1) * 31) * 31) * 31;
    }
    
    @Override
    public final String toString() {
        return "ReflectiveCurveTo(x1=" + this.x1 + ", y1=" + this.y1 + ", x2=" + this.x2 + ", y2=" + this.y2 + ")";
    }
}
