// Stand-in for afinal (net.tsz.afinal): FinalFragmentActivity, used here only as a plain
// FragmentActivity base (androidx).
package net.tsz.afinal;

import androidx.fragment.app.FragmentActivity;

public class FinalFragmentActivity extends FragmentActivity {
}
