package com.dralenia.env;

import com.dralenia.common.log.Log;
import com.dralenia.common.util.StringUtils;
import com.dralenia.peig.communication.LoginProcessor;
import com.dralenia.peig.persistence.Provider;
import com.dralenia.peig.pictureBoard.PictureBoardModel;
import com.dralenia.peig_core.PeigCoreBrowserVariable;
import com.dralenia.util.encoding.Base64;
import com.dralenia.util.res.PeigRes;
import com.dralenia.util.serial.Serializer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class WebGuiPrototype extends WebGuiBase {

    protected PeigCommand screenType = PeigCommand.MAIN;
    
    protected PeigCommand lastScreen = PeigCommand.MAIN;

    protected String spid = null;

    protected String providerName = null;


    protected String dialog = null;

    protected ArrayList<HtmlButton> buttons = new ArrayList<>();
    protected ArrayList<HtmlButton> pinButtons = new ArrayList<>();

    private byte[] byteAnswer = null;


    private List<byte[]> listAnswer = null;

    private PeigRes peigRes;

    int answer = 0;

    String answerStr = null;

    private PictureBoardModel<byte[]> pictureBoard;
    
    private HashMap<String, String> authCerts = new HashMap<String, String>();

    String search = "";

    private boolean doSync = true;

    private boolean doRead = true;

    protected TabControl tabControl;
    
    public void checkServerCommands(String url) {
        if (url == null || url.equals("") || bcDisabled) {
            return;
        }
        if (url.indexOf("commandEditPage") > -1) {
            processUserCommands();
        }
        try {
            if (getServerCommands() != null) {
                Log.d("WebGuiPrototype", "checkServerCommands: " + url);
                // The command list is copied first, so commands added or removed while a matched
                // script runs do not disturb this loop.
                for (final ServerCommand cmd : new ArrayList<ServerCommand>(getServerCommands().getServerCommands())) {
                    if (cmd.isDisabled() || cmd.getMethods() == null) {
                        continue;
                    }
                    for (final ServerMethod method : cmd.getMethods().getList()) {
                        if (url != null && method.getUrl() != null && checkRegex(method.getUrl(), url)) {
                            // LOGIN is taken only from non-USER commands, while SERVER_LOGIN and
                            // PREAUTH always match. The first login match ends the whole check,
                            // but every matching SCRIPT method runs.
                            if ((method.getType() == CommandType.LOGIN && cmd.getType() != ControlType.USER) || method.getType() == CommandType.SERVER_LOGIN || method.getType() == CommandType.PREAUTH) {
                                readProviderValues(cmd, method);
                                return;
                            }
                            else if (method.getType() == CommandType.SCRIPT) {
                                // A failing script is logged on its own, so later matching methods
                                // are still tried.
                                try {
                                    Log.d("WebGuiPrototype", "Exceuting SCRIPT for: " + url);
                                    executeSrcipt(method.getScript());
                                } 
                                catch (Exception e) {
                                    Log.e("WebGuiPrototype", e);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e("WebGuiPrototype", e);
        }
        
    }
    
    protected void processUserCommands() {
        
    }
   
    /**
     * Returns true when the URL is empty, when no VALIDATE or ENFORCE method matches, or when the
     * check throws. Only the first matching method of that kind decides the result.
     */
    public boolean checkSiteCertificate(String url) {
        if (url == null || url.equals("")) {
            return true;
        }
        try {
            if (getServerCommands() != null) {
                for (ServerCommand cmd : new ArrayList<ServerCommand>(getServerCommands().getServerCommands())) {
                    if (cmd.isDisabled() || cmd.getMethods() == null) {
                        continue;
                    }
                    for (ServerMethod method : cmd.getMethods().getList()) {
                        if (url != null && checkRegex(method.getUrl(), url)) {
                            if (method.getType() == CommandType.VALIDATE || method.getType() == CommandType.ENFORCE) {
                                return checkCertificate(url, cmd);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e("WebGuiPrototype", e);
        }
        return true;
    }
    
    boolean readingValues = false;
    
    
    /**
     * The scope and display name are read before the work is queued, and the work itself runs
     * later through invokeLater.
     */
    public void readProviderValues(final ServerCommand cmd, final ServerMethod method) {
        final String scopeStr = cmd.getSpid();
        final String varName = cmd.getDisplayName();

        invokeLater(new Runnable() {
            @Override
            public void run() {
                // A cached script is reused without reading again when its time is zero or
                // negative, or when the current time is past it.
                if (method.getCachedScript() != null && (method.getCachedScriptTime() <= 0 || System.currentTimeMillis() > method.getCachedScriptTime())) {
                    startLogin(method.getCachedScript());
                    return;
                }
                // This stops a second read from starting while one is in progress. Each return
                // after the flag is set clears it again.
                if (readingValues) {
                    return;
                }
                readingValues = true;
                if (hasBrowserVars(scopeStr, varName)) {
                    setDisplayMode(DisplayMode.AUTH);
                    setScreen(PeigCommand.AUTH);
                    refreshResources();
                    if (method.getType() == CommandType.LOGIN) {
                        // A choice of 0 means the user declined, so the browser is shown again and
                        // nothing is read.
                        int choice = verifyDialog(getPeigRes().get_read_values_for() + ": " +  varName + "?", "");
                        if (choice == 0) {
                            setScreen(PeigCommand.BROWSER);
                            refreshResources();
                            readingValues = false;
                            return;
                        }
                    }
                }
                
                ArrayList<String> list = new ArrayList<String>();
                list.add(varName);

                List<PeigCoreBrowserVariable> browserVars = null;
                try {
                    // The store is checked again here because no read is attempted for a name that
                    // is not stored. In that case browserVars stays null and no login starts.
                    if (hasBrowserVars(scopeStr, varName)) {
                        browserVars = getLoginProcessor().readBrowserVariables(scopeStr, list);
                        if (browserVars == null) {
                            displayWarning(getPeigRes().get_read_values_error(), getPeigRes().get_error(), null);
                            setScreen(PeigCommand.MAIN);
                            refreshResources();
                            readingValues = false;
                            return;
                        }
                        setScreen(PeigCommand.BROWSER);
                        refreshResources();
                    }
                }
                catch(Exception e) {
                    Log.e("WebGuiPrototype", e);
                }
                // For any method type, a non-empty result fills the command's scripts and starts
                // the login with the newly cached script.
                if (browserVars != null && browserVars.size() > 0 && method.getType() != CommandType.LOGIN) {
                    cacheValues(cmd, browserVars);
                    startLogin(method.getCachedScript());
                }
                if (browserVars != null && browserVars.size() > 0 && method.getType() == CommandType.LOGIN) {
                    cacheValues(cmd, browserVars);
                    startLogin(method.getCachedScript());
                }
                readingValues = false;
            }
        });
    }
    
    @Override
    public String getMyPeigAddress() {
        PeigCorePublic core = new PeigCorePublic(0, getWorkflow().getPeigCoreEnv());
        String res = core.getHomeAimGuiUrl(getLoginProcessor().getPeigSender(null));
        return res;
    }
    
    public void startLogin(String script) {
        setScreen(PeigCommand.BROWSER);
        refreshResources();
        try {
            executeSrcipt(script);
        } catch (Exception e) {
            Log.e("WebGuiPrototype", e);
        }
    }
    
    /**
     * Only the first variable is used, and its value holds serialized ServerVars. Every {name}
     * placeholder is replaced; for example "user={login}" with login=alice becomes "user=alice".
     * The walk stops at the first method without a script, or when the value does not deserialize.
     */
    private void cacheValues(ServerCommand cmd, List<PeigCoreBrowserVariable> list) {
        for (ServerMethod method : cmd.getMethods().getList()) {
            String script = method.getScript();
            if (list == null || list.size() == 0) {
                return;
            }
            if (script != null) {
                PeigCoreBrowserVariable browseVar = list.get(0);
                Log.d("WebGuiPrototype", browseVar.getVariableName());
                ServerVars vars = Serializer.deserialize(browseVar.getVariableValue(), ServerVars.class);
                if (vars == null) {return;}
                // fill the {name} placeholders of the script with the stored values
                for (ServerVar storedVar : vars.getList()) {
                    script = StringUtils.replace(script, "{" + storedVar.getName() + "}", storedVar.getValue());
                }
                method.setCachedScript(script);
                method.resetCachedScriptTime();
            }
            else {
                return;
            }
        }
    }
    
    /**
     * Any exception, including a null scope, is logged and reported as false.
     */
    public boolean hasBrowserVars(String scopeStr, String varName) {
        try {
            PeigCorePublic core = new PeigCorePublic(0, getWorkflow().getPeigCoreEnv());
            boolean res = core.isBrowserVariable(getLoginProcessor().getPeigSender(scopeStr), scopeStr.toCharArray(),  varName);
            return res;
        }
        catch(Exception e) {
            Log.d("WebGuiPrototype", e);
        }
        return false;
    }
    
    public void removeServiceValues(Provider prov) {
        PeigCoreBrowserVariable browseVar = new PeigCoreBrowserVariable();
        browseVar.setVariableName(prov.getName());
        browseVar.setVariableValue("");
        browseVar.setVariableScope(prov.getScope().toCharArray());
        List<PeigCoreBrowserVariable> l = new ArrayList<PeigCoreBrowserVariable>();
        l.add(browseVar);
        cleanCachedValues(prov);
    }
    
    /**
     * Answer 0 ties this button to the cancel result. It is not auto-rendered, so the caller
     * places the returned HTML itself.
     */
    protected String createCancelButton(String text, final Runnable onClose) {
        HtmlButton cancel = new HtmlButton(text, 0, ButtonType.NUMBER, "");
        cancel.setAutoRender(false);
        cancel.setType(ButtonType.NUMBER);
        cancel.setAnswer(0);
        if (onClose != null) {
            cancel.setAction(onClose);
        }
        buttons.add(cancel);
        return cancel.html();
    }
    
    /**
     * onClose is run without a null check, so it must be given.
     */
    protected String createBackButton(String text, final Runnable onClose) {
        HtmlButton back = addButton("<svg><use xlink:href='sprite.svg#icon-chevron-left'></use></svg>", 0, new Runnable() {
            @Override
            public void run() {
                onClose.run();
            }
        }, "app-button ");
        back.setAutoRender(false);
        back.setType(ButtonType.NUMBER);
        back.setAnswer(0);
        buttons.add(back);
        return back.html();
    }

    public PeigCommand getLastScreen() {
        return lastScreen;
    }

    public PeigCommand getScreenType() {
        return screenType;
    }
    
    /**
     * Sound and vibration stop on every screen change before the new screen is set up.
     */
    public void setScreen(PeigCommand screenName) {
        Log.d("WebGuiPrototype", "SetScreenType: " + screenName.name());
        
        cancelSoundPlay();
        cancelVibration();
        screenType = screenName;
        // MAIN stops browser work, clears provider names, the dialog and the buttons, and returns
        // to the default display.
        if (screenName == PeigCommand.MAIN) {
            stopBrowserActions();
            cancelBringFront();
            setDisplayMode(DisplayMode.DEFAULT);
            resetNames();
            // The read and sync flags are switched off the first time MAIN is shown.
            if (doRead) {
                doRead = false;
            }
            if (doSync) {
                doSync = false;
                invokeLater(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
        else if (screenName == PeigCommand.SETTINGS || screenName == PeigCommand.DOWNLOADS) {
            Tab tab = tabControl.findByScrenType(screenName); 
            if (tab == null) {
                // A current tab that already has a URL is kept, and a new tab is opened for the
                // screen. A blank current tab is reused.
                if (tabControl.getCurrent().getUrl() != null) {
                    tab = addTab();
                }
                else {
                    tab = tabControl.getCurrent();
                }
                tab.setScreenType(screenName);
            }
            else {
                tabControl.selectTab(tab.getIndex());
            }
            setDisplayMode(DisplayMode.DEFAULT);
            mainStatus = null;
            resetNames();
        }   
        else if (screenName == PeigCommand.TABS_MOBILE) {
            stopBrowserActions();
            lastScreen = screenName;
            setDisplayMode(DisplayMode.DEFAULT);
            mainStatus = null;
            resetNames();
        }
        else if (screenName == PeigCommand.AUTH) {
            
        }
        else if (screenName == PeigCommand.WORKING) {
            setDisplayMode(DisplayMode.DEFAULT);
        }
        else if (screenName == PeigCommand.BROWSER) {
            setDisplayMode(DisplayMode.BROWSER);
            cancelBringFront();
        }
        else if (screenName == PeigCommand.MYPEIG) {
            setDisplayMode(DisplayMode.BROWSER);
            // lastScreen is where stopScan returns. Only BACKUP leads back to MYPEIG, and every
            // other case falls back to MAIN.
            lastScreen = PeigCommand.MAIN;
            loadMyPeig("/peigsPage");
        }
        else if (screenName == PeigCommand.BACKUP) {
            setDisplayMode(DisplayMode.BROWSER);
            lastScreen = PeigCommand.MYPEIG;
            loadMyPeig("/backupPage");
        }
        else if (screenName == PeigCommand.UBC_SHOW_DIALOG) {
            setDisplayMode(DisplayMode.DEFAULT);
            ServerCommand cmd = getUserCommand();
            if (cmd != null)
                cmd.setType(ControlType.USER);
        }
        else if (screenName == PeigCommand.UBC_INIT_CAPTURE) {
            setDisplayMode(DisplayMode.BROWSER);
        }
        // Bring-front is cancelled for every screen except AUTH.
        if (screenName != PeigCommand.AUTH) {
            cancelBringFront();
        }
        if (screenName != PeigCommand.MAIN) {
            // The search text survives only on MAIN.
            search = "";
        }
    }

    @Override
    public PeigRes getPeigRes() {
        return peigRes;
    }
    
    @Override
    public void setPeigRes(PeigRes peigRes) {
        this.peigRes = peigRes;
    }

    public String getContentUrl() {
        return null;
    }
    
    public void executeSrcipt(String script) {
        
    }
    
    public Prefs getPrefs() {
        return null;
    }
    
    public String getLanguage() {
        if (getPrefs() != null) {
            return getPrefs().getLanguage();
        }
        // Without preferences the language is "en".
        return "en";
    }
    
    public void setLanguage(String lang) {
        if (getPrefs() != null) {
            getPrefs().setLanguage(lang);
        }
        this.peigRes.setLang(lang);
        refreshResources();
    }

    public int getColor() {
        if (getPrefs() != null) {
            return getPrefs().getAppColor();
        }
        return 0;
    }
    
    public void setColor(String color) {
        if (getPrefs() != null) {
            // The incoming value is one-based and is stored zero-based, so "3" is saved as 2. A
            // non-numeric string throws NumberFormatException.
            getPrefs().setAppColor(Integer.parseInt(color)-1);
        }
        refreshResources();
    }
    
    public String getLanguageStr() {
        Log.d(getLanguage());
        // Only "cz" gives CZ, and null or any other code gives EN.
        if (getLanguage() == null || "en".equals(getLanguage())) {
            return "EN";
        }
        else if ("cz".equals(getLanguage())) {
            return "CZ";
        }
        else {
            return "EN";
        }
    }
    
    /**
     * An empty or missing name falls back to the localized "not named" text.
     */
    public String getName() {
        if (getPrefs() != null) {
            String res =  getPrefs().getAppName();
            if (res == null || "".equals(res)) {
                return getPeigRes().get_peig_not_named();
            }
            return res;
        }
        return getPeigRes().get_peig_not_named();
    }
    
    public void setName(String name) {
        if (getPrefs() != null) {
            getPrefs().setAppName(name);
        }
    }
    
    public int getSecurtyLevel() {
        if (getPrefs() != null) {
            return getPrefs().getSecurityLevel();
        }
        return 0;
    }
    
    /**
     * Level 1 maps to the second text and level 2 to the third. Zero, negative and larger levels
     * all map to the first.
     */
    public String getSecurityLevelStr(int level) {
        switch (level){
        case 1:
            return getPeigRes().get_notification_long_lev_2();
        case 2:
            return getPeigRes().get_notification_long_lev_3();
        default:
            return getPeigRes().get_notification_long_lev_1();
        }
    }
    
    public String getVisibilityStr(int level) {
        // Any positive level counts as visible.
        if (level > 0) {
            return getPeigRes().get_menu_visible();
        }
        else {
            return getPeigRes().get_menu_hidden();
        }
    }
    
    public void setSecurityLevel(int level) {
        if (getPrefs() != null) {
            getPrefs().setSecurityLevel(level);
        }
    }
    
    /**
     * Without preferences the switch is reported as on.
     */
    public boolean isOn() {
        if (getPrefs() != null) {
            return getPrefs().isOn();
        }
        return true;
    }
    
    
    /**
     * The status is passed to LoginProcessor even when there are no preferences to store it in.
     */
    public void setOn(boolean enabled) {
        if (getPrefs() != null) {
            getPrefs().setOn(enabled);
        }
        LoginProcessor.setPeigStatus(enabled);
    }

    public boolean isSoundAlert() {
        return false;
    }
    
    public void setSoundAlertOn(boolean sound) {
        if (getPrefs() != null) {
            getPrefs().setSound(sound);
        }
    }
    
    /**
     * Sites are keyed by the parsed server address, so different URLs on the same server share one
     * entry. Null arguments are ignored.
     */
    public void addAuthCertificate(String site, String cert) {
        if (site == null || cert == null) {
            return;
        }
        String tmp = StringUtils.parseServerAddress(site);
        authCerts.put(tmp, cert);
    }
    
    public void removeAuthCertificate(String site) {
        String tmp = StringUtils.parseServerAddress(site);
        authCerts.remove(tmp);
    }
    
    /**
     * True only when a certificate is stored for the server and the browser's current certificate
     * for it, in Base64, equals the stored text.
     */
    public boolean isAuthCertificate(String site) {
        if (site == null) {
            return false;
        }
        String tmp = StringUtils.parseServerAddress(site);
        String crt = authCerts.get(tmp);
        if (crt == null) {
            return false;
        }
        
        byte[] tmpCert = getBrowserCertificate(tmp); 
        if (tmpCert == null) {
            return false;
        }
        String comparedCert = Base64.encode(tmpCert);
        return comparedCert.equals(crt);
    }
    
    protected void cleanButtons() {
        // New lists replace the old ones, so answers from buttons rendered earlier no longer
        // resolve.
        buttons = new ArrayList<>();
        pinButtons = new ArrayList<>();
    }



    /**
     * Only the first placeholder found is filled, checked in the order PF, REPLICA, BTLIST. A
     * rendering exception yields an empty dialog.
     */
    protected String updateDialog(){
        if (dialog == null) {
            return "";
        }
        try {
            String res = dialog;
            if (dialog.indexOf("/*DIALOG_PF*/") > -1) {
                res = StringUtils.replace(dialog, "/*DIALOG_PF*/", htmlPersonalCodeDialog());
            }
            else if (dialog.indexOf("/*DIALOG_REPLICA*/") > -1) {
                res = StringUtils.replace(dialog, "/*DIALOG_REPLICA*/", htmlReplica());
            }
            else if (dialog.indexOf("/*BTLIST*/") > -1) {
                res = StringUtils.replace(dialog, "/*BTLIST*/", htmlRenderBtList());
            }
            return res;
        }
        catch(Exception e) {
            Log.e("WebGuiPrototype", e);
        }
        return "";
    }

    protected void setDialog(String dialog){
        this.dialog = dialog;
    }

    @Override
    public void cleanup() {
        this.dialog = null;
        cleanButtons();

        refreshResources();
    }

    /**
     * Clearing the names also drops the dialog and buttons and triggers a refresh.
     */
    public void resetNames() {
        spid = null;
        providerName = null;

        cleanup();
    }

    /**
     * The first button with the given answer wins, so answers should be unique within a dialog.
     */
    private HtmlButton getButton(int result) {
        for (HtmlButton button : buttons) {
            if (button.getAnswer() == result) {
                return button;
            }
        }
        return null;
    }

    private HtmlButton getPinButton(int result) {
        for (HtmlButton button : pinButtons) {
            if (button.getAnswer() == result) {
                return button;
            }
        }
        return null;
    }

    /**
     * A button without an action, or an unknown answer, just closes the dialog.
     */
    public void processButton(int result) {
        HtmlButton button = getButton(result);
        if (button != null && button.getAction() != null) {
            invokeLater(button.getAction());
        }
        else {
            dialog = null;
        }
    }

    public void processSelection(int result) {
        HtmlButton button = getPinButton(result);
        if (button != null) {
            // The value is stored before the action is queued, so the action can read it.
            byteAnswer = button.getValue();
            if (button.getAction() != null) {
                invokeLater(button.getAction());
                return;
            }
        }
        dialog = null;
    }
    
    public abstract String getGovServerPrefix();
    
    public void loadMyPeig(String subpage) {
        loadPage(getMyPeigAddressLink() + subpage);
    }
    
    public void stopScan() {
        if (this.lastScreen == PeigCommand.MYPEIG) {
            setScreen(PeigCommand.MYPEIG);
        }
        else {
            setScreen(PeigCommand.MAIN);
        }
        refreshResources();
    }
    
    
    @Override
    public void loadPage(String page) {
        Log.d("WebGuiPrototype", "loadPage: " + page);
        // The page is recorded in the current tab's history, and this method only switches to the
        // browser display.
        if (getTabControl() != null && getTabControl().getCurrent() != null) {
            getTabControl().getCurrent().addHistory(page, page, false);
        }
        setScreen(PeigCommand.BROWSER);
        setDisplayMode(DisplayMode.BROWSER);
    }
    
    @Override
    public boolean loadPageExternal(String page) {
        return false;
    }
    
    public void displayLoading() {
        
    }
    

    protected HtmlButton addButton(String text, int x, Runnable onClose, String css) {
        HtmlButton button = new HtmlButton();
        button.setAnswer(x);
        button.setText(text);
        button.setAction(onClose);
        if (css != null) {
            button.setCss(css);
        }
        buttons.add(button);
        return button;
    }
    
    protected HtmlButton addMenuButton(String text, int x, Runnable onClose, String css) {
        HtmlButton button = new HtmlButton();
        button.setType(ButtonType.NAVIGATION);
        button.setAnswer(x);
        button.setText(text);
        button.setAction(onClose);
        if (css != null) {
            button.setCss(css);
        }
        buttons.add(button);
        return button;
    }
    
    


    private HtmlButton addPinButton(int index, String id, byte[] value, ButtonType type) {
        HtmlButton button = new HtmlButton();
        button.setValue(value);
        button.setAnswer(index);
        button.setType(type);
        button.setId(id);
        pinButtons.add(button);
        return button;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public void setAnswerStr(String answerStr) {
        cancelSoundPlay();
        cancelVibration();
        this.answerStr = answerStr;
    }
    
    /**
     * Keyboard buttons add their index to the picture board, and other buttons append their value
     * to the list answer. The answer must belong to an existing pin button.
     */
    public void setPin(int result) {
        HtmlButton button = getPinButton(result);
        if (button.getType() == ButtonType.KEYBOARD) {
            pictureBoard.addRealChosen(button.getAnswer());
        }
        else {
            if (listAnswer == null) {
                listAnswer = new ArrayList<>();
            }
            listAnswer.add(button.getValue());
        }
    }
    
    @Override
    public abstract void refreshResources();
    
    public String getFontResource(String resource) {
        return "";
    }
    
    public String getCsstResource(String resource) {
        return "";
    }
    
    public void onPageFinished() {}
}
