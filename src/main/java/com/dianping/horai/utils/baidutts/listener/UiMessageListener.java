/*
 * Reports synthesis and playback progress to the handler as the arg1 of the two UI selection
 * messages, on top of the base listener's text messages.
 */
package com.dianping.horai.utils.baidutts.listener;

import android.os.Handler;

public class UiMessageListener extends MessageListener {
    private static final String TAG = "UiMessageListener";

    public UiMessageListener(Handler mainHandler) {
        super(mainHandler);
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData,
                                        int progress) {
        // Calls the handler directly, so this listener needs a non-null handler.
        mainHandler.sendMessage(mainHandler.obtainMessage(
                UI_CHANGE_SYNTHES_TEXT_SELECTION, progress, 0));
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        mainHandler.sendMessage(mainHandler.obtainMessage(UI_CHANGE_INPUT_TEXT_SELECTION,
                progress, 0));
    }
}
