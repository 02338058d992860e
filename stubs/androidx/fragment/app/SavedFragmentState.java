// Replacement of a fragment library class: saved state that StateCreator builds as its type 2.
package androidx.fragment.app;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.SavedStateBase;
import app.parcel.StateCreator;

public class SavedFragmentState extends SavedStateBase {
    public static final Parcelable.Creator CREATOR = new StateCreator(2);

    public SavedFragmentState(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
