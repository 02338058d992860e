/*
 * Round-trips saved view states through Parcel. Each CREATOR builds its state from a parcel that
 * holds a Bundle, and writing and reading the result back must keep the concrete class and the
 * Bundle's contents. The base class is checked on its own: EMPTY reads back as the very same
 * instance, while a base holding a real super state fails with IllegalStateException.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.SavedFragmentState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import savedstate.SavedPermissionState;
import views.SavedNavigationState;
import views.SavedWebViewState;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {
    private static Parcelable writeAndRead(Parcelable state) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(state, 0);
        // Rewinds first, or readParcelable would start past the written data.
        parcel.setDataPosition(0);
        return parcel.readParcelable(SavedStateTest.class.getClassLoader());
    }

    @Test
    public void savedStateComesBackAsItsTypeWithItsSuperState() {
        Bundle superState = new Bundle();
        superState.putString("scroll", "12");
        // The fragment state is checked alongside the app's own types. creators and types must
        // stay aligned index by index.
        Parcelable.Creator[] creators = {SavedWebViewState.CREATOR, SavedPermissionState.CREATOR, SavedFragmentState.CREATOR, SavedNavigationState.CREATOR};
        Class[] types = {SavedWebViewState.class, SavedPermissionState.class, SavedFragmentState.class, SavedNavigationState.class};
        for (int i = 0; i < creators.length; i++) {
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(superState, 0);
            parcel.setDataPosition(0);
            // Builds through the CREATOR, then round-trips the result, so both reading and writing
            // are exercised for each type.
            SavedStateBase state = (SavedStateBase) writeAndRead((Parcelable) creators[i].createFromParcel(parcel));
            assertEquals(types[i], state.getClass());
            // The super state survives the round trip as a Bundle with its "scroll" entry intact.
            assertEquals("12", ((Bundle) state.superState).getString("scroll"));
        }
    }

    @Test
    public void baseStateCarriesNoSuperState() {
        // assertSame, not assertEquals: reading must hand back the EMPTY instance itself.
        assertSame(SavedStateBase.EMPTY, writeAndRead(SavedStateBase.EMPTY));
        try {
            writeAndRead(new SavedStateBase(new Bundle()));
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
