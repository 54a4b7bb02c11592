// Stand-in for the ABase framework (com.ccw.abase): AFragment, the Fragment base class (androidx).
package com.ccw.abase.core.fragment;

import androidx.fragment.app.Fragment;

public class AFragment extends Fragment {
}
