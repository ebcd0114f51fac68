/*
 * Rebuilds a ParcelableMutableState from a Parcel by reading the stored value and then an int code
 * that selects the equality policy. Both createFromParcel overloads go through fromParcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class MutableStateParcelCreator implements Parcelable.ClassLoaderCreator
{
    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return fromParcel(parcel, classLoader);
    }

    public static ParcelableMutableState fromParcel(Parcel parcel, ClassLoader classLoader) {
        Object value;
        if (classLoader == null) {
            // When no loader is supplied, the value is read with this class's own loader.
            classLoader = MutableStateParcelCreator.class.getClassLoader();
        }
        value = parcel.readValue(classLoader);
        // Read order matters: the value comes before the policy code in the parcel.
        final int policy = parcel.readInt();
        MutationPolicy equalityPolicy;
        // Codes: 0 is never-equal, 1 structural, 2 referential; any other code raises
        // IllegalStateException naming the code.
        if (policy != 0) {
            if (policy != 1) {
                if (policy != 2) {
                    Intrinsics.throwIllegalState("Unsupported MutableState policy " + policy + " was restored");
                    return null;
                }
                equalityPolicy = EqualityPolicies.referential;
            }
            else {
                equalityPolicy = EqualityPolicies.structural;
            }
        }
        else {
            equalityPolicy = PolicyDefaults.neverEqual;
        }
        return new ParcelableMutableState(value, equalityPolicy);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return fromParcel(parcel, null);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ParcelableMutableState[i];
    }
}
