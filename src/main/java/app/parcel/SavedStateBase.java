/*
 * Carries a view's super state through a Parcel. writeToParcel stores it as one nested parcelable
 * and the Parcel constructor reads it back, so subclasses only pass the parcel and loader through.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The base of saved view state: it carries the state saved by the view's superclass. EMPTY stands
 * for no super state.
 */
public class SavedStateBase implements Parcelable {
    public static final SavedStateBase EMPTY = new SavedStateBase((Parcelable) null);
    public static final Parcelable.Creator CREATOR = new StateCreator(0);

    public final Parcelable superState;

    public SavedStateBase(Parcelable superState) {
        this.superState = superState;
    }

    // A parcel with no super state reads back as EMPTY.
    public SavedStateBase(Parcel source, ClassLoader loader) {
        Parcelable state = source.readParcelable(loader);
        // Reading from a parcel never leaves superState null, because a null read becomes EMPTY.
        this.superState = state != null ? state : EMPTY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }
}
