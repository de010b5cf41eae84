/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.internal.EngineOptionsImpl;
import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.nio.file.Path;

/** Options an engine is created with. */
public interface EngineOptions {

    static Builder newBuilder(RenderingMode renderingMode) {
        return new EngineOptionsImpl.BuilderImpl(renderingMode);
    }

    interface Builder {
        /** Kept, not used: WebView keeps no profile on disk here. */
        Builder userDataDir(Path dir);

        /** Kept, not used: there is no Chromium binary. */
        Builder chromiumDir(Path dir);

        /** Kept, not used: WebView has no switch for it. */
        Builder disableWebSecurity();

        /** Requests of the scheme made by the engine's browsers are offered to the callback first. */
        Builder addScheme(Scheme scheme, InterceptUrlRequestCallback callback);

        /** User agent of every browser of the engine. */
        Builder userAgent(String userAgent);

        EngineOptions build();
    }
}
