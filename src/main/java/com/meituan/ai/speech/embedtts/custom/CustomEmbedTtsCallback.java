/*
 * Relays engine, player and synthesis events to up to three optional user callbacks, first
 * reporting each event through EmbedTtsLingxiReport. Each setter may swap or clear its channel at
 * any time, and every forward checks for null first. Frequent events, namely data chunks and
 * per-segment successes, are reported only every twentieth time. Successes are counted per segment
 * through currentSegmentId and textSynthesiseSuccessIndex. Engine output-interrupt failures are
 * reported but are not passed on to the user.
 */
package com.meituan.ai.speech.embedtts.custom;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.meituan.ai.speech.embedtts.TTSCallback;
import com.meituan.ai.speech.embedtts.constant.PlayerConstants;
import com.meituan.ai.speech.embedtts.engine.IEmbedTTSStatusListener;
import com.meituan.ai.speech.embedtts.errorcode.TTSErrorCode;
import com.meituan.ai.speech.embedtts.log.EmbedTtsLingxiReport;
import com.meituan.ai.speech.embedtts.player.TTSPlayerCallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Keep
public final class CustomEmbedTtsCallback implements ICustomEmbedTtsCallback {

    /**
     * 播放器回调给用户的Callback
     */
    private TTSPlayerCallback userTtsPlayerCallback;

    /**
     * 合成引擎回调给用户的Callback
     */
    private IEmbedTTSStatusListener userEmbedTTSStatusListener;

    private TTSCallback userTtsCallback;

    /**
     * Holds the segment of the previous success; it starts empty, so the first real segment always
     * counts as new.
     */
    private String currentSegmentId = "";

    /**
     * Zero-based count of successes within currentSegmentId; -1 until the first counted success.
     */
    private int textSynthesiseSuccessIndex = -1;

    /**
     * Passing null silences this channel, while the report calls in each handler still run.
     */
    public void setEmbedTTSStatusListener(@Nullable IEmbedTTSStatusListener userEmbedTTSStatusListener) {
        this.userEmbedTTSStatusListener = userEmbedTTSStatusListener;
    }

    public void setUserTtsPlayerCallback(@Nullable TTSPlayerCallback userTtsPlayerCallback) {
        this.userTtsPlayerCallback = userTtsPlayerCallback;
    }

    public void setUserTtsCallback(@Nullable TTSCallback userTtsCallback) {
        this.userTtsCallback = userTtsCallback;
    }

    @Override
    public void onEngineInitComplete(boolean status, @Nullable String initErrorMessage) {
        EmbedTtsLingxiReport.engineCallbackInitCompleteEventReport(status, initErrorMessage);
        if (null != userEmbedTTSStatusListener) {
            userEmbedTTSStatusListener.initComplete(status);
        }
    }

    @Override
    public void onEngineSynthesiseStart() {
        EmbedTtsLingxiReport.engineCallbackSynthesisStartEventReport();
        if (null != userEmbedTTSStatusListener) {
            userEmbedTTSStatusListener.start();
        }
    }

    @Override
    public void onEngineSynthesiseComplete(boolean status) {
        EmbedTtsLingxiReport.engineCallbackSynthesisCompleteEventReport(status);
        if (null != userEmbedTTSStatusListener) {
            userEmbedTTSStatusListener.complete(status);
        }
    }

    @Override
    public void onPlayReady() {
        EmbedTtsLingxiReport.playerCallbackReadyReport();
        if (null != userTtsPlayerCallback) {
            userTtsPlayerCallback.onReady();
        }
    }

    @Override
    public void onPlayStart() {
        EmbedTtsLingxiReport.playerCallbackStartReport();
        if (null != userTtsPlayerCallback) {
            userTtsPlayerCallback.onStart();
        }
    }

    @Override
    public void onPlayBuffer() {
        EmbedTtsLingxiReport.playerCallbackBufferReport();
        if (null != userTtsPlayerCallback) {
            userTtsPlayerCallback.onBuffer();
        }
    }

    @Override
    public void onReceivedSynthesisedData(@Nullable byte[] data, int index) {
        // The null check also guards the report, so no data report is made while no player
        // callback is set.
        if (null != userTtsPlayerCallback) {
            // Reports one chunk in twenty: indices 0, 20 and 40 are logged, while 1 to 19 are not.
            if (index % 20 == 0) {
                EmbedTtsLingxiReport
                        .playerCallbackDataSynthesisedReport((data != null ? data.length : -1), index);
            }
            userTtsPlayerCallback.onDataSynthesised(data, index);
        }
    }

    @Override
    public void onPlayStop() {
        EmbedTtsLingxiReport.playerCallbackStopReport();
        if (null != userTtsPlayerCallback) {
            userTtsPlayerCallback.onStop();
        }
    }

    @Override
    public void onPlayEnd() {
        EmbedTtsLingxiReport.playerCallbackEndReport();
        if (null != userTtsPlayerCallback) {
            userTtsPlayerCallback.onEnd();
        }
    }

    @Override
    public void onPlayFailed(int errorCode, @Nullable String message) {
        EmbedTtsLingxiReport.playerCallbackFailReport(errorCode, message);
        // TTS_ENGINE_OUTPUT_INTERRUPT (engine code -3) is reported above but is not forwarded to
        // the user.
        if ((errorCode != TTSErrorCode.TTS_ENGINE_OUTPUT_INTERRUPT)) {
            if (null != userTtsPlayerCallback) {
                userTtsPlayerCallback.onFailed(errorCode, message);
            }
        }
    }

    @Override
    public void onSynthesiseSuccess(String segmentId, int userRequestIndex, @NotNull byte[] data) {
        // A null or empty segmentId skips counting and reporting, but the user callback below is
        // still called.
        if (!TextUtils.isEmpty(segmentId)) {
            // The count restarts whenever the segment changes: successes for "a", "a", "a" give 0,
            // 1, 2, a following "b" gives 0, and returning to "a" starts again at 0.
            if (segmentId.equals(currentSegmentId)) {
                textSynthesiseSuccessIndex++;
            } else {
                textSynthesiseSuccessIndex = 0;
            }
            currentSegmentId = segmentId;
            // Logs the first chunk of each segment, every twentieth chunk after it, and the chunk
            // marked BUFFER_ALL_END whatever its count.
            if ((userRequestIndex == PlayerConstants.BUFFER_ALL_END)
                    || (textSynthesiseSuccessIndex % 20 == 0)) {
                EmbedTtsLingxiReport
                        .voiceCallbackTranslateSuccessReport(segmentId, userRequestIndex, (data != null ? data.length : 0), textSynthesiseSuccessIndex);
            }
        }

        if (null != userTtsCallback) {
            userTtsCallback.success(segmentId, userRequestIndex, data);
        }
    }

    @Override
    public void onSynthesiseFailed(@Nullable String segmentId, int errorCode, @Nullable String message) {
        EmbedTtsLingxiReport.voiceCallbackTranslateFailReport(segmentId, errorCode, message);
        if (null != userTtsCallback) {
            userTtsCallback.failed(segmentId, errorCode, message);
        }
    }

}
