// Stand-in for the Mob SDK entry class (sharing service set-up).
package com.mob;

public class MobSDK {

    public static void submitPolicyGrantResult(boolean granted) {
        // nothing to submit: no service is contacted
    }
}
