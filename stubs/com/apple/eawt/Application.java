/*
 * Stand-in for macOS's com.apple.eawt.Application, written for this project: only the members the
 * PEIG code uses, done with java.awt.Taskbar where the platform supports it.
 */
package com.apple.eawt;

import java.awt.Image;
import java.awt.Taskbar;

/** The running application as the macOS dock sees it. */
public class Application {

    private static final Application APPLICATION = new Application();

    private Application() {
    }

    public static Application getApplication() {
        return APPLICATION;
    }

    /** Sets the dock (task bar) icon; does nothing where the platform has none. */
    public void setDockIconImage(Image image) {
        if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE)) {
            Taskbar.getTaskbar().setIconImage(image);
        }
    }
}
