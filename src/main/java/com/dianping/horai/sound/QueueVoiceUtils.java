/*
 * Manages the on-disk files of custom queue-calling voice packages. Each package lives in its own
 * directory named by package id, and its expected contents come from a CustomVoiceInfo record: the
 * file named by callNoInstruct plus one file per table voice URL. Local file names are taken from
 * server URLs as the text after the first "$". checkoutVoiceFilesComplete tests whether every
 * expected file exists, and downloadVoicePackage uses that test both before and after fetching
 * missing files, reporting the outcome as CustomVoiceDownloadEvent posts on the default EventBus.
 * Downloads start only if the package directory already exists, and deleteVoicePackage removes
 * both the database record and the directory.
 */
package com.dianping.horai.sound;

import android.text.TextUtils;

import com.dianping.horai.constants.CustomVoiceDownloadEvent;
import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.manager.DownloadManager;
import com.dianping.horai.model.CustomVoiceInfo;
import com.dianping.horai.model.CustomVoiceInfoDao;
import com.dianping.horai.model.TableVoiceInfo;
import com.dianping.horai.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.FileUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QueueVoiceUtils {

    private static final String VOICE_PACKAGE_DIR = "queue_video_res";

    /**
     * 在安抚话语后追加结尾播报内容
     */
    public static String formatQueueVoiceContent(String queueVoiceTpl){
        return queueVoiceTpl + HoraiSoundPlayerEngine.APPEND_VOICE_END;
    }

    /**
     * 队列叫号语音的文件命名规则 时间戳$flag$语音原文件名
     */
    public static String formatVoiceFileName(String fileName,String flag){
        // The name is kept unchanged only when its first "$" sits after position 0 and the
        // character right after it equals the first character of flag; only that one character is
        // compared. Otherwise the current time in milliseconds and flag are prefixed, so "x.mp3"
        // with flag "A" becomes "<millis>$A$x.mp3", while "5$A$x.mp3" is returned as is.
        return fileName.indexOf("$") > 0 && fileName.charAt(fileName.indexOf("$") + 1) == flag.charAt(0) ? fileName : String.format("%d$%s$%s", System.currentTimeMillis(), flag, fileName);
    }

    /**
     * 从原服务器url中获取源文件名称
     */
    public static String getVoiceFileName(String url) {
        // Returns everything after the first "$", so "a$b$c.mp3" gives "b$c.mp3". A null, empty or
        // "$"-free URL gives "". The result is the local file name used by the download and
        // completeness checks below.
        if(!TextUtils.isEmpty(url) && url.contains("$")){
            return url.indexOf("$") + 1 > 0 ? url.substring(url.indexOf("$") + 1) : "";
        }else {
            return "";
        }
    }

    public static String getVoiceFilePath(String flag, long packageId) {
        // An id of 0 gives "" as the directory.
        String dir = getVoiceFileDirectory(packageId);
        return findVoiceFilePath(flag, dir);
    }

    /**
     * 获取用于展示的文件名（最后一个$之后的部分）
     */
    public static String getShowVoiceFileName(String url) {
        // Unlike getVoiceFileName, this splits at the last "$", so "a$b$c.mp3" gives "c.mp3".
        if(!TextUtils.isEmpty(url) && url.contains("$")){
            return url.lastIndexOf("$") + 1 > 0 ? url.substring(url.lastIndexOf("$") + 1) : "";
        }else {
            return "";
        }
    }

    /**
     * Returns the first listed file whose name, up to its first "$", equals flag, in the order
     * FileUtils.getAllFile lists them. It returns "" when the list is null, empty or has no match.
     * A name without "$" is compared whole, because split then yields the full name.
     */
    public static String findVoiceFilePath(String flag, String packageDir) {
        List<String> resFiles = FileUtils.getAllFile(packageDir, false);
        if(resFiles != null && resFiles.size() > 0){
            for(String path : resFiles){
                File f = new File(path);
                String temp = f.getName();
                String[] fileName = temp.split("\\$");
                if(!TextUtils.isEmpty(temp) && fileName[0].equals(flag)){
                    return path;
                }
            }
        }
        return "";
    }

    public static String getVoiceFilePath(long packageId, String fileName) {
        // Package id 0 means no package and yields "" instead of a path. Any other id is joined
        // with fileName as given, with no "$" handling.
        return packageId == 0 ? "" : getVoiceFileDirectory(packageId) + File.separator + fileName;
    }


    public static String getVoiceFileDirectory(long packageId) {
        // Each package gets its own subdirectory, queue_video_res/<packageId>, resolved through
        // FileUtils.getFilePath.
        return packageId == 0 ? "" : FileUtils.getFilePath(VOICE_PACKAGE_DIR + File.separator + packageId);
    }

    public static String getVoiceTmpFileDirectory() {
        return FileUtils.getFilePath(VOICE_PACKAGE_DIR + "/tmp");
    }

    public static String getVoiceTmpFilePath(String fileUrl) {
        // A URL without "$" gives an empty name, leaving only the directory followed by a
        // separator.
        String fileName = getVoiceFileName(fileUrl);
        return getVoiceTmpFileDirectory() + File.separator + fileName;
    }

    /**
     * 校验语音包资源文件是否下载完成
     */
    public static boolean checkoutVoiceFilesComplete(long packageId) {
        return checkoutVoiceFilesComplete(packageId, null);
    }

    /**
     * Returns true only when the package directory exists, a record is found (clientInfo if given,
     * else a database lookup by id), its callNoInstruct is non-empty, that file exists, and each
     * table voice with a non-empty URL has its file present. It also sets downloadComplete to 0 or
     * 1 on the record object it checked; no DAO write is made here. A missing directory, record or
     * callNoInstruct returns false and leaves downloadComplete untouched.
     */
    public static boolean checkoutVoiceFilesComplete(long packageId, CustomVoiceInfo clientInfo) {
        boolean result = false;
        File dir = new File(getVoiceFileDirectory(packageId));
        if (dir.exists()) {
            CustomVoiceInfo customVoiceInfo = clientInfo == null ? CommonUtilsKt.customVoiceInfoDao().queryBuilder().where(CustomVoiceInfoDao.Properties.Id.eq(packageId)).unique() : clientInfo;
            if (customVoiceInfo != null && !TextUtils.isEmpty(customVoiceInfo.callNoInstruct)) {
                String endFilePath = getVoiceFileDirectory(packageId) + File.separator + getVoiceFileName(customVoiceInfo.callNoInstruct);
                File endFile = new File(endFilePath);
                if (!endFile.exists()) {
                    customVoiceInfo.downloadComplete = 0;
                } else {
                    // tableNoVoice holds a JSON array of TableVoiceInfo. A null or empty list
                    // leaves nothing further to check, so the package counts as complete.
                    List<TableVoiceInfo> tableNoVoicesList = HoraiInitApp.getGson().fromJson(customVoiceInfo.getTableNoVoice(), new TypeToken<List<TableVoiceInfo>>() {
                    }.getType());
                    if (tableNoVoicesList != null && tableNoVoicesList.size() > 0) {
                        for (TableVoiceInfo tableNoVoice : tableNoVoicesList) {
                            if (!TextUtils.isEmpty(tableNoVoice.getUrl())) {
                                String filePath = getVoiceFileDirectory(packageId) + File.separator + getVoiceFileName(tableNoVoice.getUrl());
                                File file = new File(filePath);
                                if (!file.exists()) {
                                    customVoiceInfo.downloadComplete = 0;
                                    // The first missing file ends the scan with false.
                                    return result;
                                }
                            }
                        }
                    }
                    customVoiceInfo.downloadComplete = 1;
                    result = true;
                }
            }
        }
        return result;
    }

    public static  void  downloadVoicePackage(long packageId) {
        downloadVoicePackage(packageId, null);
    }

    /**
     * Posts true at once if the package already checks complete. Otherwise it posts false when the
     * directory, the record or callNoInstruct is missing, and else starts a download for each
     * missing file into the package directory. Each failed file posts its own false, so one call
     * can produce several false events.
     */
    public static void downloadVoicePackage(long packageId, CustomVoiceInfo clientInfo) {

        if (checkoutVoiceFilesComplete(packageId, clientInfo)) {
            EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, true));
        } else {
            File dir = new File(getVoiceFileDirectory(packageId));
            if (!dir.exists()) {
                EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, false));
            } else {
                CustomVoiceInfo customVoiceInfo = clientInfo == null ? CommonUtilsKt.customVoiceInfoDao().queryBuilder().where(CustomVoiceInfoDao.Properties.Id.eq(packageId)).unique() : clientInfo;
                if (customVoiceInfo == null) {
                    EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, false));
                } else if (TextUtils.isEmpty(customVoiceInfo.callNoInstruct)) {
                    EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, false));
                } else {
                    String endFilePath = getVoiceFileDirectory(packageId) + File.separator + getVoiceFileName(customVoiceInfo.callNoInstruct);
                    final File endFile = new File(endFilePath);
                    final boolean endFileMissing = !endFile.exists();
                    if (endFileMissing) {
                        // A target whose canonical path leaves the package directory, as a URL
                        // name containing ".." would, is refused with false instead of being
                        // downloaded.
                        if (!isInsideDirectory(dir, endFile)) {
                            EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, false));
                            return;
                        }
                        DownloadManager.getInstance(CommonUtilsKt.app()).startDownload2(customVoiceInfo.callNoInstruct, endFile, new DownloadManager.DownloadListener() {

                            @Override
                            public void onProgress(float progress) {

                            }

                            @Override
                            public void onSuccess(long totalSize) {
                                // Re-checks the whole package, so true is posted here only if the
                                // table files are already in place; otherwise the last table
                                // download posts it.
                                if (checkoutVoiceFilesComplete(packageId, clientInfo)) {
                                    EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, true));
                                }
                            }

                            @Override
                            public void onError(String str) {
                                EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, false));
                            }
                        });
                    }


                    // This check runs even after the end-file download has started. With an empty
                    // list that download alone reports the result.
                    List<TableVoiceInfo> tableNoVoicesList = HoraiInitApp.getGson().fromJson(customVoiceInfo.getTableNoVoice(), new TypeToken<List<TableVoiceInfo>>() {
                    }.getType());
                    if (tableNoVoicesList == null || tableNoVoicesList.size() == 0) {
                        if (!endFileMissing) {
                            EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, false));
                        }
                        return;
                    }
                    // This is an array so the listeners can increment it. Files already present
                    // count too, so true is posted when the last missing file finishes and the
                    // whole package checks complete. Each failed file posts its own false.
                    final int[] successCount = {0};
                    int size = tableNoVoicesList.size();
                    for (TableVoiceInfo tableNoVoice : tableNoVoicesList) {
                        String filePath = getVoiceFileDirectory(packageId) + File.separator + getVoiceFileName(tableNoVoice.getUrl());
                        final File file = new File(filePath);
                        if (!file.exists()) {
                            if (!isInsideDirectory(dir, file)) {
                                EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, false));
                                // Returning here stops the loop, but downloads started in earlier
                                // iterations keep running and still post their own events.
                                return;
                            }
                            DownloadManager.getInstance(CommonUtilsKt.app()).startDownload2(tableNoVoice.getUrl(), file, new DownloadManager.DownloadListener() {

                                @Override
                                public void onProgress(float progress) {

                                }

                                @Override
                                public void onSuccess(long totalSize) {
                                    successCount[0]++;
                                    // Example: with 3 entries and 1 already on disk, the loop
                                    // counts that file, and the second successful download brings
                                    // the count to 3. True is then posted only if the full check,
                                    // including the callNoInstruct file, also passes.
                                    if (successCount[0] == size && checkoutVoiceFilesComplete(packageId, clientInfo)) {
                                        EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, true));
                                    }
                                }

                                @Override
                                public void onError(String str) {
                                    EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, false));
                                }
                            });
                        } else {
                            successCount[0]++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator appended to
     * the base keeps a sibling such as .../123 from matching directory .../12, and the directory
     * itself never matches. Any IOException while resolving counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The database record is deleted first and stays deleted even if removing the directory fails;
     * the return value reports only the directory deletion.
     */
    public static boolean deleteVoicePackage(long packageId) {
        CommonUtilsKt.customVoiceInfoDao().deleteByKey(packageId);
        return FileUtils.deleteDirectory(getVoiceFileDirectory(packageId));
    }
}
