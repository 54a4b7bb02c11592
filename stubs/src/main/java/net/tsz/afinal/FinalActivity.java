// Stand-in for afinal (net.tsz.afinal): FinalActivity, used here only as a plain Activity base.
package net.tsz.afinal;

import android.app.Activity;

public class FinalActivity extends Activity {
}
