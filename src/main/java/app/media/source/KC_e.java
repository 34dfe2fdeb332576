package app.media.source;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

/**
 * The SDK's fragment, which providers share from.
 */
public class KC_e extends Fragment {
    public final void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public final void a(Intent intent) {
        startActivity(intent);
    }

    public final Activity h() {
        return getActivity();
    }
}
