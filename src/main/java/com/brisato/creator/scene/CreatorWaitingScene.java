/*
 * Shows a waiting panel in the VR scene and acts on JSON commands that arrive as global message
 * 102, either live or replayed from the application's dispatch cache in onResume. Commands can
 * send the list of local .npt packages back, download a package by FTP unless a copy of the same
 * size is already present, stop a download, show a timed bind notice, or play a named project.
 * Playing finds the package in the creator directory or on an external SD card, then loadNptData
 * reuses an unpacked cache or unzips it with a dialog, freeing space first if needed. Both paths
 * end in unzipSuccess, which picks a starting scene and opens the NPT or NPU preview scene.
 * showTip and updateDownloadProgress switch the shared actorList between a waiting view and a
 * progress view, and scene choice depends on the isBackToPlay and isPlay flags and on static
 * CreatorHelper fields.
 */
package com.brisato.creator.scene;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import net.lingala.zip4j.ZipFile;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.R;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.manager.DeviceManager;
import com.brisato.creator.data.manager.NptManager;
import com.brisato.creator.model.GlobalSelectorStatus;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FTPDownloader;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.Log4jUtil;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.UnzipDialog;
import com.brisato.service.BrisatoCameraService;
import com.brisato.service.BrisatoService;
import com.brisato.service.BrisatoTask;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ralvaren.udp.core.UDPClient;
import ralvaren.udp.core.utils.MessageHelper;
import ralvaren.udp.core.utils.NetworkManager;

import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XLabel;
import x.core.ui.XPanel;
import x.core.ui.XProgressBar;
import x.core.ui.XToast;
import x.core.util.PicturesUtil;

/**
 * Implements the unzip listener so that NptManager reports unzip progress and completion back
 * here. Completion leads into unzipSuccess.
 */
public class CreatorWaitingScene extends CreatorBaseScene implements
        NptManager.onNptDataUnzipListener {

    /**
     * Layout values are given in design pixels and divided by this to get scene units, so 60
     * pixels make one unit and the 569-pixel panel is about 9.48 units wide.
     */
    public static final float FACTOR = 60.0f;

    public XLabel waitLabel;
    public XImage code;
    public XLabel syncFileLabel;
    public XProgressBar progressBar;
    public XLabel progressLabel;
    public XLabel successLabel;
    /**
     * showLabel and lastUpdateTime time the success label together; update hides it once more than
     * 3000 ms have passed since lastUpdateTime.
     */
    public boolean showLabel;
    public FTPDownloader ftpDownloader;
    public long lastUpdateTime;
    /**
     * Holds the actors that showTip and updateDownloadProgress toggle between the waiting and
     * progress views. The panel and successLabel are not in this list, so those toggles leave them
     * alone.
     */
    public List<XActor> actorList = new ArrayList<>();
    /**
     * Set to 0 when the package is found in the creator directory and to 1 when it is found on an
     * external SD card. loadNptData copies it into CreatorHelper.destinationFolder.
     */
    public int destinationFolder;

    /**
     * Becomes -6 in MR mode. It is added to CENTER_Z for both the panel and the success label, so
     * the whole UI moves together.
     */
    public float mAdjustZ = 0;
    
    //返回退出的时候,跳转到某一个scene
    public int backPlaySceneId = -1;
    
    //wifi switch to waiting scene 的时候,点击某一个项目,播放那一个scene
    public int playSceneId = -1;

    public XLabel mMacLabel;

    public XImage mWifiImage;

    public UnzipDialog unzipDialog;

    /**
     * Set when the scene is started with an nptDataName extra. It makes unzipSuccess look for
     * backPlaySceneId instead of the primary scene, and it is cleared once that scene is matched.
     */
    public boolean isBackToPlay;
    @Override
    public void onCreate() {
        // initActors must run before startPlay: startPlay can call showTip, which writes to
        // waitLabel, and loadNptData needs unzipDialog.
        super.onCreate();

        if(getGlobalApplication().isMR()){
            mAdjustZ = -6.0f;
        }

        setEnableBackFinish(false);

        setSkyboxDefault();
        unzipDialog = new UnzipDialog(this);
        initActors();
        
        /*
         * check from play scene flag
         */
        if(null != getIntent() &&
                null != getIntent().getExtras()){
        String nptDataName = getIntent().getExtras().getString("nptDataName");
        
        // An empty or missing name means a normal entry, so the waiting view stays up and nothing
        // is played.
        if(!TextUtils.isEmpty(nptDataName)){
            
            isBackToPlay = true;
             
            backPlaySceneId = getIntent().getExtras().getInt("sceneId");
            
            startPlay(nptDataName);
            
        }
        
        }
        
    }
    /**
     * Builds the panel and its children. Positions come from transformCenterX/Y, which take pixel
     * offsets inside the 569x325 panel.
     */
    private void initActors() {

    	// Textures are cached by name, so the generated bitmap is only built the first time this
    	// scene is created.
    	if(!PicturesUtil.isBitmapTextureCreated("waiting_bg")){
    		PicturesUtil.createBitmapTexture(Utils.generateRoundBitmap(569, 325, Color.parseColor("#1B1E29"), 6), "waiting_bg");
    	}

    	XPanel panel = new XPanel();
    	panel.setBackGround("waiting_bg");
        panel.setSize(transformSize(569), transformSize(325));
        panel.setCenterPosition(0, 0, Constants.CENTER_Z + mAdjustZ);
        addActor(panel);

        waitLabel = new XLabel(getString(R.string.waiting));
        waitLabel.setSize(transformSize(200f), transformSize(20f));
        waitLabel.setTextColor(Color.WHITE);
        waitLabel.setAlignment(XLabel.XAlign.Center);
        waitLabel.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        panel.addChild(waitLabel, new XActorGroup.LayoutParam(0, 0, 0, 10));
        actorList.add(waitLabel);

        String mac = NetworkManager.getMac(this);
        mMacLabel = new XLabel("Mac:" + mac);
        mMacLabel.setSize(transformSize(200f),transformSize(12f));
        mMacLabel.setTextColor(Color.WHITE);
        mMacLabel.setAlignment(XLabel.XAlign.Right);
        mMacLabel.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        // The label's left edge is at 340 px in the 569-px panel: (100 + 340 - 284.5) / 60 ≈ 2.59
        // units right of the panel centre.
        panel.addChild(mMacLabel, new XActorGroup.LayoutParam(transformCenterX(200f, 480f - 140f, 569), transformCenterY(12f, 260f - 240f, 325), 0, 10));
        actorList.add(mMacLabel);
        // The MAC is also written to storage so that it can be read outside the app.
        writeMac(mac);

        mWifiImage = new XImage("transparent.png");
        mWifiImage.setSize(transformSize(50f), transformSize(50f));
        mWifiImage.setName("wifi_image");
        mWifiImage.setEventListener(this);
        panel.addChild(mWifiImage, new XActorGroup.LayoutParam(transformCenterX(50f, 480f - 480f, 569), transformCenterY(50f, 50f - 50f, 325), 0, 10));
        actorList.add(mWifiImage);

        syncFileLabel = new XLabel(getString(R.string.file_syncing));
        syncFileLabel.setSize(transformSize(200f), transformSize(20f));
        syncFileLabel.setTextColor(Color.WHITE);
        syncFileLabel.setAlignment(XLabel.XAlign.Center);
        syncFileLabel.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        panel.addChild(syncFileLabel, new XActorGroup.LayoutParam(0, transformCenterY(20f, 260f - 235f, 325), 0, 10));
        // The progress-view actors start disabled and only appear when updateDownloadProgress
        // turns them on.
        syncFileLabel.setEnabled(false);
        actorList.add(syncFileLabel);

        XImage fileImage = new XImage("ic_wj.png");
        fileImage.setSize(transformSize(75f), transformSize(65f));
        panel.addChild(fileImage, new XActorGroup.LayoutParam(0, transformCenterY(65f, 115f, 325), 0, 10));
        fileImage.setEnabled(false);
        actorList.add(fileImage);

        XLabel syncProgressLabel = new XLabel(getString(R.string.sync_progress));
        syncProgressLabel.setSize(transformSize(60f), transformSize(14f));
        syncProgressLabel.setTextColor(Color.WHITE);
        syncProgressLabel.setAlpha(0.6f);
        syncProgressLabel.setAlignment(XLabel.XAlign.Right);
        syncProgressLabel.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        panel.addChild(syncProgressLabel, new XActorGroup.LayoutParam(transformCenterX(60f, 480f - 348f, 569), transformCenterY(14f, 280f - 48f, 325), 0, 10));
        syncProgressLabel.setEnabled(false);
        actorList.add(syncProgressLabel);

        if(!PicturesUtil.isBitmapTextureCreated("file_progress_bg")){
            PicturesUtil.createBitmapTexture(Utils.generateRoundBitmap(200,8,Color.parseColor("#161822"),4),"file_progress_bg");
        }

        if(!PicturesUtil.isBitmapTextureCreated("file_progress_fg")){
            PicturesUtil.createBitmapTexture(Utils.generateRoundBitmap(200,8,Color.parseColor("#6C7EDC"),4),"file_progress_fg");
        }
        progressBar = new XProgressBar(0.0f, "file_progress_bg", "file_progress_fg");
        progressBar.setPrecessBarBtnShowType(2);
        // The bar is 4 px larger than its 200x8 textures in each direction.
        progressBar.setSize(transformSize(200 + 4), transformSize(8 + 4));
        panel.addChild(progressBar, new XActorGroup.LayoutParam(transformCenterX(200, 202f, 569), transformCenterY(8, 260f - 25f, 325), 0, 10));
        progressBar.setEnabled(false);
        actorList.add(progressBar);

        progressLabel = new XLabel("0%");
        progressLabel.setSize(transformSize(22f),transformSize(12f));
        progressLabel.setTextColor(Color.WHITE);
        progressLabel.setAlpha(0.6f);
        progressLabel.setAlignment(XLabel.XAlign.Left);
        progressLabel.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        panel.addChild(progressLabel, new XActorGroup.LayoutParam(transformCenterX(22f, 480f - 67f, 569), transformCenterY(12f, 260f - 26f, 325), 0, 10));
        progressLabel.setEnabled(false);
        actorList.add(progressLabel);


        // Placed in the scene rather than in the panel and kept out of actorList, so view
        // switching never touches it; only onGetGlobalMessage, unzipSuccess and update show or
        // hide it.
        successLabel = new XLabel(getString(R.string.bind_success));
        successLabel.setSize(transformSize(200f), transformSize(20f));
        successLabel.setTextColor(Color.WHITE);
        successLabel.setAlignment(XLabel.XAlign.Center);
        successLabel.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        successLabel.setCenterPosition(0, -transformSize(180f), Constants.CENTER_Z + mAdjustZ);
        addActor(successLabel);
        successLabel.setEnabled(false);

        BrisatoCameraService cameraService = (BrisatoCameraService) BrisatoService.getBrisatoService(BrisatoService.TYPE.CAMERA, this);
        // The QR button exists only when a camera is present. Otherwise code stays null, and
        // showTip's reference comparison with it never matches a listed actor.
        if (!cameraService.hasCamera() || (cameraService.getCameraNum() == 0)) {
            Logger.e("no camera!");
        } else {
            code = new XImage("qrcode.png");
            code.setSize(transformSize(50f), transformSize(50f));
            code.setName("code");
            code.setEventListener(this);
            panel.addChild(code, new XActorGroup.LayoutParam(0, transformCenterY(200f, 280f - 130f, 325), 0, 10));
            actorList.add(code);

        }
    }

    @Override
    public boolean onGazeTrigger(XActor actor) {
        // These names come from setName in initActors and are the only two actors this scene
        // handles itself; anything else goes to the base class.
        if ("code".equals(actor.getName())) {
            startScene(new Intent(this, CreatorScanQRScene.class));
            return true;
        } else if ("wifi_image".equals(actor.getName())){

            // Opens the system Wi-Fi settings through a service task that carries a settings_type
            // parameter.
            BrisatoTask task = new BrisatoTask(104);
            task.addParameter("settings_type", "android.brisato.settings.WIFI_SETTINGS");
            startBrisatoTask(task);
            return true;
        }
        return super.onGazeTrigger(actor);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

        //WIFI模式 switch 到 waiting scene的时候
        if(app != null){
            // Replays a message that was cached while the scene was not showing.
            // onGetGlobalMessage clears the cache when it finishes, so each cached bundle is
            // handled once.
            if(app.getDispatchMessageBundle() != null){

                LogUtil.d("onResumeTest", "app.getDispatchMessageBundle() = " + app.getDispatchMessageBundle());

                //处理完了,就清楚掉数据
                onGetGlobalMessage(102, app.getDispatchMessageBundle());
            }
        }
    }

    @Override
    public void onDestroy() {

    }

    public boolean isDispatchSceneMessage;

    @Override
    public void onGetGlobalMessage(int msgCode, Bundle bundle) {

        // The bundle holds the sender address under "msgFrom" and a JSON string under "msg". The
        // JSON must have an int msgType, plus a "data" object for the types that read one.
        if (msgCode == 102 && bundle != null) {

            String address = bundle.getString("msgFrom");
            String msg = bundle.getString("msg");

            // Messages with msgType 10 are left out of the Log4j log.
            if(msg != null && !msg.contains("\"msgType\":10")){
                Log4jUtil.d("handle command",msg);
            }
            try {

                JSONObject jsonObject = new JSONObject(msg);

                int msgType = jsonObject.getInt("msgType");

                LogUtil.d("onGetGlobalMessage", "msgType = " + msgType);

                JSONObject data = jsonObject.optJSONObject("data");

                // Type 1 asks for a download. A missing size defaults to 0, so any existing
                // non-empty file will be downloaded again.
                if (msgType == 1) {

                    String name = data.getString("name");
                    downloadFileIfNeeded(address, data.optLong("size"), name);

                } else if (msgType == 5 || msgType == 27) {

                    String name = data.getString("name");

                    // Type 27 also names a scene. isPlay and playSceneId stay set until
                    // unzipSuccess matches that scene id.
                    if (msgType == 27) {

                        int sceneId = data.getInt("sceneId");

                        LogUtil.d("onGetGlobalMessage", "syncProject waitScene name = " + name + " sceneId = " + sceneId);

                        isPlay = true;
                        playSceneId = sceneId;
                    }

                    startPlay(name);

                } else if (msgType == 9) {
                    // Stopping the transfer also returns the panel to the waiting view.
                    if (ftpDownloader != null) {
                        ftpDownloader.stopDownload();
                    }
                    showTip(getString(R.string.waiting));
                } else if (msgType == 11) {
                    // Type 11 answers the sender with the local package list.
                    getFileList(address);
                } else if (msgType == 14) {
                    // Type 14 shows the bind notice, and update hides it after three seconds.
                    lastUpdateTime = System.currentTimeMillis();
                    showLabel = true;
                    successLabel.setTextContent(getString(R.string.bind_success));
                    successLabel.setEnabled(true);
                }

            } catch (JSONException e) {
                // Malformed JSON is only logged; the dispatch cache below is still cleared.
                e.printStackTrace();
            }

        }

        // Runs for every message code, so any call clears a bundle that was cached for onResume.
        if(app != null){
            app.clearDispatchMessageCache();
        }
    }

    /**
     * Sends the file-list message through the application. Names and version strings are paired by
     * index in two parallel lists.
     */
    private void getFileList(final String targetAddress) {

        CreatorGlobalApplication globalApplication = (CreatorGlobalApplication) getGlobalApplication();

        if (globalApplication == null) {
            return;
        }

        globalApplication.getUdpClient();

        if (TextUtils.isEmpty(targetAddress)) {
            return;
        }

        File root = new File(FileUtils.getCreatorDir());

        if (root.exists()) {

            // Only names ending in ".npt" are listed, so unpacked folders and .npx files are never
            // reported.
            File[] files = root.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {

                    boolean result = false;

                    if (file.getName().endsWith(".npt")) {

                        result = true;
                    }
                    return result;
                }
            });

            if (files != null && files.length > 0) {

                List<String> names = new ArrayList<>();
                List<String> thumbs = new ArrayList<>();

                for (File file : files) {

                    String name = file.getName();

                    // Opens the file without a password only to test its zip structure. Invalid
                    // archives are skipped, and if none are valid no reply is sent at all.
                    ZipFile unzipFile = new ZipFile(file, null);

                    boolean isValid = unzipFile.isValidZipFile();

                    if (isValid) {
                        names.add(name);

                        String version = FileUtils.getVersion(file.getAbsolutePath());

                        // Line breaks are removed from the version text before it is sent in the
                        // message.
                        thumbs.add(version.replaceAll("\\n", ""));
                    }
                }

                if (names.size() > 0) {

                    globalApplication.sendMessage(MessageHelper.buildFileListMessageObject(names, thumbs));
                }

            } else {
                // When the directory is missing or holds no .npt file, an empty list is still sent
                // so the sender gets a reply.
                globalApplication.sendMessage(MessageHelper.buildFileListMessageObject(new ArrayList<String>(), new ArrayList<String>()));
            }
        } else {
            globalApplication.sendMessage(MessageHelper.buildFileListMessageObject(new ArrayList<String>(), new ArrayList<String>()));
        }
    }

    /**
     * Skips the transfer when an identical-sized copy already exists; otherwise downloads into the
     * SD directory when an external path is known, or into the creator directory.
     */
    private void downloadFileIfNeeded(final String curAddress, final long size, final String fileName) {

        final CreatorGlobalApplication globalApplication = (CreatorGlobalApplication) getGlobalApplication();

        if (globalApplication == null) {
            return;
        }

        Logger.e("downloadFileIfNeeded: " + curAddress + ", " + fileName);

        final UDPClient udpClient = globalApplication.getUdpClient();

        if (TextUtils.isEmpty(curAddress)) {
            return;
        }

        final String localName;

        // Only the last path segment is kept for local lookups, for example "projects/demo"
        // becomes "demo". The full fileName is still what gets downloaded and reported.
        int index = fileName.lastIndexOf("/");

        if (index != -1) {
            localName = fileName.substring(index + 1);
        } else {
            localName = fileName;
        }

        File targetFile = new File(FileUtils.getCreatorDir(), localName);
        File targetZipFile = new File(FileUtils.getCreatorDir(), localName + ".npt");

        String sdCardPath = null;
        File externalSdCardFile = null;

        if (!TextUtils.isEmpty(CreatorHelper.externalSdCardPath)) {

            sdCardPath = CreatorHelper.externalSdCardPath + "/Android/data/com.brisato.creator/BrisatoVRCreator";
            externalSdCardFile = new File(sdCardPath, localName);
        }

        boolean isExternalExists = externalSdCardFile != null && externalSdCardFile.exists();

        if (targetFile.exists() || targetZipFile.exists() || isExternalExists) {

            boolean isValid = true;

            long fileSize = 0;

            // Checks in this order: the local folder or file, then the SD copy, then the .npt
            // archive. Only the archive branch also checks that the zip is valid.
            if (targetFile.exists()) { // 项目文件夹

                if (targetFile.isDirectory()) {

                    fileSize = FileUtils.getFolderSize(targetFile);

                } else {

                    fileSize = targetFile.length();
                }

            } else if (isExternalExists) { // 外置SD卡上的项目文件夹

                if (externalSdCardFile.isDirectory()) {

                    fileSize = FileUtils.getFolderSize(externalSdCardFile);
                } else {

                    fileSize = externalSdCardFile.length();
                }

            } else { // npt文件

                ZipFile unzipFile = new ZipFile(targetZipFile, null);
                isValid = unzipFile.isValidZipFile();

                fileSize = targetZipFile.length();
            }

            Logger.e("downloadFileIfNeeded: " + fileSize + ", " + size);

            // A size mismatch or an invalid archive falls through to a new download.
            if (isValid && fileSize == size) {

                showTip(getString(R.string.file_exists));

                if (udpClient != null) {
                    // Reports 100% on the UDP client and through the application so the sender
                    // stops waiting.
                    udpClient.sendMessage(MessageHelper.buildUploadProgressObject(fileName, 100, "0KB/s", "00:00:00"));
                }

                globalApplication.sendMessage(MessageHelper.buildUploadProgressObject(fileName, 100, "0KB/s", "00:00:00"));

                return;
            }

        }

        if (ftpDownloader == null) {
            // Created once and kept in the field, so msgType 9 can stop the current transfer.
            ftpDownloader = FTPDownloader.getInstance();
        }

        // Switches the panel to the progress view at 0% before the transfer starts.
        updateDownloadProgress(0);

        ftpDownloader.download(curAddress, fileName, TextUtils.isEmpty(CreatorHelper.externalSdCardPath) ? FileUtils.getCreatorDir() : sdCardPath, new FTPDownloader.OnDownloadFileListener() {

            @Override
            public void onProgressUpdate(int progress, String speed, String remaining) {

                if (globalApplication != null) {
                    // Each progress tick is sent back to the sender and also shown on the local
                    // bar.
                    globalApplication.sendMessage(MessageHelper.buildUploadProgressObject(fileName, progress, speed, remaining));
                    updateDownloadProgress(progress);
                }
            }

            @Override
            public void onFinish() {
                showTip(getString(R.string.sync_complete));
            }

            @Override
            public void onFailed() {
                showTip(getString(R.string.sync_failure));
            }

            @Override
            public void onCanceled() {
                showTip(getString(R.string.waiting));
            }
        });
    }

    @Override
    public void showTip(final String tip) {

        // Actor changes run on the render thread because this can be called from download
        // callbacks.
        runOnRenderThread(new Runnable() {

            @Override
            public void run() {

                for (XActor actor : actorList) {

                    // Shows the waiting view: the wait label, QR code, MAC label and Wi-Fi button
                    // are enabled, and every other listed actor is disabled.
                    if (waitLabel == actor || code == actor || mMacLabel == actor || mWifiImage == actor) {

                        if (!actor.isEnabled()) {

                            actor.setEnabled(true);
                        }

                    } else if (actor.isEnabled()) {

                        actor.setEnabled(false);
                    }
                }

                waitLabel.setTextContent(tip);
            }
        });
    }

    private void updateDownloadProgress(final int progress) {

        runOnRenderThread(new Runnable() {

            @Override
            public void run() {

                // Out-of-range values return before any actor is toggled, so the current view is
                // left as it is.
                if(progress < 0 || progress > 100){
                    return;
                }

                for (XActor actor : actorList) {

                    // This is the opposite of showTip: the waiting-view actors are hidden and the
                    // progress actors are shown.
                    if (waitLabel == actor || code == actor || mMacLabel == actor || mWifiImage == actor) {

                        if (actor.isEnabled()) {

                            actor.setEnabled(false);
                        }

                    } else {

                        if (!actor.isEnabled()) {

                            actor.setEnabled(true);
                        }
                    }
                }

                // Progress is a percentage; for example, 45 gives a bar fill of 0.45 and the text
                // "45%".
                progressBar.setProcess(progress / 100.0f);
                progressLabel.setTextContent(progress + "%");
            }
        });
    }

    @Override
    public void onNptDataUnzipSuccess() {

        unzipSuccess();
    }

    @Override
    public void onProgressUpdate(int progress) {

        // Progress is ignored unless the dialog is showing, that is, between show() in loadNptData
        // or releaseAndUnzip and hide() in unzipSuccess.
        if (unzipDialog != null && unzipDialog.isEnabled()) {

            unzipDialog.updateProgress(progress);
        }
    }

    /**
     * Final step of every play path, whether the cache was already there or an unzip just
     * finished. When there is a scene list, it opens a preview scene and closes this one.
     */
    private void unzipSuccess() {

        if (unzipDialog != null) {
            unzipDialog.hide();
        }

        hotPotDataManager.setNptData(nptData);

        // An encryption failure flag stops playback: the tip is shown for three seconds and the
        // flag is reset for the next attempt.
        if (CreatorHelper.isEncryptedFailure) {
            lastUpdateTime = System.currentTimeMillis();
            showLabel = true;
            successLabel.setTextContent(getString(R.string.tip_encryption_project));
            successLabel.setEnabled(true);
            CreatorHelper.isEncryptedFailure = false;
            return;
        }

        // 开始播放项目
        CreatorHelper.isSceneListClose = false;
        CreatorHelper.isNavClose = false;
        GlobalSelectorStatus.getInstance().reset();

        List<SceneData> sceneList = hotPotDataManager.getSceneDataList();

        if (sceneList != null && sceneList.size() > 0) {

            app.setSceneList(sceneList);

            // Stays NPT when no scene matches, for example when backPlaySceneId is not in the
            // list; firstSceneId then keeps its earlier value.
            SceneData.TYPE type = SceneData.TYPE.NPT;

            for (SceneData sceneData : sceneList) {

            	boolean isFind = false;
            	
            	// Priority is the returning scene first, then a scene requested by msgType 27,
            	// then the primary scene. The first match ends the loop.
            	if(isBackToPlay){
            		
            	    if(sceneData.getSceneId() == backPlaySceneId){
            	        
            	        CreatorHelper.firstSceneId = sceneData.getSceneId();
                        type = sceneData.getType();
                        backPlaySceneId = -1;
                        isBackToPlay = false;
            	        isFind = true;
            	    }
            	    
            	} else 
            	if(isPlay){
            		
            	    LogUtil.d("isPlay", "SceneId = " + sceneData.getSceneId() + " playSceneId = " + playSceneId);
            	    
            	    if(sceneData.getSceneId() == playSceneId){
            	        CreatorHelper.firstSceneId = sceneData.getSceneId();
                        type = sceneData.getType();
                        playSceneId = -1;
            	        isPlay = false;
            	        isFind = true;
            	    }
            	    
            	}else if (sceneData.isPrimaryScene()) {
                    CreatorHelper.firstSceneId = sceneData.getSceneId();
                    type = sceneData.getType();
                    isFind = true;
                }
            	
            	if(isFind){
            		break;
            	}
            }

            if (nptData != null) {
                app.setName(nptData.getName());
            }

            app.setBack(true);

            try {

                // The matched scene's type chooses which preview scene opens; this scene then
                // finishes. With an empty scene list, nothing changes.
                if (type == SceneData.TYPE.NPT) {
                    intentToSceneWithName(CreatorNptPreviewScene.class, true);
                    finish();
                } else {
                    intentToSceneWithName(CreatorNpuPreviewScene.class, true);
                    finish();
                }

            } catch (Exception e) {
                LogUtil.d("finish scene exception");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void update(float deltaTimeMillis) {
        super.update(deltaTimeMillis);

        if (isRunning()) {

            // Example: a label shown at time t is hidden on the first frame after t + 3000 ms.
            // showLabel then goes false, so the check stops.
            if (showLabel && (System.currentTimeMillis() - lastUpdateTime) > 3000) {
                if (successLabel != null && successLabel.isEnabled()) {
                    successLabel.setEnabled(false);
                }
                showLabel = false;
            }
        }
    }


    public float transformSize(float size){
        return size / FACTOR;
    }

    /**
     * Turns a box given by its left edge in a parent into the x offset of its centre from the
     * parent's centre. Example: width 50 at left 0 in 569 gives (25 - 284.5) / 60 ≈ -4.33.
     */
    public float transformCenterX(float width, float left, float parentWidth) {
        return (width / 2.0f + left - parentWidth / 2.0f) / FACTOR;
    }

    /**
     * Negated so that a larger top offset moves the actor down in the scene. Example: height 20 at
     * top 25 in 325 gives -(10 + 25 - 162.5) / 60 ≈ 2.13.
     */
    public static float transformCenterY(float height, float top, float parentHeight) {
        return -(height / 2.0f + top - parentHeight / 2.0f) / FACTOR;
    }

    /**
     * These overloads use a fixed parent centre of 480 x 270 pixels instead of a given parent
     * size.
     */
    public float transformCenterX(float width, float left) {
        return (width / 2.0f + left - 480f) / FACTOR;
    }

    public float transformCenterY(float height, float top) {
        return -(height / 2.0f + top - 270f) / FACTOR;
    }

    private void writeMac(String mac) {
        // An empty or null MAC writes nothing.
        if (TextUtils.isEmpty(mac)) {
            return;
        }

        FileWriter writer = null;
        try {
            writer = new FileWriter("/sdcard/1.mac");
            writer.write(mac);
            writer.flush();

            Bundle bundle = new Bundle();
            bundle.putString("volume", "external");
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // After writing, the media scanner service is started for the external volume so the
            // new file can be found through media storage.
            intent.setComponent(new ComponentName("com.android.providers.media", "com.android.providers.media.MediaScannerService"));
            startService(intent);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The writer is closed in finally so a failed write still releases the file.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isPlay;
    
    /**
     * Looks for the name as given and with ".npx" added in the creator directory. A .npt file is
     * preferred and read by NptManager; a bare .npx gets a NptData built directly from its path.
     */
    private void startPlay(String nptName) {

        String npxName = nptName + ".npx";

        final File nptFile = new File(FileUtils.getCreatorDir() + File.separator + nptName);

        File npxFile = new File(FileUtils.getCreatorDir() + File.separator + npxName);

        String creatorDir = FileUtils.getCreatorDir() + File.separator;
        // A name that resolves outside the creator directory, such as one containing "..", is
        // treated as missing.
        if (!isInsideFolder(creatorDir, nptFile) || !isInsideFolder(creatorDir, npxFile)) {
            showTip(getString(R.string.file_not_exists));
            return;
        }

        if (nptFile.exists() || npxFile.exists()) {

            if (nptFile.exists()) {
                nptData = nptManager.getNptData(FileUtils.getCreatorDir() + File.separator + nptName);
            } else {
                nptData = new NptData();
                nptData.setDataSourcePath(npxFile.getAbsolutePath());
                nptData.setName(npxFile.getName());
            }
            app.setNptData(nptData);

            destinationFolder = 0;
            loadNptData();

        } else {

            boolean isNotExists = true;
            DeviceManager deviceManager = new DeviceManager(this);
            List<String> mountedSdList = deviceManager.getSdDevicesList();

            for (String path : mountedSdList) {

                // Paths containing "internal_sd" are skipped, because internal storage was already
                // searched through the creator directory.
                if (path.contains("internal_sd")) {
                    continue;
                }

                final String externalSdCard = path + "/Android/data/com.brisato.creator/" + "BrisatoVRCreator" + File.separator + nptName;
                File targetFile = new File(externalSdCard);
                File targetNpxFile = new File(externalSdCard + ".npx");

                String externalDir = path + "/Android/data/com.brisato.creator/" + "BrisatoVRCreator" + File.separator;
                if (!isInsideFolder(externalDir, targetFile) || !isInsideFolder(externalDir, targetNpxFile)) {
                    continue;
                }

                String sourceDataPath = null;

                if (targetFile.exists() || targetNpxFile.exists()) {

                    isNotExists = false;

                    nptData = new NptData();
                    sourceDataPath = targetFile.exists() ? targetFile.getAbsolutePath() : targetNpxFile.getAbsolutePath();

                    nptData.setDataSourcePath(sourceDataPath);
                    nptData.setName(nptName);
                    app.setNptData(nptData);

                    // A card holding the file becomes the external source, and its root is stored
                    // where downloadFileIfNeeded and loadNptData read it.
                    destinationFolder = 1;
                    CreatorHelper.externalSdCardPath = path;

                    loadNptData();
                }
            }

            if (isNotExists) {
                showTip(getString(R.string.file_not_exists));
            }
        }
    }

    /**
     * Compares canonical paths, so a name containing ".." or a link that resolves outside the
     * folder is rejected. The trailing separator stops a sibling such as "BrisatoVRCreatorX" from
     * matching the "BrisatoVRCreator" prefix. If canonicalisation throws, the file counts as
     * outside.
     */
    private static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            // For example, "dir/../other" resolves to a sibling path, does not start with "dir/",
            // and returns false.
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decides whether the package can be played right away or must be unpacked first. An already
     * unpacked package goes straight to unzipSuccess; otherwise an unzip starts and the listener
     * callbacks finish the job.
     */
    private void loadNptData() {

        // get target folder
        CreatorHelper.destinationFolder = destinationFolder;

        boolean isExists = false;

        if (nptData != null) {

            String path = nptData.getDataSourcePath();

            if (path != null) {

                // Only .npt sources need an unpacked cache directory; any other source path, such
                // as an .npx file, counts as ready.
                if (path.endsWith(".npt")) {

                    isExists = FileUtils.isCacheDirExists(nptData);
                } else {

                    isExists = true;
                }
            }
        }

        if (!isExists && !TextUtils.isEmpty(CreatorHelper.externalSdCardPath)) {

            isExists = FileUtils.isExternalCacheDirExists(nptData);

            // When the cache exists on the SD card, the destination is switched to 1 so that
            // playback reads from the card.
            if (isExists) {
                CreatorHelper.destinationFolder = 1;
            }
        }

        if (!isExists) {

            if (FileUtils.canUnzip(nptData.getDataSourcePath())) {

                // The listener is set before unzipping starts so progress and completion callbacks
                // come back to this scene.
                nptManager.setNptDataUnzipListener(this);

                unzipDialog.show();

                nptManager.unzipNptData(nptData);

            } else {

                if (!TextUtils.isEmpty(CreatorHelper.externalSdCardPath)) {

                    // When internal storage cannot take the unpacked data, the SD card is tried
                    // next, and NptManager is told to unpack there.
                    if (FileUtils.canUnzip(true, nptData.getDataSourcePath())) {

                        CreatorHelper.destinationFolder = 1;
                        nptManager.setExternalSdCardExists(true);
                        nptManager.setNptDataUnzipListener(this);

                        unzipDialog.show();

                        nptManager.unzipNptData(nptData);

                    } else {

                        // When neither location can take the data, space is freed and the unzip is
                        // tried again.
                        releaseAndUnzip(nptData);
                    }

                } else {

                    releaseAndUnzip(nptData);
                }
            }

        } else {

            unzipSuccess();
        }
    }

    private void releaseAndUnzip(NptData nptData) {

        if (nptData == null) {
            return;
        }

        String nptDataPath = nptData.getDataSourcePath();

        // unzip target
        if (FileUtils.releaseSpace(nptDataPath)) {

            nptManager.setNptDataUnzipListener(this);
            unzipDialog.show();
            nptManager.unzipNptData(nptData);

        } else {
            XToast toast = XToast.makeToast(this, getString(R.string.tip_no_space), 1000);
            toast.setRenderOrder(20);
            toast.show();
        }
    }
}
