/*
 * Resolves each spoken token of a call announcement to an audio file Uri, for the playback base
 * class it extends. A static table maps every supported token (digits, some letters, eight Chinese
 * characters, "vip" and three marker symbols) to an mp3 file name. When a custom voice package has
 * been set through setVoicePackageId, getFilePath first looks for the token in that package's
 * directory on disk. If there is no package, or the file is not on disk, it falls back to the
 * default asset directory plus the mapped file name.
 */
package com.dianping.horai.base.sound;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *
 * 工程代码还在读取app内assets目录
 *
 *
 * 在自定义语音地址下找不到对应文件时，会查找这里默认地址下的文件
 * </pre>
 */

public class HoraiSoundPlayerEngine extends AbstractSoundPlayerEngine implements CallPlayerEngineImp {
    private static final String DEFAULT_ASSET_DIR = "asset:///video_res";
    private static final String DEFAULT_ASSET_CY_DIR = "asset:///video_res_cy";
    private static final String DEFAULT_ASSET_YY_DIR = "asset:///video_res_yy";
    private static final String FILE_APPEND = ".mp3";

    /**
     * Maps a token to its file name relative to a voice directory, for example "3" to "3.mp3" and
     * "甲" to "jia.mp3"; getFilePath uses it for the default fallback path.
     */
    private static final HashMap<String, String> SOUND_STRING_MAPPING = new HashMap<>();

    /**
     * These three marker tokens are keys of SOUND_STRING_MAPPING; the map is keyed by their values
     * at class initialisation, so reassigning them later breaks lookup of the markers.
     */
    public static String APPEND_VOICE_END = "Z";
    public static String APPEND_VOICE_PRE = "*";
    public static String APPEND_VOICE_SPACE = "%";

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

        SOUND_STRING_MAPPING.put("甲", "jia" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("乙", "yi" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("丙", "bing" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("丁", "ding" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("戊", "wu" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("己", "ji" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("庚", "geng" + FILE_APPEND);
        SOUND_STRING_MAPPING.put("辛", "xin" + FILE_APPEND);

        SOUND_STRING_MAPPING.put("vip", "vip" + FILE_APPEND);
        SOUND_STRING_MAPPING.put(APPEND_VOICE_END, "end" + FILE_APPEND);
        SOUND_STRING_MAPPING.put(APPEND_VOICE_PRE, "pre" + FILE_APPEND);
        SOUND_STRING_MAPPING.put(APPEND_VOICE_SPACE, "space" + FILE_APPEND);
    }

    /**
     * Zero means no custom package is selected, so every token resolves straight to the default
     * asset directory.
     */
    private long voicePackageId = 0;
    private int voiceTableStatus = 0;
    private int defaultVoicePackageId = 0;

    public HoraiSoundPlayerEngine(Context context) {
        super(context);
    }

    @Override
    protected Map<String, String> getWordVoiceMapping() {
        return SOUND_STRING_MAPPING;
    }

    /**
     * Uses the package directory reported by QueueVoiceUtils only when a package is set and the
     * reported path is non-empty; otherwise it uses the default asset directory.
     */
    private String getVoiceFileDirectory() {
        String path;
        if (voicePackageId != 0 && (path = QueueVoiceUtils.getVoiceFileDirectory(voicePackageId)) != null && !TextUtils.isEmpty(path)) {
            return path;
        } else {
            return getVoicePackageDir();
        }
    }

    @Override
    protected Uri getFilePath(String userWord) {
        Uri uri = null;

        // With table status 0, only the end marker is looked up in the custom package; every other
        // token goes to the default assets.
        if (voicePackageId != 0 && (voiceTableStatus != 0 || userWord.equals(APPEND_VOICE_END))) {
            String target = QueueVoiceUtils.findVoiceFilePath(userWord, getVoiceFileDirectory());
            if (!TextUtils.isEmpty(target)) {
                File file = new File(target);
                // A path found by name but absent on disk is ignored, so the default asset path
                // below is used instead.
                if (file.exists()) {
                    uri = Uri.parse(file.getAbsolutePath());
                }
            }
        }

        if (uri == null) {
            uri = Uri.parse(getVoicePackageDir() + File.separator + getWordVoiceMapping().get(userWord));
        }

        return uri;
    }


    @Override
    public long getVoicePackageId() {
        return voicePackageId;
    }

    @Override
    public void setVoicePackageId(long voicePackageId, int voiceTableStatus, int defaultVoicePackageId) {
        this.voicePackageId = voicePackageId;
        this.voiceTableStatus = voiceTableStatus;

        if (voicePackageId > 0 && voiceTableStatus == 0) {
            this.defaultVoicePackageId = defaultVoicePackageId;
        } else {
            this.defaultVoicePackageId = 0;
        }
    }

    @Override
    public void release() {
    }

    /**
     * Root of the fallback path in getFilePath and of getVoiceFileDirectory when no package
     * directory is available.
     */
    public String getVoicePackageDir() {
        return DEFAULT_ASSET_DIR;
    }
}
