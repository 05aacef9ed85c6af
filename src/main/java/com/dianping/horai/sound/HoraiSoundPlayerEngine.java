/*
 * Resolves each token of a call string to a sound URI for the inherited player. The static map
 * turns a token into an mp3 name under the default asset directory. When a custom voice package is
 * selected through setVoicePackageId, getFilePath first looks in that package's directory through
 * QueueVoiceUtils. It falls back to the asset file when the package has no usable file for that
 * token. The package id and table status written by setVoicePackageId are the state that every
 * later getFilePath call reads.
 */
package com.dianping.horai.sound;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import com.dianping.horai.base.sound.CallPlayerEngineImp;

public class HoraiSoundPlayerEngine extends AbstractSoundPlayerEngine implements CallPlayerEngineImp {

    
    /**
     * Prompt-tone token. The map resolves it to pre.mp3, and QueueVoicePlayerManager plays it on
     * its own before each batch of numbers.
     */
    public static String APPEND_VOICE_PRE = "*";

    /**
     * Gap token, resolved to space.mp3. QueueVoicePlayerManager writes it followed by "!" before
     * each called number unless the speed is one of the two fastest modes.
     */
    public static String APPEND_VOICE_SPACE = "%";
    
    /**
     * End token, resolved to end.mp3. getFilePath looks it up in a custom package even when the
     * table status is 0.
     */
    public static String APPEND_VOICE_END = "Z";
    
    /**
     * Keys are single-character tokens. Each digit, letter and character maps to a file of the
     * same name plus .mp3, while the three marker tokens map to pre, space and end.
     */
    private static final HashMap<String, String> SOUND_STRING_MAPPING = new HashMap<>();

    private static final String DEFAULT_ASSET_DIR = "asset:///video_res";
    private static final String DEFAULT_ASSET_YY_DIR = "asset:///video_res_yy";
    private static final String DEFAULT_ASSET_CY_DIR = "asset:///video_res_cy";
    
    private static final String FILE_APPEND = ".mp3";

    /**
     * Zero means no custom package, so getFilePath and getVoiceFileDirectory go straight to the
     * asset directory.
     */
    private long voicePackageId = 0;

    private int voiceTableStatus = 0;

    /**
     * Kept only when the package id is positive and the table status is 0; otherwise
     * setVoicePackageId stores 0.
     */
    private int defaultVoicePackageId = 0;

    static {

        SOUND_STRING_MAPPING.put("0", "0" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("1", "1" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("2", "2" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("3", "3" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("4", "4" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("5", "5" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("6", "6" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("7", "7" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("8", "8" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("9", "9" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("A", "A" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("B", "B" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("C", "C" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("D", "D" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("E", "E" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("F", "F" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("G", "G" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("H", "H" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("I", "I" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("K", "K" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("V", "V" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("甲", "甲" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("乙", "乙" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("丙", "丙" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("丁", "丁" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("戊", "戊" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("己", "己" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("庚", "庚" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("辛", "辛" + FILE_APPEND);
        SOUND_STRING_MAPPING.put(APPEND_VOICE_END, "end" + FILE_APPEND);
        SOUND_STRING_MAPPING.put(APPEND_VOICE_PRE, "pre" + FILE_APPEND);
        SOUND_STRING_MAPPING.put(APPEND_VOICE_SPACE, "space" + FILE_APPEND);
    }

    public HoraiSoundPlayerEngine(Context context) {
        super(context);
    }

    @Override
    public void release() {

    }

    /**
     * Uses the custom package directory only when a package is set and QueueVoiceUtils returns a
     * non-empty path; otherwise it uses the default asset directory.
     */
    private String getVoiceFileDirectory() {
        String directory;
        if(voicePackageId != 0) {
            directory = QueueVoiceUtils.getVoiceFileDirectory(voicePackageId);
            if(!TextUtils.isEmpty(directory)) {
                return directory;
            }
        } 
        return getVoicePackageDir();
    }
    /**
     * 文件路径
     * @param flagName 对应语音
     * @return 文件路径
     */
    @Override
    protected Uri getFilePath(String flagName) {
        if(voicePackageId != 0 && (voiceTableStatus != 0 || flagName.equals(APPEND_VOICE_END))) {
            String filePath = QueueVoiceUtils.findVoiceFilePath(flagName,  getVoiceFileDirectory());
            if(!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                // A path that QueueVoiceUtils returns but that is absent on disk falls through to
                // the asset file below.
                if(file.exists()) {
                    return Uri.parse(file.getAbsolutePath());
                }
            }
        }
        return Uri.parse(getVoicePackageDir() + File.separator + getWordVoiceMapping().get(flagName));
    }

    /**
     * 数字、字母对应语音(文件名)
     * @return 数字或字母文件名map映射
     */
    @Override
    protected Map<String, String> getWordVoiceMapping() {
        return SOUND_STRING_MAPPING;
    }

    /**
     * 获取当前播放的语音包id
     */
    @Override
    public long getVoicePackageId() {
        return voicePackageId;
    }

    /**
     * 设置播放语音包id
     * @param packageId 语音包id
     * @param voiceTableStatus 语音包数据状态
     * @param defaultVoicePackageId 默认语音包ID
     */
    @Override
    public void setVoicePackageId(long packageId, int voiceTableStatus, int defaultVoicePackageId) {
        this.voicePackageId = packageId;
        this.voiceTableStatus = voiceTableStatus;
        // For example, (12, 0, 3) keeps 3 as the default id, while (12, 1, 3) or (0, 0, 3) store
        // 0.
        if(packageId <= 0 || voiceTableStatus != 0) {
            this.defaultVoicePackageId = 0;
        } else {
            this.defaultVoicePackageId = defaultVoicePackageId;
        }
    }

    /**
     * Base for every lookup that does not find a custom package file.
     */
    public String getVoicePackageDir() {
        return DEFAULT_ASSET_DIR;
    }
}
