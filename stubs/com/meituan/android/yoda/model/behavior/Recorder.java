// Stand-in for the Yoda SDK's recorder of user input behaviour: nothing is recorded or sent, the input is logged by length only.
package com.meituan.android.yoda.model.behavior;

import android.util.Log;
import android.view.View;

public final class Recorder {
    private Recorder() {
    }

    public static void bindViewInput(View view, String content) {
        Log.d("YodaRecorder", "input " + (content == null ? 0 : content.length()) + " chars");
    }
}
