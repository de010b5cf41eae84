package com.dralenia.env;

import com.dralenia.common.log.Log;
import com.dralenia.common.util.StringUtils;
import com.dralenia.peig.persistence.DownloadHistory;
import com.dralenia.peig.persistence.Provider;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.util.encoding.URLDecoder;
import com.dralenia.util.encoding.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

abstract public class WebGuiPrototype extends WebGuiBase {

    private long preauthTimer         = -1;

    private String preauthReturnUrl = null;

    private ServerMethod preauthMethod;

    protected PeigCommand screenType = PeigCommand.MAIN;

    protected PeigCommand lastScreen = PeigCommand.MAIN;

    String search = "";

    int searchPosition = 0;

    /**
     * Redirects peig directive to choosen screen
     */
    @Override
    public WebGuiAction processControlUrl(String url) {
        WebGuiAction action = new WebGuiAction();
        UrlEntity urlEntity = UrlEntity.parseNew(url);
        HashMap<String, String> params = new HashMap<String, String>();
        if (
                (url != null) &&
                     ((url.indexOf("http://peigdirective") > -1) ||
                     (url.indexOf("https://peigdirective") > -1))
                ) {
            if (url.indexOf("?") > -1) {
                params = urlEntity.getParams();
            }
        }
        if (params.get("command") != null) {
            this.searchPosition = 0;
            String cmdStr = params.get("command");
            PeigCommand command = PeigCommand.create(cmdStr);
            if ((command != PeigCommand.SCAN)) {
                if (this.screenType == PeigCommand.SCAN) {
                    this.stopScan();
                }
            }
            if (command == PeigCommand.SCAN) {
                this.startScan();
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.STOP_SCAN) {
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.BROWSER_BOOKMARK) {
                this.browserBookmark();
                action.setActionType(WebGuiActionType.NTD);
            } else if (command == PeigCommand.UBC_INIT_CAPTURE) {
                this.setDisplayMode(DisplayMode.BROWSER);
                ServerCommand cmd = getUserCommand();
                if (cmd != null) {
                    for (ServerMethod method : cmd.getMethods().getList()) {
                        method.setCachedScript(null);
                        method.setCachedScriptTime(0);
                        method.setType(CommandType.SCRIPT);
                    }
                }
                action.setActionType(WebGuiActionType.REFRESH);
                this.editControls();
            } else if (command == PeigCommand.ADD_BROWSER_TAB) {
                this.addTab();
                setScreen(PeigCommand.MAIN);
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.CLOSE_BROWSER) {
                if (this.screenType == PeigCommand.BROWSER) {
                    this.stopBrowserActions();
                    setScreen(PeigCommand.MAIN);
                }
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.ACTIVATE_BROWSER_TAB) {
                if (this.screenType == PeigCommand.AUTH) {
                    action.setActionType(WebGuiActionType.NTD);
                    return action;
                } else if (this.screenType == PeigCommand.BROWSER) {
                    this.stopBrowserActions();
                }
                try {
                    String value = params.get(PeigCommand.VALUE.name());
                    this.selectTab(value);
                } catch (Exception ex) {

                }
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.CLOSE_BROWSER_TAB) {
                if (this.screenType == PeigCommand.BROWSER) {
                    this.stopBrowserActions();
                }
                try {
                    String value = params.get(PeigCommand.VALUE.name());
                    this.closeTab(value);
                } catch (Exception ex) {

                }
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.REMOVE_STAR) {
                try {
                    String value = params.get(PeigCommand.VALUE.name());
                    this.persistence.removeBookmark(value);
                    action.setActionType(WebGuiActionType.REFRESH);
                } catch (Exception ex) {

                }
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.SHOW_BROWSER) {
                setScreen(PeigCommand.BROWSER);
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.BROWSER_BACK) {
                if (this.screenType == PeigCommand.BROWSER) {
                }
                this.browserBack();
            } else if (command == PeigCommand.BROWSER_FORWARD) {
                this.browserForward();
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.BROWSER_RELOAD) {
                if (this.screenType == PeigCommand.BROWSER) {
                    this.browserReload();
                } else if (this.screenType == PeigCommand.MAIN) {
                    for (ServerCommand x : this.getServerCommands().getServerCommands()) {
                        if (x.getType() == ControlType.REFRESH) {
                            this.loadPage(x.getUrl());
                            break;
                        }
                    }
                }
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.REMOVE_DOWNLOAD) {
                try {
                    String value = params.get(PeigCommand.VALUE.name());
                    DownloadHistory d = this.persistence.removeDownload(value);
                    d.setCancel(true);
                } catch (Exception ex) {

                }
            } else if (command == PeigCommand.CANCEL_DOWNLOAD) {
                try {
                    String value = params.get(PeigCommand.VALUE.name());
                    DownloadHistory d = this.persistence.findDownload(value);
                    if (d != null) {
                        d.setCancel(true);
                    }
                } catch (Exception ex) {
                    
                }
            } else if (command == PeigCommand.CHANGE_PF) {
                invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        WebGuiPrototype.this.clearContentCache();
                        WebGuiPrototype.this.getLoginProcessor().changeLf();
                    }

                });
                action.setActionType(WebGuiActionType.NTD);
                return action;
            } else if (command == PeigCommand.ADD_CF) {
                if (getLoginProcessor().allowAddComfortFactor()) {
                    invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            WebGuiPrototype.this.getLoginProcessor().addComfortFactor();
                        }

                    });
                }
                action.setActionType(WebGuiActionType.NTD);
                return action;
            } else if (command == PeigCommand.REMOVE_CF) {
                if (getLoginProcessor().allowRemoveComfortFactor()) {
                    invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            WebGuiPrototype.this.getLoginProcessor().removeComfortFactor();
                        }

                    });
                }
                action.setActionType(WebGuiActionType.NTD);
                return action;
            } else if (command == PeigCommand.RECOVER_PEIG) {
                invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        WebGuiPrototype.this.clearContentCache();
                        WebGuiPrototype.this.getLoginProcessor().recoveryPeig();
                    }

                });
                action.setActionType(WebGuiActionType.NTD);
                return action;
            } else if (command == PeigCommand.RECOVER_PF) {
                invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        WebGuiPrototype.this.clearContentCache();
                        WebGuiPrototype.this.getLoginProcessor().recoverPersonalFactor();
                    }

                });
                action.setActionType(WebGuiActionType.NTD);
                return action;
            } else if (command == PeigCommand.SET_LANGUAGE) {
                String value = params.get(PeigCommand.VALUE.name());
                setLanguage(value);
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.PROOF_DEV) {
                if (this.getPrefs().getSetup() < 2) {
                    this.getPrefs().setSetup(2);
                } else {
                    this.getPrefs().setSetup(0);
                }
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.CONFIRMATION) {
                String value = params.get(PeigCommand.VALUE.name());
                try {
                    int val = Integer.parseInt(value);
                    setSecurityLevel(val);
                } catch (Exception ex) {

                }
                action.setActionType(WebGuiActionType.NTD);
            } else if (command != PeigCommand.CF_BIOMETRIC) {
                action.setActionType(WebGuiActionType.REFRESH);
                setScreen(command);
            }
            return action;
        } else if (params.get("pin") != null) {
            cancelSoundPlay();
            cancelVibration();
            action.setActionType(WebGuiActionType.NTD);
            int result = Integer.parseInt(params.get("pin"));
            setPin(result);
            return action;
        } else if (params.get("selection") != null) {
            cancelSoundPlay();
            cancelVibration();
            action.setActionType(WebGuiActionType.NTD);
            int result = Integer.parseInt(params.get("selection"));
            processSelection(result);
            return action;
        } else if (params.get("button") != null) {
            cancelSoundPlay();
            cancelVibration();
            action.setActionType(WebGuiActionType.NTD);
            int result = Integer.parseInt(params.get("button"));
            setAnswer(result);
            processButton(result);
            return action;
        } else if (params.get("textresult") != null) {
            cancelSoundPlay();
            cancelVibration();
            action.setActionType(WebGuiActionType.NTD);
            String textResult = params.get("textresult");
            setAnswerStr(URLDecoder.decode(textResult));
            processButton(1);
            refreshResources();
            return action;
        } else if (params.get("openurl") != null) {
            this.search = "";
            String seturl = params.get("openurl").toLowerCase();
            if (seturl.equals("")) {
                setScreen(PeigCommand.MAIN);
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (seturl.indexOf(".") > -1) {
                if (!seturl.startsWith("http")) {
                    seturl = "https://" + seturl;
                }
                action.setUrl(seturl);
                action.setActionType(WebGuiActionType.OPEN);
                this.lastScreen = PeigCommand.BROWSER;

                displayLoading();
            } else {
                String tmpUrl = "https://www.google.com/search?q=" + URLEncoder.encode(seturl);
                action.setUrl(tmpUrl);
                action.setActionType(WebGuiActionType.OPEN);

                displayLoading();
            }
            return action;
        } else if (params.get("search") != null) {
            this.search = params.get("search");
            if ("".equals(this.search)) {
                if (this.lastScreen == PeigCommand.BROWSER) {
                    this.search = "";
                    setScreen(PeigCommand.BROWSER);
                    action.setActionType(WebGuiActionType.REFRESH);
                } else {
                    this.search = "";
                    setScreen(PeigCommand.MAIN);
                    action.setActionType(WebGuiActionType.REFRESH);
                }
            } else if (this.search.indexOf(".") > -1) {
                action.setActionType(WebGuiActionType.OPEN);
                if (!this.search.startsWith("http")) {
                    this.search = "https://" + this.search;
                }
                this.lastScreen = PeigCommand.BROWSER;
                action.setUrl(this.search);
                this.search = "";
            } else {
                String tmp = findUrl(this.search);
                if (tmp != null) {
                    this.lastScreen = PeigCommand.BROWSER;
                    action.setActionType(WebGuiActionType.OPEN);
                    action.setUrl(tmp);
                    this.search = "";
                } else {
                    action.setActionType(WebGuiActionType.OPEN);
                    String tmpUrl = "https://www.google.com/search?q=" + URLEncoder.encode(this.search);
                    action.setUrl(tmpUrl);
                    this.search = "";
                }
            }
            return action;
        } else if (params.get("websearch") != null) {
            String pos = params.get("position");
            if (pos != null) {
                try {
                    this.searchPosition = Integer.parseInt(pos);
                } catch (Exception ex) {
                    this.searchPosition = 0;
                }
            }
            this.lastScreen = PeigCommand.BROWSER;
            this.search = params.get("websearch");
            action.setActionType(WebGuiActionType.PASS);
            setScreen(PeigCommand.MAIN);
        } else if (url.indexOf("dralenia://") > -1) {
            if (url.indexOf("?INNER_URI=") > -1) {
                url = url.substring(url.lastIndexOf("?INNER_URI=") + "?INNER_URI=".length());
            }
            action.setActionType(WebGuiActionType.DRALENIA);
            action.setUrl(url);
            setScreen(PeigCommand.AUTH);
            setDisplayMode(DisplayMode.AUTH);
            return action;
        } else if ((url.indexOf("https://load") > -1) || (url.indexOf("http://load") > -1)) {
            this.search = "";
            String newUrl = StringUtils.replace(url, "https://load/?", "");
            newUrl = StringUtils.replace(newUrl, "http://load/?", "");
            newUrl = StringUtils.replace(newUrl, "load/?", "");
            if (newUrl.indexOf("https") == -1) {
                newUrl = "https://" + newUrl;
            }
            action.setUrl(newUrl);
            action.setActionType(WebGuiActionType.OPEN);
            return action;
        } else if (urlEntity.containsParam("xopen")) {
            action.setActionType(WebGuiActionType.XOPEN);
            action.setXUrl((String) urlEntity.getParams().get("xurl"));
            urlEntity.removeParam("xopen");
            urlEntity.removeParam("xurl");
            action.setUrl(urlEntity.stringValue());
            return action;
        }
        action.setUrl(url);
        action.setActionType(WebGuiActionType.PASS);
        return action;
    }

    @Override
    public boolean processReturnUrl(String returnUrl) {
        if (returnUrl == null) {
            return false;
        }
        if (returnUrl.indexOf("specialCommand=DISABLE_BC") > -1) {
            this.bcDisabled = true;
        } else if (returnUrl.indexOf("specialCommand=ENABLE_BC") > -1) {
            this.bcDisabled = false;
        }

        if ((returnUrl.indexOf("finalAction=NONE") > -1)) {
            if (getScreenType() == PeigCommand.SCAN) {
                return true;
            }
        }
        if ((returnUrl.indexOf("finalAction=MAIN") > -1)) {
            setScreen(PeigCommand.MAIN);
            return true;
        }
        if ((returnUrl.indexOf("finalAction=RESET") > -1)) {
            clearContentCookies();
            setScreen(PeigCommand.MAIN);
            refreshResources();
            return false;
        }
        return false;
    }

    @Override
    public WebGuiAction processContentUrl(String url) {
        Log.d("WebGuiPrototype", "processContentUrl: " + url);
        WebGuiAction action = new WebGuiAction();
        UrlEntity urlEntity = UrlEntity.parse(url);
        HashMap<String, String> params = new HashMap<String, String>();
        if ((url != null) && ((url.indexOf("http://peigdirective") > -1) || (url.indexOf("https://peigdirective") > -1))) {
            if (url.indexOf("?") > -1) {
                params = urlEntity.getParams();
            }
        }
        if (params.get("command") != null) {
            String cmdStr = params.get("command");
            PeigCommand command = PeigCommand.create(cmdStr);
            if (command == PeigCommand.SCAN) {
                this.startScan();
                refreshResources();
                action.setActionType(WebGuiActionType.EMPTY);
                return action;
            } else if (command == PeigCommand.MAIN) {
                this.stopBrowserActions();
                getTabControl().getCurrent().clear();
                setScreen(PeigCommand.MAIN);
                action.setActionType(WebGuiActionType.NTD);
                refreshResources();
                return action;
            }
        } else if (params.get("openurl") != null) {
            this.search = "";
            String seturl = params.get("openurl").toLowerCase();
            if (seturl.equals("")) {
                setScreen(PeigCommand.MAIN);
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (seturl.indexOf(".") > -1) {
                if (!seturl.startsWith("http")) {
                    seturl = "https://" + seturl;
                }
                action.setUrl(seturl);
                action.setActionType(WebGuiActionType.OPEN);
                this.lastScreen = PeigCommand.BROWSER;

                displayLoading();
            } else {
                String tmpUrl = "https://www.google.com/search?q=" + URLEncoder.encode(seturl);
                action.setUrl(tmpUrl);
                action.setActionType(WebGuiActionType.OPEN);

                displayLoading();
            }
            return action;
        } else if (params.get("search") != null) {
            this.search = params.get("search");
            if ("".equals(this.search)) {
                this.search = "";
                setScreen(PeigCommand.MAIN);
                action.setActionType(WebGuiActionType.REFRESH);
            } else if ((this.search.indexOf(".") > -1) || (this.search.indexOf("https://") > -1) || (this.search.indexOf("http://") > -1)) {
                action.setActionType(WebGuiActionType.OPEN);
                this.lastScreen = PeigCommand.BROWSER;
                action.setUrl(this.search);
                this.search = "";
            } else {
                action.setActionType(WebGuiActionType.OPEN);
                String tmpUrl = "https://www.google.com/search?q=" + URLEncoder.encode(this.search);
                action.setUrl(tmpUrl);
                this.search = "";
            }
            return action;
        } else if (url.indexOf("dralenia://") > -1) {
            if (url.indexOf("?INNER_URI=") > -1) {
                url = url.substring(url.lastIndexOf("?INNER_URI=") + "?INNER_URI=".length());
            }
            action.setActionType(WebGuiActionType.DRALENIA);
            action.setUrl(url);
            return action;
        } else if (isAfterPreAuth(url)) {
            Log.d("WebGuiPrototype", "After auth match: " + url);
            Log.d("WebGuiPrototype", "After auth  target: " + this.preauthMethod.getUrlCheck());
            action.setActionType(WebGuiActionType.NTD);
            this.preauthMethod.setLevel(2);
            this.preauthMethod.setSessionExpiration(System.currentTimeMillis() + preauthMethod.getSessionTime());
            this.preauthTimer = -1;
            this.preauthMethod = null;
            loadPage(this.preauthReturnUrl);
            this.preauthReturnUrl = null;
            return action;
        } else if (getPreAauth(url) != null) {
            Log.d("WebGuiPrototype", "Preauth url: " + url);
            ServerMethod method = getPreAauth(url);
            action.setActionType(WebGuiActionType.OPEN);
            this.preauthReturnUrl = url;
            this.preauthMethod = method;
            this.preauthMethod.setLevel(1);
            this.preauthTimer = System.currentTimeMillis();
            Log.d("WebGuiPrototype", "Preauth redirect: " + method.getUrlRedirect());
            action.setUrl(method.getUrlRedirect());
            return action;
        } else if (getBrowserExt(url) != null) {
            Log.d("WebGuiPrototype", "Browserext url: " + url);
            if (loadPageExternal(url)) {
                action.setActionType(WebGuiActionType.NTD);
                return action;
            }
        } else if ((url.indexOf("https://load") > -1) || (url.indexOf("http://load") > -1)) {
            this.search = "";
            action.setActionType(WebGuiActionType.EMPTY);
            String newUrl = StringUtils.replace(url, "https://load/?", "");
            newUrl = StringUtils.replace(newUrl, "http://load/?", "");
            newUrl = StringUtils.replace(newUrl, "load/?", "");
            if (newUrl.indexOf("https") == -1) {
                newUrl = "https://" + newUrl;
            }
            action.setUrl(newUrl);
            this.lastScreen = PeigCommand.BROWSER;
            loadPage(newUrl);
            return action;
        }
        action.setUrl(url);
        action.setActionType(WebGuiActionType.PASS);
        return action;
    }

    @Deprecated
    public void checkHiding(String url) {
    }

    /**
     * Checks whether the current content url starts with the MyPEIG address
     */
    public boolean isMypeig() {
        String address = getMyPeigAddressLink();
        if (address == null || "".equals(address)) {
            return false;
        }
        String url = getContentUrl();
        if (url == null || "".equals(url)) {
            return false;
        }
        return url.toLowerCase().startsWith(address.toLowerCase());
    }

    /**
     * Checks if upload is allowed
     * @param url target url
     */
    @Override
    public boolean canUpload(String url) {
        try {
            if (url == null) return false;
            if (getServerCommands() != null) {
                for (ServerCommand cmd : new ArrayList<ServerCommand>(getServerCommands().getServerCommands())) {
                    if (cmd.isDisabled()) {
                        continue;
                    }
                    for (ServerMethod method : cmd.getMethods().getList()) {
                        if (checkRegex(method.getUrl(), url)) {
                            if (method.getType() == CommandType.UPLOAD) {
                                return false;
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            Log.e("WebGuiPrototype", ex);
        }
        return false;
    }

    /**
     * Checks if download is allowed
     * @param url target url
     */
    @Override
    public boolean canDownload(String url) {
        try {
            if (url == null) return false;
            if (getServerCommands() != null) {
                for (ServerCommand cmd : new ArrayList<ServerCommand>(getServerCommands().getServerCommands())) {
                    if (cmd.isDisabled()) {
                        continue;
                    }
                    for (ServerMethod method : cmd.getMethods().getList()) {
                        if (checkRegex(method.getUrl(), url)) {
                            if (method.getType() == CommandType.DOWNLOAD) {
                                return false;
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            Log.e("WebGuiPrototype", ex);
        }
        return false;
    }

    public String getPeigDirective() {
        return "http://peigdirective";
    }

    @Override
    public PeigReturnCode setHomeAimUrl(String string) {
        return null;
    }

    @Override
    public void enforceHomeAim(char[] sp, String homeAimGuiUrl) {

    }

    public String getLastUrl() {
        return getTabControl().getLastUrl();
    }

    protected ServerCommand getServerCommand(Provider prov) {
        if (getServerCommands() != null) {
            for (ServerCommand cmd : getServerCommands().getServerCommands()) {
                if (cmd.isDisabled())
                    continue;
                if (cmd.getName().equals(prov.getName())) {
                    return cmd;
                }
            }
        }
        return null;
    }

    private void cleanCachedValues(Provider prov) {
        if (getServerCommands() != null) {
            for (ServerCommand cmd : getServerCommands().getServerCommands()) {
                if (cmd.isDisabled())
                    continue;
                if (cmd.getName().equals(prov.getName())) {
                    for (ServerMethod method : cmd.getMethods().getList()) {
                        method.setCachedScript(null);
                        method.setCachedScriptTime(0);
                    }
                }
            }
        }
    }

}
