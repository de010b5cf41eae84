/*
 * Stand-in for the JxBrowser API, written for this project: it holds only the types and members
 * the PEIG code uses and hands rendering to JavaFX WebView (see com.teamdev.jxbrowser.internal).
 */
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.download.Download;
import com.teamdev.jxbrowser.download.DownloadTarget;
import com.teamdev.jxbrowser.download.event.DownloadFinished;
import com.teamdev.jxbrowser.download.event.DownloadUpdated;
import com.teamdev.jxbrowser.event.Observer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;

/**
 * The download of a main frame's response WebView does not show (an attachment, or a type it does
 * not render; see UrlInterception). The browser's StartDownloadCallback is asked; when its action
 * names a file the response is saved there on a thread of its own, telling DownloadUpdated (percent
 * done, when the length is known) and DownloadFinished. The saving starts after the JavaFX thread's
 * current work, so observers a callback adds on that thread right after its action see every event.
 * An action that cancels closes the response.
 */
final class DownloadImpl implements Download {

    private static final System.Logger LOG = System.getLogger("jxbrowser");
    private static final Pattern FILE_NAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)", Pattern.CASE_INSENSITIVE);

    private final HttpURLConnection response;
    private final String url;
    private final Map<Class<?>, List<Observer<?>>> observers = new ConcurrentHashMap<>();
    private volatile boolean cancelled;

    private DownloadImpl(HttpURLConnection response) {
        this.response = response;
        this.url = response.getURL().toExternalForm();
    }

    /** Whether the (sent) request's answer is one for a download rather than for the page. */
    static boolean wanted(HttpURLConnection response) throws IOException {
        String disposition = response.getHeaderField("Content-Disposition");
        if (disposition != null && disposition.trim().toLowerCase(Locale.ROOT).startsWith("attachment")) {
            return true;
        }
        String type = response.getContentType();
        if (response.getResponseCode() / 100 != 2 || type == null) {
            return false;
        }
        type = type.toLowerCase(Locale.ROOT);
        return !(type.startsWith("text/") || type.startsWith("image/") || type.contains("xml") || type.contains("json"));
    }

    static void start(StartDownloadCallback callback, HttpURLConnection response) {
        DownloadImpl download = new DownloadImpl(response);
        callback.on(() -> download, new StartDownloadCallback.Action() {
            @Override
            public void download(java.nio.file.Path target) {
                Platform.runLater(() -> {
                    Thread saving = new Thread(() -> download.save(target), "jxbrowser-download");
                    saving.setDaemon(true);
                    saving.start();
                });
            }

            @Override
            public void cancel() {
                download.response.disconnect();
            }
        });
    }

    private void save(java.nio.file.Path target) {
        long length = response.getContentLengthLong();
        long done = 0;
        try (InputStream in = response.getInputStream(); OutputStream out = Files.newOutputStream(target)) {
            byte[] buffer = new byte[65536];
            int read;
            while (!cancelled && (read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
                done += read;
                double percent = 100.0 * done / length;
                fire(DownloadUpdated.class, () -> length > 0 ? Optional.of(() -> percent) : Optional.empty());
            }
        } catch (IOException e) {
            LOG.log(System.Logger.Level.WARNING, "download of " + url + " failed", e);
            cancelled = true;
        } finally {
            response.disconnect();
        }
        if (!cancelled) {
            fire(DownloadFinished.class, new DownloadFinished() {
            });
        }
    }

    @Override
    public DownloadTarget target() {
        return new DownloadTarget() {
            @Override
            public String url() {
                return url;
            }

            @Override
            public String suggestedFileName() {
                String disposition = response.getHeaderField("Content-Disposition");
                Matcher name = FILE_NAME.matcher(disposition == null ? "" : disposition);
                if (name.find()) {
                    return name.group(1).trim();
                }
                String path = response.getURL().getPath();
                return path.substring(path.lastIndexOf('/') + 1);
            }
        };
    }

    @Override
    public <E> void on(Class<E> eventClass, Observer<E> observer) {
        observers.computeIfAbsent(eventClass, c -> new CopyOnWriteArrayList<>()).add(observer);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @SuppressWarnings("unchecked")
    private <E> void fire(Class<E> eventClass, E event) {
        for (Observer<?> observer : observers.getOrDefault(eventClass, List.of())) {
            try {
                ((Observer<E>) observer).on(event);
            } catch (RuntimeException e) {
                LOG.log(System.Logger.Level.WARNING, "observer of " + eventClass.getSimpleName() + " failed", e);
            }
        }
    }
}
