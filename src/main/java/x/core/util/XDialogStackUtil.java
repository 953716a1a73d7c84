/*
 * Keeps a stack of named dialogs in one static map, where lastDialogName marks the entry treated
 * as the current, top dialog. pushDialog pauses the current dialog, stores the new one under its
 * name, makes it current and adds it to the XUI actor tree. pullDialog takes the current dialog
 * out of both the tree and the map. pullDialog does not move lastDialogName, so getTargetDialog is
 * used afterwards to promote a remaining entry. Pushing and promoting both reset the shared
 * isTransMatrix flag to false.
 */
package x.core.util;

import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.Iterator;

import x.core.ui.XActor;
import x.core.ui.XDialog;
import x.core.ui.XUI;

/**
 * 工具栈 - 栈，用于管理栈里面的内容
 */
public class XDialogStackUtil {

    /**
     * Keyed by dialog name, so each name holds at most one dialog.
     */
    public static ArrayMap<String, XDialog> map = new ArrayMap<String, XDialog>(3);
    public static String[] systemDialogs = new String[]{"nineaxis", "volume", "shutdown",
            "lowbattery", "voice"};
    public static String lastDialogName = new String();
    public static boolean isTransMatrix = false;

    /**
     * Empties the stack one dialog per pass. After a pull, lastDialogName still names the removed
     * entry, so getCurrentDialog returns null and getTargetDialog must promote a remaining key
     * first. Without that step pullDialog would find no current dialog and the loop would never
     * end.
     */
    public static void cleanDilog() {
        if (map != null && map.size() != 0) {
            while (map.size() > 0){
                if (getCurrentDialog() == null) {
                    getTargetDialog();
                }
                pullDialog();
            }
        }
    }

    public static boolean currentDialogIsSystemDialog() {
        XActor currentDialog = getCurrentDialog();
        if (currentDialog == null) {
            return false;
        }
        String name = currentDialog.getName();
        for (String systemDialog : systemDialogs) {
            if (systemDialog.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan over the keys that returns null when nothing matches; name must be non-null
     * because it is dereferenced.
     */
    public static XDialog findDialog(String name) {
        XDialog xDialog = null;
        for (String key : map.keySet()) {
            if (name.equals(key)) {
                return map.get(key);
            }
        }
        return xDialog;
    }

    public static boolean findDialogIsInStack(XDialog dialog) {
        if (dialog == null) {
            return false;
        }
        String name = dialog.getName();
        if (name == null) {
            return false;
        }
        return map.containsKey(name);
    }

    /**
     * Returns null for an empty map and also when lastDialogName is no longer a key, as right
     * after pullDialog.
     */
    public static XDialog getCurrentDialog() {
        if (!map.isEmpty()) {
            return map.get(lastDialogName);
        }
        return null;
    }

    public static String getLastDialogName() {
        return lastDialogName;
    }

    /**
     * Walks to the last key in the map's iteration order, makes it current and returns its dialog;
     * on an empty map it returns null and leaves lastDialogName unchanged.
     */
    public static XDialog getTargetDialog() {
        XDialog xDialog = null;
        if (!map.isEmpty()) {
            for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
                final String key = iterator.next();
                if (!iterator.hasNext()) {
                    lastDialogName = key;
                    isTransMatrix = false;
                    xDialog = map.get(key);
                    break;
                }
            }
        }
        return xDialog;
    }

    public static boolean isDialogShow() {
        XActor currentDialog = getCurrentDialog();
        if (currentDialog != null && currentDialog.isCreated() && currentDialog.isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * TextUtils.equals accepts a null name, which matches no entry and yields false.
     */
    public static boolean isSystemDialogName(String name) {
        boolean isSystemName = false;
        for (String systemDialog : systemDialogs) {
            isSystemName = TextUtils.equals(systemDialog, name);
            if (isSystemName) {
                break;
            }
        }
        return isSystemName;
    }

    public static boolean isTransMatrix() {
        return isTransMatrix;
    }

    /**
     * Returns false only when a current dialog existed but was not created or not enabled; with no
     * current dialog nothing is removed and true is returned.
     */
    public static boolean pullDialog() {
        XActor currentDialog = getCurrentDialog();
        boolean isRunning = true;
        if (currentDialog != null) {
            XLog.logInfo("pullDialog XDialog name is " + currentDialog.getName());
            if (!currentDialog.isCreated() || !currentDialog.isEnabled()) {
                isRunning = false;
            }
            if (XUI.hasInstance()) {
                XUI.getInstance().removeActor(currentDialog);
            }
            map.remove(lastDialogName);
        }
        return isRunning;
    }

    public static boolean pushDialog(XDialog dialog) {
        if (dialog == null) {
            return false;
        }
        XLog.logInfo("pushDialog XDialog name is " + dialog.getName());
        isTransMatrix = false;
        XDialog currentDialog = getCurrentDialog();
        // Pushing the dialog that is already on top is refused, so it is neither paused nor added
        // again.
        if(currentDialog != null && currentDialog.getName().equals(dialog.getName())){
            return false;
        }
        if(currentDialog != null && currentDialog.isCreated()){
            currentDialog.pauseActor();
        }
        String name = dialog.getName();
        // An older dialog with the same name lower in the stack is removed first, so the name
        // moves to the top instead of being stored twice.
        if (map.containsKey(name)) {
            removeDialog(map.get(name));
        }
        map.put(name, dialog);
        lastDialogName = name;
        if (XUI.hasInstance()) {
            XUI.getInstance().addActor(dialog);
        }
        return true;
    }

    /**
     * Leaves lastDialogName unchanged even when the removed dialog was the current one.
     */
    public static void removeDialog(XDialog dialog) {
        if (dialog != null) {
            XUI.getInstance().removeActor(dialog);
            map.remove(dialog.getName());
        }
    }

    public static void removeVoiceDialog() {
        if (!map.isEmpty()) {
            // When voice is on top it is pulled, and lastDialogName still equals voice, so the
            // second check is skipped. Otherwise a voice dialog lower down is dropped and the
            // current dialog stays as it was.
            if (lastDialogName.equals("voice")) {
                pullDialog();
            }
            if (!lastDialogName.equals("voice")) {
                if (map.containsKey("voice")) {
                    XDialog dialog = map.remove("voice");
                    if (dialog != null) {
                        XUI.getInstance().removeActor(dialog);
                    }
                }
            }
        } else {
            XLog.info("voice: map is null");
        }
    }

    public static void setIsTransMatrix(boolean isTransMatrix) {
        XDialogStackUtil.isTransMatrix = isTransMatrix;
    }

    /**
     * Follows the same steps as removeVoiceDialog, except that removing a dialog that is not on
     * top then calls getTargetDialog, which re-picks the current dialog from the remaining keys.
     */
    public static void removeDialog(String name) {
        if (!map.isEmpty()) {
            if (lastDialogName.equals(name)) {
                pullDialog();
            }
            if (!lastDialogName.equals(name)) {
                if (map.containsKey(name)) {
                    XDialog dialog = map.remove(name);
                    XUI.getInstance().removeActor(dialog);
                    getTargetDialog();
                }
            }
        }
    }
}
