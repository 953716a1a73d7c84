/*
 * Fetches the render service object from the context's system services by name.
 */
package com.brisato.sysrender.client;

import android.content.Context;

import com.brisato.sysrender.ISysRenderManager;

public class SysRenderServicePortal {
    public static ISysRenderManager getSysRenderService(Context context) {
        return (ISysRenderManager) context.getSystemService("nsr");
    }
}
