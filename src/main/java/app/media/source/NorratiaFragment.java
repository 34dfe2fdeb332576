package app.media.source;

import android.app.Fragment;

/**
 * The SDK's fragment, which providers share from.
 */
public class NorratiaFragment extends Fragment {
}
