/*
 * Queues invalidate commands for one XActor and sends them in a batch through the XUI singleton.
 * pushCommand keeps only the latest command per attribute index, while pushOrderedCommand keeps
 * every command in arrival order. Pushing and the batch's scan both synchronize on mLock.
 * batchProcessCommands sends the keyed commands first and then the ordered ones, and returns the
 * queued commands to the UIManager pool. Only after that does it run the tasks collected from the
 * sent commands, outside the lock.
 */
package x.core.bean;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import x.core.XBaseStereoRenderer;
import x.core.manager.UIInvalidateCommand;
import x.core.manager.UIManager;
import x.core.ui.XActor;
import x.core.ui.XUI;
import x.core.util.XLog;
import x.core.util.XStatUtil;

public class UICommandUnit{
    /**
     * Keyed by attribute index, so a later push for the same index replaces the earlier one;
     * iteration follows SparseArray's ascending key order.
     */
    public        SparseArray<UIInvalidateCommand> mUICommandOveride;
    public        List<UIInvalidateCommand>        mUIComandOrdered;
    public        XActor                           mActor;
    /**
     * Set when a command with attribute index 8 is pushed; it lets a disabled actor still receive
     * every queued command in the next batch.
     */
    public        boolean                          isContainsEnable;
    public final  Object                           mLock             = new Object();
    /**
     * Tasks of sent commands, run only after the lists are released, so they execute outside
     * mLock.
     */
    public List<Runnable> mPendingRunnable;

    public UICommandUnit(XActor actor){
        mActor           = actor;
        mUICommandOveride= new SparseArray<>();
        mUIComandOrdered = new ArrayList<>();
        mPendingRunnable = new ArrayList<>();
        isContainsEnable = false;
    }

    public Long getJNIPointerLong(){
        return mActor.getJniPointerLong();
    }



    /**
     * With releaseToPool false only the flag is reset and the commands stay queued; with true each
     * command goes back to the UIManager pool before both lists are emptied.
     */
    private void clearCommands(boolean releaseToPool) {
        isContainsEnable = false;
        if( releaseToPool ){
            synchronized(mLock) {
                UIManager mUIManager = UIManager.getInstance();

                int size = mUICommandOveride.size();
                for (int i = 0; i < size; i++) {
                    mUIManager.releaseInvalidateCommand(mUICommandOveride.valueAt(i));
                }

                size = mUIComandOrdered.size();
                for (int i = 0; i < size; i++) {
                    mUIManager.releaseInvalidateCommand(mUIComandOrdered.get(i));
                }

                mUIComandOrdered.clear();
                mUICommandOveride.clear();
            }
        }
    }


    public void clear( ) {
        mActor = null;
        mUICommandOveride.clear();
        mUIComandOrdered.clear();
        mPendingRunnable.clear();
        isContainsEnable = false;
    }

    /**
     * All state is reset before binding the new actor, so no command of the previous actor is
     * carried over.
     */
    public void reuse(XActor actor){
        clear();
        this.mActor = actor;
    }


    /**
     * 批量处理所有的命令
     */
    public void batchProcessCommands() {
        long beforeT = System.currentTimeMillis();
        mPendingRunnable.clear();

        if( mActor == null ){
            return;
        }

        // A JNI pointer of 1, or any value at or below 0, ends the call without touching the
        // queue, so those commands stay for a later batch.
        if( mActor.getJniPointer() == 1 ){
            return;
        }

        if( mActor.getJniPointer() <= 0 ){
            return;
        }

        // 判断是否创建.
        synchronized (mLock) {
            // When the actor is not created, the queued commands are logged and returned to the
            // pool, so they are dropped, not retried.
            if (!mActor.isCreated()) {
                XLog.logErrorInfo("cancel batch process commands due to not created, Actor: "+ mActor.toString());
                printCommands();
                clearCommands(true);
                return;
            }

            int count = mUIComandOrdered.size() + mUICommandOveride.size();
            if (count <= 0) {
                clearCommands(true);
                return;
            }

            // 对于一些超过 >= 5的命令. 进行统计
            if (count >= 5) {
                if (XStatUtil.isEnablePerformanceStatis()) {
                    XStatUtil.logPerformanceMsg("Actor: " + mActor.getName()
                            + " Command list is too long: " + count + " order: " + mUIComandOrdered.size() + " override: " + mUICommandOveride);
                }
            }

            // 未启用且没有enable命令时视为锁定.
            boolean isLocked = !mActor.isEnabled() && !isContainsEnable;

            // Example: a disabled actor with no index-8 command is locked, so of its keyed
            // commands only forced ones and those at indices 10 and 29 are sent.
            int size = mUICommandOveride.size();
            for (int i = 0; i < size; i++) {
                UIInvalidateCommand cmd = mUICommandOveride.valueAt(i);
                // isLocked的时候只执行强制命令以及索引为10、29的命令
                if( isLocked && !cmd.isForce() && cmd.getAttrIndex() != 10 && cmd.getAttrIndex() != 29 ){
                    continue;
                }
                // The command's own actor must be created and XUI must exist. The form of
                // invalidate that takes a parameter is used only when the native version constant
                // is at least 217 and a parameter is present.
                if( cmd != null && cmd.getActor().isCreated() && XUI.hasInstance() ){
                    if( XBaseStereoRenderer.STUDIO_NATIVE_VERSION >= 217 && cmd.getParam()!=null ){
                        XUI.getInstance().invalidate(cmd.getActor(), cmd.getAttrIndex(), cmd.getParam());
                    }else{
                        XUI.getInstance().invalidate(cmd.getActor(), cmd.getAttrIndex());
                    }
                    // Tasks are collected here, not run, so they execute only after both lists are
                    // released.
                    if( cmd.getTask() != null ){
                        mPendingRunnable.add(cmd.getTask());
                    }
                }
            }

            // Ordered commands follow the keyed ones, so within one batch an ordered command for
            // the same attribute is sent last.
            size = mUIComandOrdered.size();
            for (int i = 0; i < size; i++) {
                UIInvalidateCommand cmd = mUIComandOrdered.get(i);
                // isLocked的时候只执行强制命令
                if( isLocked && !cmd.isForce() ){
                    continue;
                }
                if( cmd != null && cmd.getActor().isCreated() && XUI.hasInstance() ){
                    if( XBaseStereoRenderer.STUDIO_NATIVE_VERSION >= 217 && cmd.getParam()!=null ){
                        XUI.getInstance().invalidate(cmd.getActor(), cmd.getAttrIndex(), cmd.getParam());
                    }else{
                        XUI.getInstance().invalidate(cmd.getActor(), cmd.getAttrIndex());
                    }
                    if( cmd.getTask() != null ){
                        mPendingRunnable.add(cmd.getTask());
                    }
                }
            }
        }

        long cur = System.currentTimeMillis();
        long exeT = cur - beforeT;

        // 对于一些超过20ms的命令，进行统计输出。
        if( exeT > 20 && XStatUtil.isEnablePerformanceStatis() ){
            XLog.logInfo("batch commands : " +exeT +" ms " + mActor.getName() );
            printCommands();
        }

        // 执行所有的命令, 之后就该回收了.
        clearCommands(true);

        // 执行待执行的命令
        if( mPendingRunnable.size() > 0 ){
            if( XStatUtil.isEnablePerformanceStatis() ) {
                XStatUtil.getInstance().beginPerformanceStatis();
            }

            int len = mPendingRunnable.size();
            for( int i=0;i < len; i++){
                // Tasks run in the order their commands were sent.
                mPendingRunnable.get(i).run();
            }

            if( XStatUtil.isEnablePerformanceStatis() ) {
                XStatUtil.getInstance().endPerformanceStatis("Running pending batch command cost too much: ", 10L);
            }
        }
        mPendingRunnable.clear();
    }

    public boolean hasContainsEnableCmd(){
        return isContainsEnable;
    }

    /**
     * For example, two pushes at index 3 leave only the second, which the batch sends once.
     */
    public void pushCommand(UIInvalidateCommand command){
        synchronized (mLock) {
            mUICommandOveride.put(command.getAttrIndex(), command);
            if( command.getAttrIndex() == 8 ){
                isContainsEnable = true;
            }
        }
    }

    /**
     * Duplicates are kept: two pushes at index 3 are both sent, in push order.
     */
    public void pushOrderedCommand(UIInvalidateCommand command){
        synchronized (mLock) {
            mUIComandOrdered.add(command);
            if( command.getAttrIndex() == 8 ){
                isContainsEnable = true;
            }
        }
    }

    private void printCommands(){

        if( mUICommandOveride != null ) {
            int size = mUICommandOveride.size();
            for (int i = 0; i < size; i++) {
                UIInvalidateCommand cmd = mUICommandOveride.valueAt(i);
                if( cmd==null || cmd.getActor() == null ){
                    continue;
                }
                XLog.logInfo("exe command: XActor name = "+ cmd.getActor().getName() + " , AttrIndex = "+ cmd.getAttrIndex() );
            }
        }

        if( mUIComandOrdered != null ) {
            int size = mUIComandOrdered.size();
            for (int i = 0; i < size; i++) {
                UIInvalidateCommand cmd = mUIComandOrdered.get(i);
                if( cmd==null || cmd.getActor() == null ){
                    continue;
                }
                XLog.logInfo("exe command ordered: XActor name = "+ cmd.getActor().getName() + " , AttrIndex = "+ cmd.getAttrIndex() );
            }
        }

    }
}
