/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** What EngineOptions.Builder collected; only the schemes and the user agent have an effect under WebView. */
public final class EngineOptionsImpl implements EngineOptions {

    private final Map<Scheme, List<InterceptUrlRequestCallback>> interceptors;
    private final String userAgent;

    private EngineOptionsImpl(BuilderImpl builder) {
        this.interceptors = new EnumMap<>(Scheme.class);
        for (Map.Entry<Scheme, List<InterceptUrlRequestCallback>> e : builder.interceptors.entrySet()) {
            interceptors.put(e.getKey(), Collections.unmodifiableList(new ArrayList<>(e.getValue())));
        }
        this.userAgent = builder.userAgent;
    }

    /** Interceptors added for the URL protocol ("http", "https"), in the order added. */
    List<InterceptUrlRequestCallback> interceptors(String protocol) {
        for (Map.Entry<Scheme, List<InterceptUrlRequestCallback>> e : interceptors.entrySet()) {
            if (e.getKey().name().equalsIgnoreCase(protocol)) {
                return e.getValue();
            }
        }
        return Collections.emptyList();
    }

    String userAgent() {
        return userAgent;
    }

    public static final class BuilderImpl implements EngineOptions.Builder {

        private final Map<Scheme, List<InterceptUrlRequestCallback>> interceptors = new EnumMap<>(Scheme.class);
        private String userAgent;

        public BuilderImpl(RenderingMode renderingMode) {
        }

        @Override
        public Builder userDataDir(Path dir) {
            return this;
        }

        @Override
        public Builder chromiumDir(Path dir) {
            return this;
        }

        @Override
        public Builder disableWebSecurity() {
            return this;
        }

        @Override
        public Builder addScheme(Scheme scheme, InterceptUrlRequestCallback callback) {
            interceptors.computeIfAbsent(scheme, s -> new ArrayList<>()).add(callback);
            return this;
        }

        @Override
        public Builder userAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @Override
        public EngineOptions build() {
            return new EngineOptionsImpl(this);
        }
    }
}
