/*
 * Rebuilds one of five saved-state classes from a Parcel, chosen by the int code fixed at
 * construction: 0 is the empty base state, 1 permission, 2 fragment, 3 web view, and every other
 * value navigation. Both createFromParcel overloads dispatch the same way, differing only in the
 * class loader they pass on, and newArray returns an array typed to match the same code.
 */
package app.parcel;

import savedstate.SavedPermissionState;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.SavedFragmentState;

import views.SavedWebViewState;
import views.SavedNavigationState;

public final class StateCreator implements Parcelable.ClassLoaderCreator {
    public final int type;

    public StateCreator(int type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (type) {
            case 0:
                // Type 0 reads the nested super state and accepts only null, returning the shared
                // EMPTY instance, so any non-null super state in the parcel makes restoring fail.
                if (parcel.readParcelable(null) == null) {
                    return SavedStateBase.EMPTY;
                }
                throw new IllegalStateException("superState must be null");
            case 1:
                return new SavedPermissionState(parcel, null);
            case 2:
                return new SavedFragmentState(parcel, null);
            case 3:
                return new SavedWebViewState(parcel, null);
            // Any code outside 0 to 3, negatives included, ends up here.
            default:
                return new SavedNavigationState(parcel, null);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (type) {
            case 0:
                // The array element type follows the same case order as createFromParcel, so
                // arrays hold the class that the code produces.
                return new SavedStateBase[size];
            case 1:
                return new SavedPermissionState[size];
            case 2:
                return new SavedFragmentState[size];
            case 3:
                return new SavedWebViewState[size];
            default:
                return new SavedNavigationState[size];
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (type) {
            case 0:
                if (parcel.readParcelable(classLoader) == null) {
                    return SavedStateBase.EMPTY;
                }
                throw new IllegalStateException("superState must be null");
            case 1:
                return new SavedPermissionState(parcel, classLoader);
            case 2:
                return new SavedFragmentState(parcel, classLoader);
            case 3:
                return new SavedWebViewState(parcel, classLoader);
            default:
                return new SavedNavigationState(parcel, classLoader);
        }
    }
}
