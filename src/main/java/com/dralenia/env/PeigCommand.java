package com.dralenia.env;

/**
 *
 * Commands for HTML wiew. Allow navigate between setings screen
 * (ProofDev, Chane PF etc...)
 */
public enum PeigCommand {
	
    /**
     * create compares constant names as text, and HtmlButton uses MAIN.name() as its default
     * input, so renaming a constant changes those strings.
     */
    SETTINGS, //zobrazi hlavne nastavenia
    TABS_MOBILE,
    SET_NAME,
    AUTH,
    WORKING,
    DOWNLOADS,
    CANCEL_DOWNLOAD,
    REMOVE_DOWNLOAD,
    MAIN,
    FINISH,
    SCAN,
    STOP_SCAN,
    BROWSER,
    MYPEIG,
    BACKUP,
    SET_LANGUAGE,
    SET_COLOR,
    RECOVER_PEIG,
    CHANGE_PF,
    RECOVER_PF,
    VALUE,
    ADD_CF,
    REMOVE_CF,
    CONFIRMATION,
    ACTIVATE_BROWSER_TAB,
    CLOSE_BROWSER_TAB,
    CLOSE_BROWSER,
    BROWSER_BOOKMARK,
    // USB Connect commands
    UBC_SHOW_DIALOG,
    UBC_INIT_CAPTURE,
    //communication factors
    CF_BIOMETRIC,
    CF_BLUETOOTH,
    CF_NFC,
    
    SHOW_BROWSER,
    BROWSER_BACK,
    BROWSER_FORWARD,
    BROWSER_RELOAD,
    ADD_BROWSER_TAB,

    WELCOME,
    
    WORKSPACE, 
    REMOVE_STAR,
    
    PROOF_DEV,
    
    ANDROID_UPDATE
    ;
    
    
    /****
     * 
     * @param text
     * @return 
     */
    public static PeigCommand create(String text) {
        // Lookup by name ignores case, so "main" gives MAIN. Null or unknown text gives null,
        // where valueOf would throw.
        if (text != null) {
            for (PeigCommand x : values()) {
                if (text.equalsIgnoreCase(x.name())) {
                    return x;
                }
            }
        }
        return null;
    }
}
