/*
 * Adds no fields of its own: reading goes to the base constructor. SavedStateTest checks that a
 * round trip restores this exact class together with its super state.
 */
package savedstate;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.SavedStateBase;
import app.parcel.StateCreator;

/**
 * Saved permission view state; StateCreator builds it as its type 1.
 */
public class SavedPermissionState extends SavedStateBase {
    public static final Parcelable.Creator CREATOR = new StateCreator(1);

    public SavedPermissionState(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
