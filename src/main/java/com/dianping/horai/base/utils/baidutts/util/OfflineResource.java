/*
 * Resolves absolute file paths for the two speech synthesis data files, a text file and a model
 * file, that an engine loads. Each file is taken from the shared file directory if it is already
 * there. Otherwise it is copied out of the app's assets into that directory first. The results are
 * read through getTextFilename and getModelFilename after construction.
 */
package com.dianping.horai.base.utils.baidutts.util;

import android.app.Application;
import android.content.res.AssetManager;

import com.dianping.horai.base.utils.FileUtil;
import com.dianping.horai.base.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class OfflineResource {

    /**
     * Target directory for the copied data files, obtained from FileUtils.getFilePath for the
     * VOICE_PATH folder.
     */
    private String destPath;
    // assets目录下,textFilename和modelFilename必须是正确的模型文件名,更新模型后都要修改此处的模型文件名
    public static final String VOICE_FEMALE = "F";
    public static final String VOICE_PATH = "tts_resource";

    private String textFilename ;
    private String modelFilename ;

    private AssetManager assets;

    /**
     * Reads the directory and asset manager before calling setOfflineVoiceType, which needs both;
     * an IOException from copying propagates out of the constructor.
     */
    public OfflineResource(Application context, String voiceType) throws IOException {
        destPath = FileUtils.getFilePath(VOICE_PATH);
        assets = context.getApplicationContext().getAssets();
        setOfflineVoiceType(voiceType);
    }

    public String getModelFilename() {
        return modelFilename;
    }

    public String getTextFilename() {
        return textFilename;
    }

    /**
     * For each file an existing copy in destPath is used as is, with no check of its content or
     * size. A missing one is copied from assets, and the path string is built the same way in both
     * cases.
     */
    public void setOfflineVoiceType(String voiceType) throws IOException {

        if (isExitFile("bd_etts_text.dat")){
            textFilename = destPath + "/bd_etts_text.dat";
        }else {
            textFilename = copyAssetsFile("bd_etts_text.dat");
        }
        if (isExitFile("bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0.0_20170512.dat")){
            modelFilename = destPath + "/bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0.0_20170512.dat";
        }else {
            modelFilename = copyAssetsFile("bd_etts_common_speech_f7_mand_eng_high_am-mix_v3.0.0_20170512.dat");
        }

    }
    /**
     * Shared by all instances and keyed by asset file name; an entry that is true turns off
     * overwriting in copyAssetsFile.
     */
    private static HashMap<String, Boolean> mapInitied = new HashMap<String, Boolean>();

    private boolean isExitFile(String fileName){
        String filePath = destPath + "/" + fileName;
        File file = new File(filePath);
        return file.exists();
    }


    private String copyAssetsFile(String sourceFilename) throws IOException {
        String destPathfile = destPath + "/" + sourceFilename;
        boolean isCover = false;
        Boolean bInited = mapInitied.get(sourceFilename);
        // Overwrite is requested unless the map holds true for this name, so a missing entry means
        // the copy may replace an existing file.
        if (bInited == null || !bInited) {
            isCover = true;
        }
        FileUtil.copyFromAssets(assets, sourceFilename, destPathfile, isCover);
        return destPathfile;
    }

}
