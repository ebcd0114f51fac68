/*
 * Maps font sizes between sp and dp through two parallel lookup arrays and interpolates in either
 * direction with Converters.interpolate. equals, hashCode and toString all work on the array
 * contents.
 */
package unnamed;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class FontScaleTable implements FontScaleMapping
{
    public final float[] fromSpValues;
    public final float[] toDpValues;
    
    public FontScaleTable(final float[] fromSpValues, final float[] toDpValues) {
        // Both arrays must have the same nonzero length so that each from value has a partner;
        // otherwise Kotlin's throwIllegalArgument raises IllegalArgumentException.
        if (fromSpValues.length != toDpValues.length || fromSpValues.length == 0) {
            Intrinsics.throwIllegalArgument("Array lengths must match and be nonzero");
            throw null;
        }
        // The caller's arrays are stored as given, so later writes to them change the mapping.
        this.fromSpValues = fromSpValues;
        this.toDpValues = toDpValues;
    }
    
    @Override
    public final float convertDpToSp(final float n) {
        // Runs the lookup backwards: toDpValues is the input axis and fromSpValues the output.
        return Converters.interpolate(n, this.toDpValues, this.fromSpValues);
    }
    
    @Override
    public final float convertSpToDp(final float n) {
        return Converters.interpolate(n, this.fromSpValues, this.toDpValues);
    }
    
    @Override
    public final boolean equals(Object b) {
        if (this == b) {
            return true;
        }
        if (b != null && b instanceof FontScaleTable) {
            final float[] fromSpValues = ((FontScaleTable)b).fromSpValues;
            final float[] a = this.fromSpValues;
            final float[] a2 = this.toDpValues;
            b = ((FontScaleTable)b).toDpValues;
            return Arrays.equals(a, fromSpValues) && Arrays.equals(a2, (float[])b);
        }
        return false;
    }
    
    @Override
    public final int hashCode() {
        // Equals 31 times the fromSpValues hash plus the toDpValues hash, which matches the
        // content comparison in equals.
        return Arrays.hashCode(this.toDpValues) + (Arrays.hashCode(this.fromSpValues) * 31 + 0);
    }
    
    @Override
    public final String toString() {
        final String arrays = Arrays.toString(this.fromSpValues);
        final String string = Arrays.toString(this.toDpValues);
        return "FontScaleConverter{fromSpValues=" + arrays + ", toDpValues=" + string + "}";
    }
}
