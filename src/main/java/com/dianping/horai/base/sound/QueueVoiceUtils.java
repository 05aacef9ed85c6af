/*
 * Builds and parses the '$'-separated voice file names, finds where each custom voice package
 * lives on disk, and checks or fetches its audio files. Each package has its own folder under the
 * queue voice root, named by packageId. Its database record, looked up by VoicePacketId, supplies
 * the call-number URL and a JSON list of table voices. checkoutVoiceFilesComplete tests that the
 * expected files exist and marks the record. downloadVoicePackage runs that check first, downloads
 * whatever is missing, and reports the outcome as a CustomVoiceDownloadEvent on the default
 * EventBus.
 */
package com.dianping.horai.base.sound;

import android.text.TextUtils;

import com.dianping.horai.base.constants.CustomVoiceDownloadEvent;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.DownloadManager;
import com.dianping.horai.base.model.CustomVoiceInfo;
import com.dianping.horai.base.model.CustomVoiceInfoDao;
import com.dianping.horai.base.model.TableVoiceInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.FileUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QueueVoiceUtils {

    /**
     * Root folder passed to FileUtils.getFilePath; each package gets a subfolder named after its
     * packageId, and temporary files go in its tmp subfolder.
     */
    private static final String VOICE_PACKAGE_DIR = "queue_video_res";

    public static String formatQueueVoiceContent(String content) {
        // Plain string concatenation, so a null content yields "null" followed by the end
        // constant.
        return content + HoraiSoundPlayerEngine.APPEND_VOICE_END;
    }

    // 1$1$中 -> 1$1$中
    // 中 -> 1$1$中
    public static String formatVoiceFileName(String rawName, String type) {
        // Keeps an already formatted name when the character right after its first '$' equals the
        // first character of type. For "1$1$中" with type "1", indexOf gives 1 and charAt(2) is
        // '1', so it is returned as is. A '$' at index 0 does not count, and only type's first
        // character is compared.
        if (rawName.indexOf("$") > 0 && rawName.charAt(rawName.indexOf("$") + 1) == type.charAt(0)) {
            return rawName;
        } else {
            // Otherwise prefixes the current millis and type: "中" with type "1" has no '$'
            // (indexOf is -1) and becomes "<millis>$1$中".
            return String.format("%d$%s$%s", CommonUtilsKt.currentTimeMillis(), type, rawName);
        }
    }

    // 1$中 -> 中
    public static String getVoiceFileName(String rawName){
        // Null, empty or '$'-free names give "", which getVoiceTmpFilePath treats as no file.
        if(TextUtils.isEmpty(rawName) || !rawName.contains("$")){
            return "";
        }

        String content = "";
        if(rawName.indexOf("$") + 1 > 0){
            // Cuts at the first '$' only, so "1$中" gives "中" but "1$1$中" gives "1$中"; this result
            // is the on-disk name used for package and tmp files.
            content = rawName.substring(rawName.indexOf("$") + 1);
        }
        return content;
    }


    public static String getVoiceFilePath(String rawName, long packageId){
        // Does not build the path from rawName; it searches the package folder for a file whose
        // leading '$' segment equals rawName.
        return findVoiceFilePath(rawName,getVoiceFileDirectory(packageId));
    }


    // 1$1$中 -> 中
    public static String getShowVoiceFileName(String rawName){
        if(TextUtils.isEmpty(rawName) || !rawName.contains("$")){
            return "";
        }

        String content = "";
        if(rawName.lastIndexOf("$") + 1 > 0){
            // Cuts at the last '$', so every prefix is dropped: "1$1$中" has lastIndexOf 3, and
            // substring(4) is "中".
            content = rawName.substring(rawName.lastIndexOf("$") + 1);
        }
        return content;
    }



    public static String findVoiceFilePath(String name,String dir){
        // Each entry is used both as the returned path and, through File.getName(), for the
        // comparison.
        List<String> fileNames = FileUtils.getAllFile(dir,false);
        if(fileNames != null && fileNames.size() > 0){
            for(String fName:fileNames){
                File file = new File(fName);
                String fileName = file.getName();
                // Splits on '$' (escaped because split takes a regex) and compares only the first
                // segment, so "1712$1$中" matches name "1712". The first match in list order wins,
                // and "" means none matched.
                String[] fileNames2 = fileName.split("\\$");
                if(!TextUtils.isEmpty(fileName) && fileNames2[0].equals(name)){
                    return fName;
                }
            }
        }
        return "";
    }

    public static String getVoiceFilePath(long packageId, String fileName) {
        // packageId 0 means no package; getVoiceFileDirectory applies the same rule and also
        // returns "".
        if (packageId == 0) {
            return "";
        }
        return getVoiceFileDirectory(packageId) + File.separator + fileName;
    }

    public static String getVoiceFileDirectory(long packageId){
        if (packageId != 0) {
            return FileUtils.getFilePath(VOICE_PACKAGE_DIR + File.separator + packageId);
        }
        return "";
    }

    public static String getVoiceTmpFileDirectory(){
        return FileUtils.getFilePath(VOICE_PACKAGE_DIR + "/tmp");
    }

    public static String getVoiceTmpFilePath(String rawName){
        // Maps a formatted name to a file in the shared tmp folder, dropping everything up to the
        // first '$': "1$中" becomes tmp dir + separator + "中".
        String fileName = getVoiceFileName(rawName);
        if(TextUtils.isEmpty(fileName)){
            return "";
        }else{
            return getVoiceTmpFileDirectory() + File.separator + fileName;
        }
    }

    public static boolean checkoutVoiceFilesComplete(long packageId) {
        return checkoutVoiceFilesComplete(packageId, null);
    }

    /**
     * Requires, in order: the package folder; a record (the passed one, or one queried by
     * VoicePacketId); a non-empty callNoInstruct whose file exists; and a file for each table
     * voice with a non-empty URL. It writes downloadComplete onto that record object in memory
     * only, 0 on a missing file and 1 on success; earlier failures leave it untouched.
     */
    public static boolean checkoutVoiceFilesComplete(long packageId, CustomVoiceInfo customVoiceInfo) {

        File folderFile = new File(getVoiceFileDirectory(packageId));
        if (!folderFile.exists()) {
            return false;
        }

        if (customVoiceInfo == null) {
            customVoiceInfo = CommonUtilsKt.customVoiceInfoDao().queryBuilder().where(CustomVoiceInfoDao.Properties.VoicePacketId.eq(packageId)).unique();
        }
        if (customVoiceInfo == null) {
            return false;
        }

        if (TextUtils.isEmpty(customVoiceInfo.callNoInstruct)) {
            return false;
        }
        // The local file name is the text after the first '$' of the URL string, via
        // getVoiceFileName.
        String path = getVoiceFileDirectory(packageId) + File.separator + getVoiceFileName(customVoiceInfo.callNoInstruct);

        File file = new File(path);
        if (!file.exists()) {
            customVoiceInfo.downloadComplete = 0;
            return false;
        }

        // tableNoVoice is a JSON array parsed by Gson; a null or empty list leaves only the
        // call-number file to check.
        List<TableVoiceInfo> tableVoiceList = AppContext.getGson().fromJson(customVoiceInfo.getTableNoVoice(), new TypeToken<List<TableVoiceInfo>>() {
        }.getType());
        if (tableVoiceList != null && tableVoiceList.size() > 0) {

            for (TableVoiceInfo voice : tableVoiceList) {

                // Entries without a URL are skipped, so they never block completion.
                if(TextUtils.isEmpty(voice.getUrl())){
                    continue;
                }

                String filePath = getVoiceFileDirectory(packageId) + File.separator + getVoiceFileName(voice.getUrl());

                File f = new File(filePath);
                if (!f.exists()) {
                    customVoiceInfo.downloadComplete = 0;
                    return false;
                }
            }
        }

        customVoiceInfo.downloadComplete = 1;
        return true;
    }

    public static void downloadVoicePackage(long packageId) {
        downloadVoicePackage(packageId, null);
    }

    /**
     * Posts true at once when the package is already complete. It posts false for a missing
     * folder, record or callNoInstruct, and starts a download for each missing file. Downloads
     * report through DownloadManager listeners, so results arrive later, and each failed file
     * posts its own false event.
     */
    public static void downloadVoicePackage(final long packageId, CustomVoiceInfo customVoiceInfo) {

        // When customVoiceInfo is null, the check queries the record for itself without handing it
        // back, so it is queried again below.
        if (checkoutVoiceFilesComplete(packageId, customVoiceInfo)) {
            EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, true));
            return;
        }

        // The folder must already exist; this method does not create it, and every download target
        // is a file inside it.
        File folderFile = new File(getVoiceFileDirectory(packageId));
        if (!folderFile.exists()) {
            EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, false));
            return;
        }

        if (customVoiceInfo == null) {
            customVoiceInfo = CommonUtilsKt.customVoiceInfoDao().queryBuilder().where(CustomVoiceInfoDao.Properties.VoicePacketId.eq(packageId)).unique();
        }
        if (customVoiceInfo == null) {
            EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, false));
            return;
        }

        if (TextUtils.isEmpty(customVoiceInfo.callNoInstruct)) {
            EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, false));
            return;
        }

        String path = getVoiceFileDirectory(packageId) + File.separator + getVoiceFileName(customVoiceInfo.callNoInstruct);

        // info is a final copy so the anonymous listeners can capture it.
        final CustomVoiceInfo info = customVoiceInfo;
        File file = new File(path);
        final boolean endFileMissing = !file.exists();
        if (endFileMissing) {
            DownloadManager.getInstance(CommonUtilsKt.app()).startDownload2(customVoiceInfo.callNoInstruct, file, new DownloadManager.DownloadListener() {
                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void onSuccess(long totalBytes) {
                    // Success is posted only after a full re-check of every file; if table
                    // downloads are still pending, the check fails and this callback posts
                    // nothing.
                    if (checkoutVoiceFilesComplete(packageId, info)) {
                        EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, true));
                    }
                }

                @Override
                public void onError(String error) {
                    // Any failure posts false at once, even while other downloads continue.
                    EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, false));
                }
            });
        }

        List<TableVoiceInfo> tableVoiceList = AppContext.getGson().fromJson(customVoiceInfo.getTableNoVoice(), new TypeToken<List<TableVoiceInfo>>() {
        }.getType());
        if (tableVoiceList != null && tableVoiceList.size() != 0) {
            // A one-element array serves as a mutable counter, because locals captured by
            // anonymous classes must be effectively final; size is fixed before the loop.
            final int[] hasDownload = {0};
            final int size = tableVoiceList.size();

            for (TableVoiceInfo voice : tableVoiceList) {
                String filePath = getVoiceFileDirectory(packageId) + File.separator + getVoiceFileName(voice.getUrl());

                File f = new File(filePath);
                // Missing files are downloaded straight into the package folder under the name
                // derived from the URL; files already present are only counted.
                if (!f.exists()) {
                    DownloadManager.getInstance(CommonUtilsKt.app()).startDownload2(voice.getUrl(), f, new DownloadManager.DownloadListener() {
                        @Override
                        public void onProgress(float progress) {

                        }

                        @Override
                        public void onSuccess(long totalBytes) {
                            // Counts files that already existed plus finished downloads. Success
                            // is posted once the count reaches the list size and the package checks out.
                            hasDownload[0]++;
                            if (hasDownload[0] == size && checkoutVoiceFilesComplete(packageId, info)) {
                                EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, true));
                            }
                        }

                        @Override
                        public void onError(String error) {
                            EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, false));
                        }
                    });
                } else {
                    hasDownload[0]++;
                }
            }
        } else {
            // With a null or empty table list a running call-number download alone reports the
            // result.
            if (!endFileMissing) {
                EventBus.getDefault().post(new CustomVoiceDownloadEvent(packageId, false));
            }
            return;
        }
    }

    /**
     * voicePackageId is the database key of the record to delete, while packageId names the
     * folder; the return value reflects only the folder deletion.
     */
    public static boolean deleteVoicePackage(long voicePackageId, long packageId) {
        CommonUtilsKt.customVoiceInfoDao().deleteByKey(voicePackageId);
        return FileUtils.deleteDirectory(getVoiceFileDirectory(packageId));
    }
}
