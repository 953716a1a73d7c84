/*
 * Holds the single loaded project and turns it into the data the scenes ask for. Each load, by
 * setNptData for a local entry or setDataStream for a stream, ends in setProject. setProject falls
 * back to an empty default project when reading failed, then rewrites the CreatorHelper flags, the
 * ConditionManager data and the BackgroundAudioManager tracks. A load must therefore finish before
 * queries run, and a failed load still leaves a consistent empty state. Every query reads only the
 * current project. For packed projects, names are turned into byte slices of the .npx through its
 * file table.
 */
package com.brisato.creator.data.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.creator.data.AnimationData;
import com.brisato.creator.data.BackgroundAudioData;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.CategoryData;
import com.brisato.creator.data.ConditionData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.SubCategoryData;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.FileUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.text.StringUtil;
import x.core.ui.XSkeletonActor;
import x.core.ui.XStaticModelActor;

/**
 * Loads a project's data file (HotPotData.Project, see hotpot_data.proto) and answers the scenes'
 * queries about it. A project is an unpacked folder holding one *.npj / *.npv file and its media,
 * or one .npx file holding the data and the packed media; cloud and USB projects come as a stream.
 * Loading sets the CreatorHelper load flags that the scenes read, the conditions
 * (ConditionManager) and the tracks of the scenes (BackgroundAudioManager).
 */
public class HotPotDataManager {
    public static final String TAG = "HotPotDataManager";
    /**
     * File name looked up in a .npx's own table to find its thumbnail slice.
     */
    public static final String THUMB_NAME = "NBview.png";

    /**
     * Created lazily under the class lock in getInstance and never reset.
     */
    private static HotPotDataManager instance;

    /**
     * File name to URL of a cloud project's media.
     */
    public Map<String, String> fileNameMap;

    /**
     * Starts as the empty default project, so queries made before any load return empty lists and
     * default values. Each later load replaces it whole.
     */
    private HotPotData.Project project = HotPotData.Project.getDefaultInstance();

    private HotPotDataManager() {
    }

    /**
     * The context is not used. synchronized ensures the first creation happens only once, even
     * when threads race.
     */
    public static synchronized HotPotDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new HotPotDataManager();
        }
        return instance;
    }

    /**
     * Reads the project of a local entry: a .npx file, or the folder the app unpacked it to.
     */
    public void setNptData(NptData nptData) {
        String path = nptData.getDataSourcePath();
        // Only the .npx suffix selects the packed path; any other path, including null, is treated
        // as an unpacked folder.
        boolean isNpx = path != null && path.endsWith(".npx");
        HotPotData.Project data = null;
        try {
            if (isNpx) {
                // FileLoader is pointed at the .npx before reading, so later slice reads, such as
                // in getAnimationData, read from this file.
                FileLoader.getInstance().setFile(path);
                data = readNpx(path);
            } else {
                // The folder comes from FileUtils.getImagePath for the entry, and the first .npj
                // or .npv file listed there is read.
                File npj = findDataFile(new File(FileUtils.getImagePath(nptData, "")));
                if (npj != null) {
                    try (InputStream in = new FileInputStream(npj)) {
                        data = HotPotData.Project.parseFrom(in);
                    }
                }
            }
        } catch (IOException e) {
            // A read error is only logged; data stays null and setProject still runs with the
            // empty default project.
            Log.e(TAG, "setNptData: " + path, e);
        }
        // Runs even after a failure, so the CreatorHelper flags and the managers never keep values
        // from the previously loaded project.
        setProject(data, isNpx, nptData);
    }

    /**
     * Reads a project's data file from a stream (a cloud download or a file); its media are
     * found through getFileUrl.
     */
    public void setDataStream(InputStream inputStream) {
        HotPotData.Project data = null;
        try {
            // parseFrom reads the stream to its end; an invalid or truncated stream lands in the
            // catch with data left null.
            data = HotPotData.Project.parseFrom(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "setDataStream: ", e);
        } finally {
            try {
                // The stream is closed here in every case, so callers hand over ownership and must
                // not reuse it.
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        // A stream is never treated as .npx and has no local entry, so the background audio path
        // is not rewritten for it.
        setProject(data, false, null);
    }

    /**
     * The flags are set before the managers are filled, and isNeedGetFileInfo must be set before
     * toBackgroundAudioDataList runs, because that method reads it.
     */
    private void setProject(HotPotData.Project data, boolean isNpx, NptData nptData) {
        // A failed read (null) becomes the empty default project, whose getters return zero,
        // false, empty strings and empty lists.
        project = data != null ? data : HotPotData.Project.getDefaultInstance();
        CreatorHelper.isNpx = isNpx;
        CreatorHelper.version = project.getVersion();
        CreatorHelper.versionName = project.getVersionName();
        CreatorHelper.splitVersion(CreatorHelper.versionName);
        CreatorHelper.isEncrypted = project.getIsEncrypted();
        // True only for a packed project, e.g. an encrypted project read from a folder sets
        // isEncrypted but not isNpxEncrypted.
        CreatorHelper.isNpxEncrypted = isNpx && project.getIsEncrypted();
        // media of an encrypted project can't be read here: the project is refused
        CreatorHelper.isEncryptedFailure = project.getIsEncrypted();
        CreatorHelper.fileInfoList = project.getFileInfoList();
        CreatorHelper.gifImageInfoList = project.getGifImageInfoList();
        // Slice lookups are needed only for a packed project with a non-empty file table; folder
        // projects read their files directly.
        CreatorHelper.isNeedGetFileInfo = isNpx && project.getFileInfoCount() > 0;
        ConditionManager conditionManager = ConditionManager.getInstance();
        // Project-wide conditions go through init first; each scene's own list is then added under
        // that scene's id.
        conditionManager.init(toConditionDataList(project.getConditionsList()));
        for (HotPotData.SkyBoxSceneAttribute scene : project.getScenesList()) {
            conditionManager.initSceneConditionDataList(scene.getMID(), toConditionDataList(scene.getMConditionsList()));
        }
        // A list is passed on every load, empty when the project has no shared track that names
        // any scene.
        BackgroundAudioManager.getInstance().init(toBackgroundAudioDataList(nptData));
    }

    /**
     * The project's background audio that plays in the scenes it lists (BackgroundAudioManager,
     * from version 581), its file found as the scenes find the whole-project track.
     */
    private List<BackgroundAudioData> toBackgroundAudioDataList(NptData nptData) {
        // Yields at most one entry: the project-wide track, and only when it names at least one
        // scene.
        List<BackgroundAudioData> list = new ArrayList<>();
        HotPotData.BackGroundAudio audio = getAllBackgroundAudio();
        if (audio != null && audio.getSceneIdsCount() > 0) {
            // Constants.value_isCMCC chooses the stored URL over the stored file name as the key.
            // getFileUrl then maps that key through fileNameMap or the USB host.
            String fileUrl = getFileUrl(Constants.value_isCMCC ? audio.getMFileUrl() : audio.getMFileName());
            // For a local project with a known entry, the path is rebuilt with
            // FileUtils.getAudioPath from one part of the name split on '/'. Stream loads skip
            // this because nptData is null.
            if (Constants.TAG_ISLOCAL && nptData != null && !TextUtils.isEmpty(fileUrl)) {
                fileUrl = FileUtils.getAudioPath(nptData, StringUtil.splitPart(fileUrl, "/", 1));
            }
            // The slice is first looked up by file name in the .npx table. The track's own stored
            // position is the fallback when that finds nothing or the project is not packed.
            HotPotData.FilePosInfo pos = CreatorHelper.isNeedGetFileInfo ? getFilePosInfo(audio.getMFileName()) : null;
            if (pos == null && audio.hasAudioFilePos()) {
                pos = audio.getAudioFilePos();
            }
            BackgroundAudioData data = new BackgroundAudioData();
            data.setFileName(fileUrl);
            data.setLoopTime(audio.getMLoopTime());
            data.setSceneIdList(new ArrayList<>(audio.getSceneIdsList()));
            data.setHasFilePos(pos != null);
            // The flag and the info come from the same pos, so a true hasFilePos always comes with
            // a non-null positionInfo.
            data.setPositionInfo(pos != null ? new BaseData.FilePositionInfo(pos.getPosition(), pos.getSize()) : null);
            list.add(data);
        }
        return list;
    }

    /**
     * Copies each condition. Every listed hotspot id is put with state false, and each condition
     * object keeps its id and hotspot id.
     */
    private static List<ConditionData> toConditionDataList(List<HotPotData.Condition> conditions) {
        List<ConditionData> list = new ArrayList<>();
        for (HotPotData.Condition condition : conditions) {
            ConditionData data = new ConditionData();
            data.setId(condition.getId());
            data.setType(condition.getType());
            data.setName(condition.getName());
            data.setTargetId(condition.getTargetId());
            data.setAnimationId(condition.getAnimationId());
            data.setNeedClear(condition.getNeedClear());
            for (int hotspotId : condition.getHotspotIdList()) {
                data.getHotspotStateArray().put(hotspotId, false);
            }
            for (HotPotData.ConditionObject object : condition.getConditionObjectList()) {
                ConditionData.ConditionObjectData objectData = new ConditionData.ConditionObjectData();
                objectData.setId(object.getId());
                objectData.setHotspotId(object.getHotspotId());
                data.getConditionObjectDataList().add(objectData);
            }
            list.add(data);
        }
        return list;
    }

    /**
     * Returns the first regular file ending in .npj or .npv in listing order, which listFiles does
     * not sort. Returns null when the folder is missing, unreadable or has no such file.
     */
    private static File findDataFile(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && (name.endsWith(".npj") || name.endsWith(".npv"))) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * A .npx starts with a big-endian 4-byte length, followed by that many bytes of project data;
     * the packed media after them are not read here. A file shorter than the stated length makes
     * readFully throw EOFException, an IOException that callers log.
     */
    private static HotPotData.Project readNpx(String npxPath) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(npxPath))) {
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            return HotPotData.Project.parseFrom(bytes);
        }
    }

    /**
     * Builds a fresh list on every call from the loaded project's scenes, in stored order.
     */
    public List<SceneData> getSceneDataList() {
        List<SceneData> list = new ArrayList<>();
        for (HotPotData.SkyBoxSceneAttribute scene : project.getScenesList()) {
            SceneData sceneData = new SceneData();
            sceneData.setSceneId(scene.getMID());
            sceneData.setName(scene.getMSceneName());
            sceneData.setFileName(scene.getMFileName());
            // Video scenes map to NPU; every other scene type maps to NPT.
            sceneData.setType(scene.getMType() == HotPotData.SceneType.SceneType_Video ? SceneData.TYPE.NPU : SceneData.TYPE.NPT);
            sceneData.setSceneType(scene.getMSceneType());
            // A scene is primary when its id matches the project's primary scene id; if no scene
            // matches, none is flagged.
            sceneData.setPrimaryScene(scene.getMID() == project.getPrimarySceneId());
            sceneData.setStartTime(scene.getCutStartTime());
            sceneData.setEndTime(scene.getCutEndTime());
            // The stored int becomes a flag: any non-zero value means the scene ends with an
            // event.
            sceneData.setEndEvent(scene.getMIsEndEvent() != 0);
            // Position info is set only when the scene has a stored slice; otherwise SceneData
            // keeps its defaults.
            if (scene.hasSceneFilePos()) {
                sceneData.setHasFilePos(true);
                sceneData.setPositionInfo(new BaseData.FilePositionInfo(scene.getSceneFilePos().getPosition(), scene.getSceneFilePos().getSize()));
            }
            list.add(sceneData);
        }
        return list;
    }

    /**
     * Linear search that returns the first scene with the id, or null. The getters below turn that
     * null into an empty list.
     */
    public HotPotData.SkyBoxSceneAttribute getSkyBoxSceneAttribute(int sceneId) {
        for (HotPotData.SkyBoxSceneAttribute scene : project.getScenesList()) {
            if (scene.getMID() == sceneId) {
                return scene;
            }
        }
        return null;
    }

    public List<HotPotData.HotPot> getHotPots(int sceneId) {
        HotPotData.SkyBoxSceneAttribute scene = getSkyBoxSceneAttribute(sceneId);
        // An unknown scene id gives an empty list, so callers can iterate without a null check.
        return scene != null ? scene.getMHotPotsList() : Collections.<HotPotData.HotPot>emptyList();
    }

    public List<HotPotData.HotPot> getComponentParts(int sceneId) {
        HotPotData.SkyBoxSceneAttribute scene = getSkyBoxSceneAttribute(sceneId);
        return scene != null ? scene.getMComponentPartsList() : Collections.<HotPotData.HotPot>emptyList();
    }

    public List<HotPotData.Trigger> getTriggerList(int sceneId) {
        HotPotData.SkyBoxSceneAttribute scene = getSkyBoxSceneAttribute(sceneId);
        return scene != null ? scene.getMTriggersList() : Collections.<HotPotData.Trigger>emptyList();
    }

    public List<HotPotData.Event> getEvents(int sceneId) {
        HotPotData.SkyBoxSceneAttribute scene = getSkyBoxSceneAttribute(sceneId);
        return scene != null ? scene.getMEventsList() : Collections.<HotPotData.Event>emptyList();
    }

    public HotPotData.BackGroundAudio getBackgroundAudio(int sceneId) {
        HotPotData.SkyBoxSceneAttribute scene = getSkyBoxSceneAttribute(sceneId);
        // Returns null rather than the default message when the scene has no track of its own, so
        // null means none.
        return scene != null && scene.hasMBackgroundAudio() ? scene.getMBackgroundAudio() : null;
    }

    public HotPotData.BackGroundAudio getAllBackgroundAudio() {
        return project.hasAllBackgroundAudio() ? project.getAllBackgroundAudio() : null;
    }

    public HotPotData.GlobalHotPot getGlobalHotPot() {
        return project.hasGlobalHotPot() ? project.getGlobalHotPot() : null;
    }

    public HotPotData.Navigation getNavigation() {
        // Unlike the getters around it, this returns the default Navigation, not null, when the
        // project has none.
        return project.getNavigation();
    }

    /**
     * Builds fresh category objects on every call. Each icon gets a .npx slice when the file table
     * lists it; otherwise its hasFilePos is false.
     */
    public List<CategoryData> getCategoryList() {
        List<CategoryData> list = new ArrayList<>();
        for (HotPotData.Category category : project.getCategoriesList()) {
            CategoryData data = new CategoryData();
            data.setId(category.getId());
            data.setName(category.getName());
            data.setIcon(category.getIcon());
            setFilePosition(category.getIcon(), data);
            List<SubCategoryData> subList = new ArrayList<>();
            for (HotPotData.SubCategory sub : category.getSubCategoryList()) {
                SubCategoryData subData = new SubCategoryData();
                subData.id = sub.getId();
                subData.name = sub.getName();
                subData.icon = sub.getIcon();
                subData.linkType = sub.getLinkType();
                subData.sceneId = sub.getSceneId();
                subData.hyperlink = sub.getHyperlink();
                subData.parentId = sub.getParentId();
                subData.shopType = sub.getShopType();
                subData.layout = sub.getLayout();
                subData.positionInfo = getFilePositionInfo(sub.getIcon());
                // Derived from positionInfo, so the flag and the info always agree.
                subData.hasFilePos = subData.positionInfo != null;
                subList.add(subData);
            }
            data.setSubCategory(subList);
            list.add(data);
        }
        return list;
    }

    /**
     * Same slice lookup as for the sub-categories, written through CategoryData's setters.
     */
    private void setFilePosition(String name, CategoryData data) {
        BaseData.FilePositionInfo info = getFilePositionInfo(name);
        data.setHasFilePos(info != null);
        data.setPositionInfo(info);
    }

    public HotPotData.HotspotTriggerEffect getHotspotTriggerEffect() {
        return project.hasHotspotTriggerEffect() ? project.getHotspotTriggerEffect() : null;
    }

    public HotPotData.SceneSwitchEffect getSceneSwitchEffect() {
        return project.hasSceneSwitchEffect() ? project.getSceneSwitchEffect() : null;
    }

    public float getZValue() {
        return project.getZValue();
    }

    public boolean isNeedResetViewAngle() {
        return project.getIsNeedResetViewAngle();
    }

    public boolean needDividedBy1000() {
        return project.getNeedDividedBy1000();
    }

    public String getLocalProjectId() {
        return project.getProjectId();
    }

    public String getProjectVersion() {
        return project.getProjectVersion();
    }

    /**
     * Where a cloud or USB project's file is fetched from: its URL in fileNameMap, else the USB
     * host, else the name itself.
     */
    public String getFileUrl(String name) {
        // An exact fileNameMap key wins first. For example, with "a.png" mapped,
        // getFileUrl("a.png") returns the mapped value. Under USB, "b.png" becomes
        // Constants.LOCALHOST + "b.png". A name starting with http is returned unchanged.
        if (fileNameMap != null && name != null && fileNameMap.containsKey(name)) {
            return fileNameMap.get(name);
        }
        if (Constants.value_isUSB && !TextUtils.isEmpty(name) && !name.startsWith("http")) {
            return Constants.LOCALHOST + name;
        }
        return name;
    }

    /**
     * The slice of the .npx that holds the named file (matched by its path in the project or by
     * its file name), or null.
     */
    public HotPotData.FilePosInfo getFilePosInfo(String name) {
        // Searches the loaded project's file table; an empty table always gives null.
        HotPotData.FileInfo fileInfo = findFileInfo(project.getFileInfoList(), name);
        return fileInfo != null ? fileInfo.getPos() : null;
    }

    public BaseData.FilePositionInfo getFilePositionInfo(String name) {
        HotPotData.FilePosInfo pos = getFilePosInfo(name);
        return pos != null ? new BaseData.FilePositionInfo(pos.getPosition(), pos.getSize()) : null;
    }

    /**
     * The slice of a .npx file that holds its thumbnail, read from that file's own table (the
     * loaded project is left as it is), or null.
     */
    public BaseData.FilePositionInfo getThumbPositionInfo(String npxPath) {
        try {
            // Reads the data block of that .npx only to get its table; the loaded project is not
            // changed.
            HotPotData.FileInfo fileInfo = findFileInfo(readNpx(npxPath).getFileInfoList(), THUMB_NAME);
            if (fileInfo != null) {
                return new BaseData.FilePositionInfo(fileInfo.getPos().getPosition(), fileInfo.getPos().getSize());
            }
        } catch (IOException e) {
            // A read error gives null, just as a missing thumbnail does.
            Log.e(TAG, "getThumbPositionInfo: " + npxPath, e);
        }
        return null;
    }

    /**
     * The first entry that matches either its full path or its last path segment wins, even if a
     * later entry matches the full path exactly. For example, "model/a.png" also matches a stored
     * "x/a.png".
     */
    private static HotPotData.FileInfo findFileInfo(List<HotPotData.FileInfo> list, String name) {
        // A null or empty name gives null before any substring work.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // lastIndexOf gives -1 when there is no '/', so adding 1 keeps the whole name.
        String fileName = name.substring(name.lastIndexOf('/') + 1);
        for (HotPotData.FileInfo fileInfo : list) {
            String path = fileInfo.getFilePath();
            if (path.equals(name) || path.substring(path.lastIndexOf('/') + 1).equals(fileName)) {
                return fileInfo;
            }
        }
        return null;
    }

    /**
     * Reads an animation file (HotPotData.Animation): from the .npx when the project is packed,
     * else from the path. Returns null when it can't be read.
     */
    public AnimationData getAnimationData(String path) {
        // The source depends on CreatorHelper.isNpx from the last load, so this must run after
        // that project's setProject.
        HotPotData.Animation animation;
        try {
            if (CreatorHelper.isNpx) {
                HotPotData.FilePosInfo pos = getFilePosInfo(path);
                // A packed project with no table entry for the path yields null, with no fallback
                // to the file system.
                if (pos == null) {
                    return null;
                }
                // Reads exactly the slice's bytes through FileLoader, which setNptData pointed at
                // this .npx.
                animation = HotPotData.Animation.parseFrom(FileLoader.getInstance().read(pos.getPosition(), pos.getSize()));
            } else if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                // Folder projects read the path directly; a missing or non-file path gives null.
                try (InputStream in = new FileInputStream(path)) {
                    animation = HotPotData.Animation.parseFrom(in);
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            // Corrupt data or a read failure is logged and gives null, the same as a missing file.
            Log.e(TAG, "getAnimationData: " + path, e);
            return null;
        }
        AnimationData data = new AnimationData();
        data.setId(animation.getId());
        data.setName(animation.getName());
        data.setDuration(animation.getDuration());
        data.setLoop(animation.getIsLoop());
        data.setFaceCamera(animation.getIsFaceCamera());
        data.setRecover(animation.getIsRecover());
        data.setTriggerType(animation.getTriggerType());
        data.setRenderMode(animation.getRenderMode());
        // The matrix is set only when one is stored; otherwise AnimationData keeps its own
        // default.
        if (animation.getMatrixCount() > 0) {
            float[] matrix = new float[animation.getMatrixCount()];
            for (int i = 0; i < matrix.length; i++) {
                matrix[i] = animation.getMatrix(i);
            }
            data.setMatrix(matrix);
        }
        // Each key-frame type becomes its own list in stored order, and each list drives the
        // matching flag below.
        List<AnimationData.PositionKeyFrameData> positions = new ArrayList<>();
        for (HotPotData.PositionKeyFrame f : animation.getPositionFrameList()) {
            positions.add(new AnimationData.PositionKeyFrameData(f.getTimePoint(), f.getX(), f.getY(), f.getZ()));
        }
        List<AnimationData.ScaleKeyFrameData> scales = new ArrayList<>();
        for (HotPotData.ScaleKeyFrame f : animation.getScaleFrameList()) {
            scales.add(new AnimationData.ScaleKeyFrameData(f.getTimePoint(), f.getScale()));
        }
        List<AnimationData.VisibilityKeyFrameData> visibilities = new ArrayList<>();
        for (HotPotData.VisibilityKeyFrame f : animation.getVisibilityFrameList()) {
            visibilities.add(new AnimationData.VisibilityKeyFrameData(f.getTimePoint(), f.getVisibility()));
        }
        List<AnimationData.OpacityKeyFrameData> opacities = new ArrayList<>();
        for (HotPotData.OpacityKeyFrame f : animation.getOpacityFrameList()) {
            opacities.add(new AnimationData.OpacityKeyFrameData(f.getTimePoint(), f.getOpacity()));
        }
        List<AnimationData.RotationKeyFrameData> rotations = new ArrayList<>();
        for (HotPotData.RotationKeyFrame f : animation.getRotationFrameList()) {
            rotations.add(new AnimationData.RotationKeyFrameData(f.getTimePoint(), f.getRotationX(), f.getRotationY(), f.getRotationZ()));
        }
        data.setPositionFrameDataList(positions);
        data.setScaleFrameDataList(scales);
        data.setVisibilityFrameDataList(visibilities);
        data.setOpacityFrameDataList(opacities);
        data.setRotationFrameDataList(rotations);
        // Each flag is true exactly when its list has at least one frame, e.g. two position frames
        // and no scale frames turn translate on and scale off.
        data.setHasTranslateAnimation(!positions.isEmpty());
        data.setHasScaleAnimation(!scales.isEmpty());
        data.setHasVisibilityAnimation(!visibilities.isEmpty());
        data.setHasOpacityAnimation(!opacities.isEmpty());
        data.setHasRotationAnimation(!rotations.isEmpty());
        return data;
    }

    /**
     * Points a packed model at its slice of the .npx, and at the slices of the textures beside it.
     */
    public void initModelDataOffsetAndSize(String modelPath, XStaticModelActor actor) {
        HotPotData.FilePosInfo pos = getFilePosInfo(modelPath);
        // Without a table entry, the actor's model slice is left as it was, but the textures are
        // still set, possibly as an empty array.
        if (pos != null) {
            // Offsets and sizes are cast from long to int, so they must stay below 2^31 to keep
            // their value.
            actor.setModelDataOffsetAndSize((int) pos.getPosition(), (int) pos.getSize());
        }
        List<HotPotData.FileInfo> textures = getModelTextures(modelPath);
        XStaticModelActor.TextureInfo[] infos = new XStaticModelActor.TextureInfo[textures.size()];
        for (int i = 0; i < infos.length; i++) {
            HotPotData.FileInfo f = textures.get(i);
            infos[i] = new XStaticModelActor.TextureInfo(f.getFilePath(), (int) f.getPos().getPosition(), (int) f.getPos().getSize());
        }
        actor.setTextureInfos(infos);
    }

    /**
     * Same lookup as the static-model overload, written through the skeleton actor's separate
     * offset and size setters.
     */
    public void initModelDataOffsetAndSize(String modelPath, XSkeletonActor actor) {
        HotPotData.FilePosInfo pos = getFilePosInfo(modelPath);
        if (pos != null) {
            actor.setModelDataOffset((int) pos.getPosition());
            actor.setModelDataSize((int) pos.getSize());
        }
        List<HotPotData.FileInfo> textures = getModelTextures(modelPath);
        XSkeletonActor.TextureInfo[] infos = new XSkeletonActor.TextureInfo[textures.size()];
        for (int i = 0; i < infos.length; i++) {
            HotPotData.FileInfo f = textures.get(i);
            infos[i] = new XSkeletonActor.TextureInfo(f.getFilePath(), (int) f.getPos().getPosition(), (int) f.getPos().getSize());
        }
        actor.setModelTextureInfoArray(infos);
    }

    /**
     * The packed files in the model's folder, other than the model itself.
     */
    private List<HotPotData.FileInfo> getModelTextures(String modelPath) {
        List<HotPotData.FileInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(modelPath)) {
            return list;
        }
        // dir keeps the trailing '/', e.g. "m/car.obj" gives "m/". A path without '/' gives "", so
        // every top-level file except the model matches.
        String dir = modelPath.substring(0, modelPath.lastIndexOf('/') + 1);
        for (HotPotData.FileInfo fileInfo : project.getFileInfoList()) {
            String path = fileInfo.getFilePath();
            // Keeps only files directly in dir: with dir "m/" it keeps "m/car.png" but not
            // "m/tex/car.png", because the indexOf test rejects any further '/'.
            if (!path.equals(modelPath) && path.startsWith(dir) && path.indexOf('/', dir.length()) < 0) {
                list.add(fileInfo);
            }
        }
        return list;
    }
}
