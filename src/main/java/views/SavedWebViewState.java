/*
 * A field-free SavedStateBase subclass whose parcel constructor only delegates. SavedStateTest
 * checks that a round trip restores this exact class.
 */
package views;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.SavedStateBase;
import app.parcel.StateCreator;

/**
 * Saved WebView view state; StateCreator builds it as its type 3.
 */
public class SavedWebViewState extends SavedStateBase {
    public static final Parcelable.Creator CREATOR = new StateCreator(3);

    public SavedWebViewState(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
