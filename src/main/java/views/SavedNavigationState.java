/*
 * Adds no fields of its own and reads through the base constructor. SavedStateTest checks that a
 * round trip keeps this class and its super state Bundle.
 */
package views;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.SavedStateBase;
import app.parcel.StateCreator;

/**
 * Saved navigation view state; StateCreator builds it as its type 4.
 */
public class SavedNavigationState extends SavedStateBase {
    public static final Parcelable.Creator CREATOR = new StateCreator(4);

    public SavedNavigationState(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
