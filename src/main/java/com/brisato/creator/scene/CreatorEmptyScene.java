/*
 * Picks a project source from global mode flags in Constants or, failing those, from the launch
 * intent, and loads that project. The project description is read from a URL or a local file into
 * hotPotDataManager. The first primary scene found in it is then opened in the matching preview
 * scene. Data passes from onCreate, optionally through loadData's remote material lookup, into
 * loadNpj, and then into switchScene, which closes this scene once the next one is started.
 */
package com.brisato.creator.scene;

import android.content.Intent;
import android.text.TextUtils;

import com.brisato.creator.data.MaterialBean;
import com.brisato.creator.data.NptMaterialData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.NetworkUtil;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreatorEmptyScene extends CreatorBaseScene {

    @Override
    public void onCreate() {
        // The modes are tested in a fixed order: class-cloud, CMCC, USB, then the intent. The
        // first flag that is set wins, so intent extras are ignored whenever any mode flag is
        // true.
        super.onCreate();
        if (Constants.value_isCMCC)
            showLabel("");
        Intent intent = getIntent();
        Logger.e(""+intent);
        if (Constants.value_isClassCloud) {
            int id = Constants.value_id;
            String name = Constants.value_name;
            String path = Constants.value_path_npj;
            // An id of -1 means no project is configured; nothing is loaded and this scene stays
            // empty.
            if (id != -1) {
                app.setId(id);
                app.setName(name);
                // The file name map is assigned before loadNpj runs, the same order loadData uses,
                // so the data manager already holds it when the stream is set.
                hotPotDataManager.fileNameMap=Constants.map_filePath;
                loadNpj(path);
            }
        } else if (Constants.value_isCMCC) {
            loadNpj(Constants.value_path_npk);
        } else if (Constants.value_isUSB) {
            // USB mode reuses the name already stored on app. The project is loaded under the
            // untrimmed name first, and only afterwards is the stored name shortened.
            String name = app.getName();
            if (!TextUtils.isEmpty(name)) {
                loadNpj(Constants.LOCALHOST + name);
                if (name.lastIndexOf("") != -1) {
                    app.setName(name.substring(0, name.lastIndexOf("")));
                } else {
                    app.setName(name);
                }

            }
        }else if (intent != null) {
            // A missing id extra yields -1, so only launches that carry an id reach loadData.
            int id = intent.getIntExtra("", -1);
            String name = intent.getStringExtra("name");
            if (id != -1){
                app.setId(id);
                app.setName(name);
                loadData(id);
            }
        }
    }
    private void loadData(int id) {
        // When offline this returns without showing any label, leaving the scene blank.
        if (!NetworkUtil.isConnected(this))
            return;
        retrofitHelper.getNptMaterial(id, new Consumer<NptMaterialData>() {
            @Override
            public void accept(NptMaterialData nptMaterialData) {
                // Any result code other than 1 is dropped without feedback to the user.
                if (nptMaterialData.getResCode() == 1) {
                    NptMaterialData.ResData resData = nptMaterialData.getResData();
                    if (resData == null || resData.getMaterial() == null)
                        return;
                    MaterialBean material = resData.getMaterial();

                    hotPotDataManager.fileNameMap = resData.getFileNameMap();
                    String finalNpjPath = null;
                    List<String> path = material.getNptPathList();
                    if(path!=null && path.size()>0){
                        // Every path that passes the suffix test triggers its own loadNpj call,
                        // and finalNpjPath keeps the last match.
                        for(String s :path){
                            if(s.endsWith("")){
                                finalNpjPath = s;
                                loadNpj(finalNpjPath);
                            }
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // The error label is posted to the render thread, the same way loadNpj reports a
                // failed download.
                runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        showLabel(getString(com.brisato.creator.R.string.load_failed));
                    }
                });
            }
        });
    }

    private void loadNpj(String npjPath){
       // anything that is not a local file path is fetched over the network
       if(npjPath == null || npjPath.startsWith("http") || npjPath.startsWith("https")){
            Logger.e(""+npjPath);
            retrofitHelper.getNptContent(npjPath, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A missing body is only logged; unlike onFailure, no label is shown.
                    if (response.body() != null) {
                        Logger.e(""+response.body().toString());
                        // The stream must be handed to the data manager before getSceneDataList is
                        // read, because the list is taken from that manager.
                        hotPotDataManager.setDataStream(response.body().byteStream());
                        List<SceneData> sceneDataList = hotPotDataManager.getSceneDataList();
                        if (sceneDataList != null&& sceneDataList.size() > 0) {
                            app.setSceneList(sceneDataList);
                            for (SceneData sceneData : sceneDataList) {
                                // Only the first primary scene is used because of the break. If no
                                // scene is primary, the list is still stored on app but no switch
                                // happens.
                                if (sceneData.isPrimaryScene()) {
                                    int sceneID = sceneData.getSceneId();
                                    CreatorHelper.firstSceneId = sceneData.getSceneId();
                                    app.setFirstSceneId(sceneID);
                                    CreatorHelper.firstSceneType = sceneData.getType();

                                    Logger.e(""+sceneData.getType()+",sceneID = "+sceneID);
                                    switchScene(sceneData.getType(),sceneID);
                                    break;
                                }
                            }
                        }
                    } else {
                        Logger.e("LZH_NPTURL777 = response.body() == null");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.e(""+t.getMessage());
                    runOnRenderThread(new Runnable() {
                        @Override
                        public void run() {
                            showLabel(getString(com.brisato.creator.R.string.load_failed));
                        }
                    });
                }
            });
            return ;
        }
        // Any other path is opened as a local file. A missing file only prints a stack trace, and
        // no label is shown.
        try {
            hotPotDataManager.setDataStream(new FileInputStream(npjPath));
            List<SceneData> sceneDataList = hotPotDataManager.getSceneDataList();
            if (sceneDataList != null && sceneDataList.size() > 0) {
                app.setSceneList(sceneDataList);
                for (SceneData sceneData:sceneDataList){
                    if(sceneData.isPrimaryScene()) {
                        int sceneID = sceneData.getSceneId();
                        CreatorHelper.firstSceneId = sceneData.getSceneId();
                        app.setFirstSceneId(sceneID);
                        CreatorHelper.firstSceneType = sceneData.getType();

                        Logger.e(""+sceneData.getType()+",sceneID = "+sceneID);
                        switchScene(sceneData.getType(), sceneID);
                        break;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The NPT type opens the NPT preview, and every other type opens the NPU preview. The id is
     * passed as the "sceneId" extra, and finish removes this scene after the next one starts.
     */
    private void switchScene(final SceneData.TYPE type, int sceneId){
        Logger.e(""+type.toString());
        Intent intent = null;
        if (type == SceneData.TYPE.NPT) {
            Logger.e("" + type.toString());
            intent = new Intent(CreatorEmptyScene.this, CreatorNptPreviewScene.class);
        } else {
            Logger.e("" + type.toString());
            intent = new Intent(CreatorEmptyScene.this, CreatorNpuPreviewScene.class);
        }
        Logger.e("" + type.toString());
        intent.putExtra("sceneId", sceneId);
        startScene(intent);
        finish();
    }
}
