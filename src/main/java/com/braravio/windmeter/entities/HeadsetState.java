/*
 * Holds a headset's name, plug-in status and whether it has a microphone, and copies these three
 * values to and from an Android Bundle. fillBundle and fromBundle use the same three private keys,
 * so a state written by one can be restored by the other on a separate instance.
 */
package com.braravio.windmeter.entities;

import android.os.Bundle;

public class HeadsetState {

    private static final String PLUGGED_IN_KEY = "headset_state_plugged_in";
    private static final String HAS_MIC_KEY = "headset_state_has_mic";
    private static final String NAME_KEY = "headset_state_name";

    private String name;
    private boolean pluggedIn;
    private boolean hasMic;

    public boolean isPluggedIn() {
        return pluggedIn;
    }
    public void setPluggedIn(boolean pluggedIn) {
        this.pluggedIn = pluggedIn;
    }

    public boolean hasMic() {
        return hasMic;
    }
    public void setHasMic(boolean hasMic) {
        this.hasMic = hasMic;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void fillBundle(Bundle bundle) {
        bundle.putBoolean(PLUGGED_IN_KEY, pluggedIn);
        bundle.putBoolean(HAS_MIC_KEY, hasMic);
        bundle.putString(NAME_KEY, name);
    }

    /**
     * Absent keys give false, false and a null name, replacing whatever this instance held before.
     */
    public void fromBundle(Bundle bundle) {
        this.pluggedIn = bundle.getBoolean(PLUGGED_IN_KEY, false);
        this.hasMic = bundle.getBoolean(HAS_MIC_KEY, false);
        this.name = bundle.getString(NAME_KEY);
    }
}
