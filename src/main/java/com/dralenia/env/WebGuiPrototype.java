/*
 * Turns app state into HTML pages and turns URLs sent back by those pages into actions.
 * processControlUrl and processContentUrl parse directive URLs into a WebGuiAction and move
 * screenType through setScreen; renderScreen then builds the page for screenType, replacing MAIN
 * with WELCOME while setup is below 2. Blocking dialogs put markup in the volatile dialog field
 * and poll until a button clears it, leaving the result in answer, answerStr, listAnswer or
 * byteAnswer. Server commands read from the store drive provider tiles, injected scripts, preauth
 * redirects and transfer and certificate checks; TabControl holds the tabs that storeTabSessions
 * and restoreTabSessions persist.
 */
package com.dralenia.env;
import com.dralenia.peig.persistence.Provider;
import com.dralenia.peig.pictureBoard.PictureBoardModel;
import com.dralenia.util.res.PeigRes;
import com.dralenia.common.log.Log;
import com.dralenia.common.util.StringUtils;
import com.dralenia.peig.communication.LoginProcessor;
import com.dralenia.peig.persistence.Bookmark;
import com.dralenia.peig.persistence.DownloadHistory;
import com.dralenia.peig.persistence.SessionVO;
import com.dralenia.peig.tools.Constants;
import com.dralenia.peig_core.PeigCoreAimIdRecord;
import com.dralenia.peig_core.PeigCoreBrowserVariable;
import com.dralenia.peig_core.enums.LocalFactorTechnology;
import com.dralenia.peig_core.enums.PeigReturnCode;
import com.dralenia.peig_core.local_factor.PeigLocalFactorExchange;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;
import com.dralenia.peig_core.local_factor.PeigLocalFactorTimeLock;
import com.dralenia.util.encoding.Base64;
import com.dralenia.util.encoding.URLDecoder;
import com.dralenia.util.encoding.URLEncoder;
import com.dralenia.util.serial.Serializer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds each Peig screen as one HTML document string from the current screen type, setup level,
 * tabs and search state. Subclasses fill in hooks such as checkSystem and htmlAndroidUpdate.
 *
 * Builds the main menu, dialog, progress and settings screens as HTML strings. Screens that call
 * cleanButtons() drop the buttons of the previous screen before registering their own in buttons.
 *
 * Web GUI dialogs built as HTML strings. Blocking methods save screenType in lastScreen, switch to
 * AUTH, wait until dialog is cleared and then restore it.
 *
 * Base for HTML dialogs. Each blocking method stores markup in dialog, asks for a redraw, and then
 * polls until a button action sets dialog back to null. The calling thread stays blocked for as
 * long as the dialog is open.
 *
 * Common abstraction of the HTML based user interface. It renders dialogs and buttons as HTML
 * and leaves the platform specific parts to subclasses.
 *
 * Abstract base for the web GUI. It holds the cached web files, the tab state, the server commands
 * read from the store, and the user-captured auto login command.
 */
public abstract class WebGuiPrototype extends WebGuiBase {

    /**
     * Start time of the preauth redirect in progress, in milliseconds. -1 means none has started.
     * processContentUrl and restoreTabSessions set it when they open a redirect, and
     * processContentUrl sets it back to -1 when the return check matches.
     */
    private long preauthTimer = -1L;
    /**
     * URL the user asked for before a preauth redirect took over. processContentUrl loads it again
     * once isAfterPreAuth matches, then sets it to null. isAfterPreAuth returns false while it is
     * null.
     */
    private String preauthReturnUrl = null;

    /**
     * PREAUTH method whose redirect is in progress. Its level is set to 1 when the redirect starts
     * and to 2 when it completes, and getPreAauth skips methods at level 2. It must be non-null,
     * together with preauthReturnUrl, for isAfterPreAuth to match anything.
     */
    private ServerMethod preauthMethod;

    public static final String TAG = "WebGuiPrototype";

    /**
     * getCatalogAddress returns this value, and setFileJs writes it into the script wherever the
     * token CATALOG_ADDRESS appears.
     */
    public static final String CATALOG_PROD = "https://app.catalog.example/workspace/find?name=";
    public static final String CATALOG_DEV  = "https://test-cat.catalog.example/workspace/find?name=";

    public static final String AIM_PATH            = "AIM/services";
    /**
     * Same path segment that the workspace Proceed action in htmlWorkspaceBottom appends, as a
     * literal, to a workspace name typed without a scheme.
     */
    protected static final String DRALENIA_JOIN      = "dralenia-join";

    /**
     * Both screens start at MAIN, so before any navigation the current and previous screen are the
     * same.
     *
     * Fields
     */
    protected PeigCommand screenType = PeigCommand.MAIN;
    /**
     * Screen to return to when a blocking dialog closes. The dialog methods copy screenType here
     * before they switch to AUTH. Other code reads it as well: an empty search returns to BROWSER
     * when this is BROWSER, stopScan and displayQRCode branch on MYPEIG, and
     * authenticationFinished branches on it too.
     */
    protected PeigCommand lastScreen = PeigCommand.MAIN;

    /**
     * Host that generated onclick handlers call with command=, pin=, selection= or button=
     * queries. processControlUrl and processContentUrl read query parameters only from URLs that
     * contain this host, under http or https.
     */
    public static final String PEIG_DIRECTIVE = "http://peigdirective";
    public static final String LOAD_SCHEME    = "https://load?";

    /**
     * Query keys that match the parameters processControlUrl looks up: command, button and
     * selection.
     */
    public static final String COMMAND_STRING = "command=";
    public static final String BUTTON_STRING  = "button=";
    public static final String SELECTION_STRING  = "selection=";

    /**
     * Image with an empty source. htmlProviderDialog shows it when a provider has no icon.
     */
    protected static final String LOGO_MISSING = "<img src='' />";

    /**
     * CSS class fragments, most with their own leading or trailing space, so they can be joined
     * straight into a class attribute without adding a separator.
     */
    protected static final String X_BTN1 = " btn-1 ";
    protected static final String X_BTN2 = " btn-2 ";
    protected static final String X_GRADIENT_BUTTON = "btn btn-gradient ";
    protected static final String X_OUTLINE_BUTTON  = "btn btn-outline-gradient ";
    protected static final String X_SECONDARY_BUTTON= "btn btn-secondary ";
    private static final String X_TOOLBAR = "toolbar ";
    private static final String X_TOOLBAR_SECTION = "toolbar__section ";
    private static final String X_APP_BUTTON = "app-button ";
    private static final String X_APP_BUTTON_HIDE = " app-button-hide ";
    private static final String X_BOTTOM = "home-template__bottom ";
    private static final String X_LEFT  = "<svg><use xlink:href='sprite.svg#icon-chevron-left'></use></svg>";
    private static final String X_RIGHT = "<svg><use xlink:href='sprite.svg#icon-chevron-right'></use></svg>";
    private static final String X_RELOAD = "<svg><use xlink:href='sprite.svg#icon-refresh'></use></svg>";
    private static final String X_STAR = "<span class=\"addressbar__icon\"><svg><use xlink:href='sprite.svg#icon-star'></use></svg></span>";
    private static final String X_ACTIVE_STAR = "<span class=\"addressbar__icon\"><svg><use xlink:href='sprite.svg#icon-star-full'></use></svg></span>";
    private static final String X_SETTINGS = "<svg><use xlink:href='sprite.svg#icon-dots'></use></svg>";
    private static final String X_TABS = "<svg><use xlink:href='sprite.svg#icon-plus-squared'></use></svg>";
    private static final String X_SCAN = "<svg><use xlink:href='sprite.svg#icon-qr-code'></use></svg>";
    private static final String X_CUBE = "<svg><use xlink:href='sprite.svg#icon-cube'></use></svg>";
    private static final String X_PLUS = "<svg><use xlink:href='sprite.svg#icon-plus'></use></svg>";
    private static final String X_CLOSE = "<svg><use xlink:href='sprite.svg#icon-close'></use></svg>";
    private static final String X_WORK = "<svg><use xlink:href='sprite.svg#icon-settings'></use></svg>";
    private static final String X_TRASH = "<svg><use xlink:href='sprite.svg#icon-trash'></use></svg>";
    private static final String X_DEVICES = "<svg><use xlink:href='sprite.svg#icon-mobile-devices'></use></svg>";
    private static final String X_SWITCH = "<svg><use xlink:href='sprite.svg#icon-switch'></use></svg>";
    private static final String X_QUESTION = "<svg><use xlink:href='sprite.svg#icon-question-mark-comment'></use></svg>";
    private static final String X_SEARCH = "<svg class='search-input__icon'><use xlink:href='sprite.svg#icon-search-loupe'></use></svg>";
    private static final String X_SUCCESS = "<svg><use xlink:href='sprite.svg#icon-checkmark-circle'></use></svg>";
    private static final String X_FAILURE = "<svg><use xlink:href='sprite.svg#icon-exclamation-circle'></use></svg>";
    private static final String X_DOWNLOADS = "<svg><use xlink:href='sprite.svg#icon-downloads'></use></svg>";
    private static final String X_HIDDEN = "hidden ";
    private static final String X_CLICKABLE = "clickable ";
    private static final String X_DISABLED = " disabled ";
    private static final String X_TABSBAR = "tabsbar ";
    private static final String X_TABSBAR_TAB = "tabsbar__tab ";
    private static final String X_TABSBAR_TAB_ACTIVE = "tabsbar__tab--active ";
    private static final String X_WS_ITEM = "workspace-app-item ";

    @Deprecated
    private static final String FINGERPRINT_MENU_ICON = "<svg viewBox='0 0 48 48' version='1.1' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'> <title>touch id</title> <g id='touch-id' stroke='none' stroke-width='1' fill='none' fill-rule='evenodd'> <path d='M25.1706901,40 C26.1793458,36.919108 26.8646822,34.3176095 27.2266993,32.1955045 C27.5887164,30.0733995 27.846494,27.3415646 28.0000323,24 C28.0000323,21.790861 26.209139,20 24,20 C21.790861,20 20,21.790861 20,24 C19.9626951,24.9535226 19.9330785,25.6439342 19.9111502,26.071235 M19.5234276,30.5255341 C19.4364293,31.0905661 19.3375199,31.6472229 19.2266993,32.1955045 C18.7111655,34.746093 18.1387039,36.9059846 17.5093147,38.6751794' id='Shape' stroke='#fff' fill-rule='nonzero'></path> <path d='M29.6260342,39.0233319 C30.4943797,36.1345401 31.0657154,33.7514397 31.3400414,31.8740306 C31.4803138,30.9140456 31.6063784,29.7586774 31.7182352,28.407926 M32,24 C32,19.581722 28.418278,16 24,16 C19.581722,16 16,19.581722 16,24 C15.9504418,26.9165264 15.7949976,29.2571329 15.5336675,31.0218195 C15.2723374,32.7865061 14.8064574,34.6415227 14.1360273,36.5868691' id='Shape' stroke='#fff' fill-rule='nonzero'></path> <path d='M34.3520257,36.2624987 C35.4506752,32.657073 36,28.5695734 36,24 C36,20.7990427 34.7467021,17.8908087 32.7040515,15.7392434' id='Path' stroke='#fff' fill-rule='nonzero'></path> <path d='M29.3107139,13.2361484 C27.7097318,12.4447401 25.9068032,12 24,12 C17.372583,12 12,17.372583 12,24 C12,26.5 12,29.5 11,33.5' id='Path' stroke='#fff' fill-rule='nonzero'></path> <path d='M39.5912624,27.511666 C39.8637541,26.5044693 40,25.333914 40,24 C40,15.163444 32.836556,8 24,8 M19.8285731,8.54921382 C18.1287429,9.00701143 16.5408709,9.73784428 15.1148862,10.6917832 M12.179019,13.2172476 C9.58314773,16.0614516 8,19.8458438 8,24' id='Shape' stroke='#fff' fill-rule='nonzero'></path> <path d='M24.00001,24 C23.9789236,26.5137351 23.7418028,29.138412 23.2886478,31.8740306 M22.3747213,36.0726273 C22.1479768,36.9062416 21.7513241,38.1313862 21.1847633,39.7480612' id='Shape' stroke='#fff' fill-rule='nonzero'></path> </g> </svg>";

    @Deprecated
    private static final String BT_MENU_ICON = "<svg viewBox='0 0 48 48' version='1.1' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'> <title>bluetooth</title> <g id='bluetooth' stroke='none' stroke-width='1' fill='none' fill-rule='evenodd'> <polyline id='Path-145' stroke='#fff' fill-rule='nonzero' points='15.5 33 33.5 15 24.5 6 24.5 42 33.5 33 15.5 15'></polyline> </g> </svg>";

    @Deprecated
    private static final String BT_MENU_ICON2 = "<svg viewBox='0 0 48 48' version='1.1' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'> <title>bluetooth</title> <g id='bluetooth' stroke='none' stroke-width='1' fill='none' fill-rule='evenodd' stroke-linejoin='round'> <polyline id='Path-145' stroke='#ffffff' stroke-linecap='round' points='18.5 29 28.5 19 23.5 14 23.5 34 28.5 29 18.5 19'></polyline> <path d='M34.5,24 C38.918278,24 42.5,27.581722 42.5,32 C42.5,36.418278 38.918278,40 34.5,40 L34.5,40 L34.5,40 L34.5,24 Z' id='Rectangle' stroke='#ffffff'></path> <path d='M5.5,24 C9.918278,24 13.5,27.581722 13.5,32 C13.5,36.418278 9.918278,40 5.5,40 L5.5,40 L5.5,40 L5.5,24 Z' id='Rectangle' stroke='#ffffff' transform='translate(9.500000, 32.000000) scale(-1, 1) translate(-9.500000, -32.000000) '></path> <path d='M40,23 C40,14.163444 32.836556,7 24,7 C15.163444,7 8,14.163444 8,23' id='Path' stroke='#ffffff' stroke-linecap='round'></path> </g> </svg>";

    @Deprecated
    private static final String FACEID_MENU_ICON = "<svg viewBox='0 0 48 48' version='1.1' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'> <title>face id</title> <g id='face-id' stroke='none' stroke-width='1' fill='none' fill-rule='evenodd'> <g id='Group' transform='translate(6.500000, 6.500000)' fill-rule='nonzero' stroke='#fff'> <path d='M35,28.8235294 L35,32 C35,33.6568542 33.6568542,35 32,35 L28.8235294,35 L28.8235294,35' id='Path'></path> <path d='M35,0 L35,3.17647059 C35,4.83332484 33.6568542,6.17647059 32,6.17647059 L28.8235294,6.17647059 L28.8235294,6.17647059' id='Path' transform='translate(31.911765, 3.088235) scale(1, -1) translate(-31.911765, -3.088235) '></path> <path d='M6.17647059,28.8235294 L6.17647059,32 C6.17647059,33.6568542 4.83332484,35 3.17647059,35 L0,35 L0,35' id='Path' transform='translate(3.088235, 31.911765) scale(-1, 1) translate(-3.088235, -31.911765) '></path> <path d='M6.17647059,0 L6.17647059,3.17647059 C6.17647059,4.83332484 4.83332484,6.17647059 3.17647059,6.17647059 L0,6.17647059 L0,6.17647059' id='Path' transform='translate(3.088235, 3.088235) scale(-1, -1) translate(-3.088235, -3.088235) '></path> </g> <line x1='16.5' y1='16.5' x2='16.5' y2='19.5' id='Path-144' stroke='#fff' fill-rule='nonzero'></line> <line x1='31.5' y1='16.5' x2='31.5' y2='19.5' id='Path-144' stroke='#fff' fill-rule='nonzero'></line> <path d='M19,35.4852814 C24.5228475,35.4852814 29,31.0081289 29,25.4852814' id='Path' stroke='#fff' fill-rule='nonzero' transform='translate(24.000000, 30.485281) rotate(45.000000) translate(-24.000000, -30.485281) '></path> <path d='M24.5,16.5 L24.5,22 C24.5,23.6568542 23.1568542,25 21.5,25 L21.5,25 L21.5,25' id='Path-146' stroke='#fff' fill-rule='nonzero'></path> </g> </svg>";

    @Deprecated
    private static final String NFC_MENU_ICON = "<svg viewBox='0 0 48 48' version='1.1' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'> <title>nfc</title> <g id='nfc' stroke='none' stroke-width='1' fill='none' fill-rule='evenodd'> <path d='M24,11 C16.8202983,11 11,16.8202983 11,24 M24,37 C31.1797017,37 37,31.1797017 37,24' id='Shape' stroke='#fff' fill-rule='nonzero' transform='translate(24.000000, 24.000000) rotate(45.000000) translate(-24.000000, -24.000000) '></path> <path d='M23.8076118,5.80761184 C13.8664863,5.80761184 5.80761184,13.8664863 5.80761184,23.8076118 M24.1923882,42.1923882 C34.1335137,42.1923882 42.1923882,34.1335137 42.1923882,24.1923882' id='Shape' stroke='#fff' fill-rule='nonzero' transform='translate(24.000000, 24.000000) rotate(45.000000) translate(-24.000000, -24.000000) '></path> <path d='M11.352,29 L11.352,20.516 L11.38,20.516 L17.288,29 L18.548,29 L18.548,19.088 L17.54,19.088 L17.54,27.488 L17.512,27.488 L11.604,19.088 L10.344,19.088 L10.344,29 L11.352,29 Z M22.244,29 L22.244,24.31 L26.864,24.31 L26.864,23.386 L22.244,23.386 L22.244,20.012 L27.214,20.012 L27.214,19.088 L21.236,19.088 L21.236,29 L22.244,29 Z M33.514,29.252 C33.9246667,29.252 34.3143333,29.2053333 34.683,29.112 C35.0516667,29.0186667 35.3946667,28.8903333 35.712,28.727 C36.0293333,28.5636667 36.3116667,28.37 36.559,28.146 C36.8063333,27.922 37.014,27.684 37.182,27.432 L37.182,27.432 L36.356,26.844 C36.1693333,27.1333333 35.9663333,27.3736667 35.747,27.565 C35.5276667,27.7563333 35.2943333,27.908 35.047,28.02 C34.7996667,28.132 34.5476667,28.2113333 34.291,28.258 C34.0343333,28.3046667 33.7753333,28.328 33.514,28.328 C32.8793333,28.328 32.31,28.2113333 31.806,27.978 C31.302,27.7446667 30.875,27.432 30.525,27.04 C30.175,26.648 29.9066667,26.193 29.72,25.675 C29.5333333,25.157 29.44,24.6133333 29.44,24.044 C29.44,23.4746667 29.5333333,22.931 29.72,22.413 C29.9066667,21.895 30.175,21.44 30.525,21.048 C30.875,20.656 31.302,20.3433333 31.806,20.11 C32.31,19.8766667 32.8793333,19.76 33.514,19.76 C33.7753333,19.76 34.0366667,19.7973333 34.298,19.872 C34.5593333,19.9466667 34.8043333,20.0446667 35.033,20.166 C35.2616667,20.2873333 35.4646667,20.4273333 35.642,20.586 C35.8193333,20.7446667 35.9593333,20.9033333 36.062,21.062 L36.062,21.062 L36.944,20.404 C36.5053333,19.844 35.978,19.4426667 35.362,19.2 C34.746,18.9573333 34.13,18.836 33.514,18.836 C32.7766667,18.836 32.093,18.9666667 31.463,19.228 C30.833,19.4893333 30.287,19.851 29.825,20.313 C29.363,20.775 29.0013333,21.3233333 28.74,21.958 C28.4786667,22.5926667 28.348,23.288 28.348,24.044 C28.348,24.8 28.4786667,25.4953333 28.74,26.13 C29.0013333,26.7646667 29.363,27.313 29.825,27.775 C30.287,28.237 30.833,28.5986667 31.463,28.86 C32.093,29.1213333 32.7766667,29.252 33.514,29.252 Z' id='NFC' fill='#fff' fill-rule='nonzero'></path> </g> </svg>";

    /**
     * Placeholder that getPictureBoardStory stores as the whole dialog. At every render,
     * updateDialog replaces it with the output of htmlPersonalCodeDialog, so the board is rebuilt
     * from its current chosen state each time.
     */
    protected static final String PF_DIALOG = "/*DIALOG_PF*/";

    /**
     * Placeholder that htmlBluetoothSelector writes into its dialog. On every render, updateDialog
     * swaps it for htmlRenderBtList output, so each redraw in the selector's one-second loop shows
     * the current device list.
     */
    protected static final String DIALOG_BT_LIST = "/*BTLIST*/";
    /**
     * Placeholder that getReplicaStory stores as the dialog. At render time updateDialog replaces
     * it with htmlReplica, so the count of entered icons stays current.
     */
    protected static final String DIALOG_REPLICA = "/*DIALOG_REPLICA*/";

    protected static final String DIV = "<div>";
    protected static final String DIV_END = "</div>";
    protected static final String SPAN_END = "</span>";

    /**
     * Element ids that also appear as literals in the generated markup. For example, getText and
     * the settings name field both write an input with id peig-text-input.
     */
    private static final String ID_PEIG_TEXT_INPUT = "peig-text-input";
    private static final String ID_WORKSPACE_INPUT = "workspace-input";
    private static final String ID_CHECK_WORKSPACE = "check-workspace";
    private static final String ID_WORKSPACE_DIV = "workspace-div";

    /**
     * Resource contents start as empty strings and empty lists, so output built before they are
     * filled contains no CSS, script, sprite, fonts or images rather than failing.
     *
     * Web File Cache
     */
    protected String fileCss = "";
    /**
     * Script text. setFileJs substitutes the catalog address into it before it is stored.
     */
    protected String fileJs  = "";
    protected String filejQuery = "";
    protected String fileSprite = "";

    /**
     * Font and image files in the order they were added. getFileFont and getFileImg index into
     * these lists, and the add methods never store null.
     */
    protected ArrayList<byte[]> fileFont = new ArrayList<>();
    protected ArrayList<byte[]> fileImg = new ArrayList<>();

    /**
     * Result status from the last setupDisplay call. htmlFinish shows the check mark only for
     * Green or Orange and the exclamation icon for every other value, null included.
     */
    protected PeigProcessStatus processStatus;
    /**
     * setupDisplay sets spid and providerName, and resetNames sets both back to null.
     */
    protected String spid = null;
    protected String providerName = null;
    /**
     * Package-private, so other classes in com.dralenia.env can read or replace this list directly.
     *
     * Rendered by htmlMainMenuIcons(). Entries with a null or empty URL are skipped there.
     *
     * Commands
     */
    List<Provider> providers = new ArrayList<>();
    /**
     * Non-null while a dialog is shown; blocking methods wait for it to return to null.
     *
     * Non-null while a dialog is open. Every waiting loop in this class ends only when this
     * becomes null, except the Bluetooth selector, which also ends on an answer.
     */
    protected volatile String dialog = null;
    /**
     * Buttons of the screen or dialog currently shown, looked up by answer number. getButton
     * returns the first match, so when two buttons share a number the one added earlier handles
     * the press. cleanButtons swaps in a new list instead of clearing this one.
     */
    protected ArrayList<HtmlButton> buttons = new ArrayList<>();
    /**
     * Image and device buttons, kept apart from buttons. They answer pin= and selection= callbacks
     * through setPin and processSelection.
     */
    protected ArrayList<HtmlButton> pinButtons = new ArrayList<>();

    /**
     * Value of the last selection button pressed, set by processSelection. htmlBluetoothSelector
     * waits for it to become non-null, and several dialog methods reset it to null when they
     * start.
     */
    private byte[] byteAnswer = null;
    /**
     * Values of non-keyboard pin buttons, in the order they were tapped. getReplicaStory starts it
     * as a new list and returns it. The Reset and Cancel buttons of htmlReplica replace it with an
     * empty list.
     */
    private List<byte[]> listAnswer = null;

    /**
     * Sleep in milliseconds between checks in the local factor technology selector. No other wait
     * loop uses it.
     */
    private int buttonSleepTime = 300;

    /**
     * Localized text source, set through setPeigRes. Many renderers call it without a null check,
     * so it must be set before the first render or language change.
     */
    private PeigRes peigRes;

    /**
     * 0 and null are the starting values before any answer is recorded.
     *
     * A value of -1 means no choice was made. It is reset before the selector is drawn, so an
     * answer left over from an earlier dialog cannot be mistaken for a new one.
     */
    int answer = 0;
    /**
     * Text sent back by the page as textresult, URL-decoded. getText, the settings name confirm,
     * workspace Proceed and the auto login buttons all read it. getText sets it to null after
     * reading.
     */
    String answerStr = null;

    /**
     * Board that the personal code dialog works on. getPictureBoardStory sets it,
     * htmlPersonalCodeDialog renders it, and setPin records keyboard taps on it.
     */
    private PictureBoardModel<byte[]> pictureBoard;

    /**
     * Certificates that have passed a check, keyed by the server address parseServerAddress
     * derives from the site and stored as Base64 text. A second add for the same address replaces
     * the first.
     */
    private HashMap<String, String> authCerts = new HashMap<String, String>();
    /**
     * Text in the address bar. setScreen empties it for every screen except MAIN, and the tab
     * operations and URL handlers empty it as well.
     */
    String search = "";
    /**
     * Position value sent with a websearch callback. Any command resets it to 0, and htmlTopBar
     * writes it into data-search-pos.
     */
    int searchPosition = 0;

    /**
     * Both flags start true. The first setScreen(MAIN) sets them to false, so the work guarded by
     * them runs once per instance.
     */
    private boolean doSync = true;
    private boolean doRead = true;
    /**
     * Field that the auto login capture buttons ask the user to pick next: login, password or
     * button.
     */
    protected String ubcIdSelector = null;
    /**
     * Tabs
     */
    protected TabControl tabControl;
    /*
     * Page loaded on the welcome screen while the setup is not finished
     * */
    private String proofUrl = null;
    
    /**
     * True while the readProviderValues Runnable is reading stored values. A second match that
     * arrives during that time returns at once, and every exit path of the Runnable sets the flag
     * back to false.
     */
    boolean readingValues = false;
	
	/**
	 * getPictureBoardStory copies title, message and selector into these fields so
	 * htmlPersonalCodeDialog can read them on each redraw. getReplicaStory reuses boardTitle for
	 * the replica heading.
	 */
	private String boardTitle;
	private String boardMessage = null;
	private boolean boardSelector = false;
	
	SimpleDateFormat df = new SimpleDateFormat("dd.M.yyyy, HH:mm");
    /**
     * True from the start of a certificate comparison until it passes, or until the error dialog
     * it posts has been answered. While it is true, checkCertificate returns false at once.
     */
    boolean certCheckRunning = false;


    /**
     * Reads the server commands when the GUI starts, so providers, proofUrl and the setup level
     * are in place before the first render.
     */
    @Override
    public void init() {
        readServerCommands();
    }


    /**
     * Always the production catalog address here. setFileJs takes its substitution value from this
     * method.
     */
    public String getCatalogAddress() {
        return CATALOG_PROD;
    }

    /**
     * Redirects peig directive to choosen screen
     */
    @Override
    public WebGuiAction processControlUrl(String url) {
        // Handles a URL raised by the control page. Parameters are read only from directive URLs
        // that contain a '?', so any other URL reaches the later checks with an empty map. The
        // first key present wins, in this order: command, pin, selection, button, textresult,
        // openurl, search, websearch. After them come the custom scheme, load and xopen checks. A
        // URL that matches none of these is passed through unchanged.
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
            // Any command resets the search position, so a later search starts from the top.
            this.searchPosition = 0;
            String cmdStr = params.get("command");
            PeigCommand command = PeigCommand.create(cmdStr);
            // If any other command arrives while the scan screen is shown, the scan stops first.
            // stopScan itself switches to MAIN or MYPEIG before the command's own branch runs.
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
                // Clears the cached script and its time on every method of the user command and
                // makes each method SCRIPT type. The next checkServerCommands therefore runs the
                // method's script instead of starting a cached login.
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
                // A new tab has no URL, so it is shown as the blank MAIN screen.
                setScreen(PeigCommand.MAIN);
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.CLOSE_BROWSER) {
                if (this.screenType == PeigCommand.BROWSER) {
                    this.stopBrowserActions();
                    setScreen(PeigCommand.MAIN);
                }
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.ACTIVATE_BROWSER_TAB) {
                // Tab switching is ignored while an AUTH screen is up, so a dialog cannot be
                // hidden behind another tab.
                if (this.screenType == PeigCommand.AUTH) {
                    action.setActionType(WebGuiActionType.NTD);
                    return action;
                } else if (this.screenType == PeigCommand.BROWSER) {
                    this.stopBrowserActions();
                }
                // A missing or unknown index that makes selectTab throw is swallowed here, and
                // REFRESH is still returned.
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
                    // The value is the bookmark id that htmlMainMenuBookmark writes through
                    // htmlCall(REMOVE_STAR, id).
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
                    // From MAIN, reload opens the URL of the first REFRESH command in store order.
                    // This is what the Refresh button on the waiting-for-approval card triggers.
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
                    // Removing a download also cancels it. Both download branches swallow any
                    // exception and set no action type, so the returned action keeps its default.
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
                // The flow is handed to invokeLater and NTD is returned at once. Run inline, the
                // blocking dialogs this flow opens would hold this call, and this call is also the
                // path that delivers the button press that ends them.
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
                // When adding is not allowed, nothing is posted, and NTD is returned either way.
                // The same pattern holds for REMOVE_CF below.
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
            } else if (command == PeigCommand.SET_COLOR) {
                setColor(params.get(PeigCommand.VALUE.name()));
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.PROOF_DEV) {
                // Toggles the setup level between finished and not started. A level of 0 or 1
                // becomes 2, and a level of 2 becomes 0.
                if (this.getPrefs().getSetup() < 2) {
                    this.getPrefs().setSetup(2);
                } else {
                    this.getPrefs().setSetup(0);
                }
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (command == PeigCommand.CONFIRMATION) {
                String value = params.get(PeigCommand.VALUE.name());
                try {
                    // A value that is not numeric is ignored. The settings page sends only 0, 1 or
                    // 2.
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
            // The value is the answer number of a pin button from the last render. Text that is
            // not numeric makes parseInt throw out of this method.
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
            // answer is stored before processButton runs. A blocking dialog that wakes because its
            // dialog was cleared therefore reads the number that was pressed.
            setAnswer(result);
            processButton(result);
            return action;
        } else if (params.get("textresult") != null) {
            cancelSoundPlay();
            cancelVibration();
            action.setActionType(WebGuiActionType.NTD);
            String textResult = params.get("textresult");
            // The decoded text is stored first, and then the button with answer 1 is fired. Text
            // input buttons in getText, the settings name and the workspace dialog all use answer
            // 1.
            setAnswerStr(URLDecoder.decode(textResult));
            processButton(1);
            refreshResources();
            return action;
        } else if (params.get("openurl") != null) {
            this.search = "";
            String seturl = params.get("openurl");
            if (seturl.equals("")) {
                setScreen(PeigCommand.MAIN);
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (seturl.indexOf(".") > -1) {
                if (!seturl.toLowerCase().startsWith("http")) {
                    seturl = "https://" + seturl;
                }
                action.setUrl(seturl);
                action.setActionType(WebGuiActionType.OPEN);
                // Marks the browser as the previous screen, so a later empty search in
                // processControlUrl returns to BROWSER instead of MAIN.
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
            // An empty search returns to whichever of BROWSER or MAIN was last. Text with a dot
            // opens as an address, with the http check here being case-sensitive. Any other text
            // opens the bookmark or provider that findUrl matches by exact name, and falls back to
            // a web search.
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
            // This branch does not return. Control falls to the end of the method, which sets the
            // original URL and PASS, after the search text has been stored and MAIN selected.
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
            if (!newUrl.startsWith("http")) {
                newUrl = "https://" + newUrl;
            }
            action.setUrl(newUrl);
            action.setActionType(WebGuiActionType.OPEN);
            return action;
        } else if (urlEntity.containsParam("xopen")) {
            action.setActionType(WebGuiActionType.XOPEN);
            action.setXUrl(urlEntity.getParams().get("xurl"));
            urlEntity.removeParam("xopen");
            urlEntity.removeParam("xurl");
            action.setUrl(urlEntity.stringValue());
            return action;
        }
        // Any URL that no check above claimed is passed on unchanged.
        action.setUrl(url);
        action.setActionType(WebGuiActionType.PASS);
        return action;
    }

    /**
     * Reads flag markers anywhere in the return URL by substring match. DISABLE_BC and ENABLE_BC
     * set bcDisabled, which makes checkServerCommands skip every URL. finalAction=NONE returns
     * true only while scanning. finalAction=MAIN switches to MAIN and returns true.
     * finalAction=RESET clears cookies, switches to MAIN, calls refreshResources and returns
     * false. The checks run in that order, so MAIN wins over RESET.
     */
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

    /**
     * Handles a URL from the content browser. Compared with processControlUrl, only the SCAN and
     * MAIN commands are acted on, and any other command falls to the final PASS. Preauth is also
     * handled here: the return check runs before the start check, so a page that completes a
     * redirect is not taken as a new one.
     */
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
                // Leaving for MAIN from inside a page also clears the current tab, so the main
                // screen shows in a blank tab.
                getTabControl().getCurrent().clear();
                setScreen(PeigCommand.MAIN);
                action.setActionType(WebGuiActionType.NTD);
                refreshResources();
                return action;
            }
        } else if (params.get("openurl") != null) {
            this.search = "";
            String seturl = params.get("openurl");
            if (seturl.equals("")) {
                setScreen(PeigCommand.MAIN);
                action.setActionType(WebGuiActionType.REFRESH);
            } else if (seturl.indexOf(".") > -1) {
                if (!seturl.toLowerCase().startsWith("http")) {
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
            if (!newUrl.startsWith("http")) {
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
        // Compares the content URL with the home address as a case-insensitive prefix. The result
        // is false when either value is null or empty, and in the base getContentUrl returns null.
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
        // Returns false when any enabled command has an UPLOAD method whose URL regex matches. It
        // also returns false for a null URL or when the check throws, and true otherwise. The loop
        // walks a copy of the command list, so changes to the stored list do not disturb it.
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
        // Works like canUpload but looks for DOWNLOAD methods. A matching method blocks the
        // download, a null URL or an exception gives false, and everything else gives true.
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

    /**
     * Always the http form. htmlCall and renderPinButtons build their callback URLs on this value.
     */
    public String getPeigDirective() {
        return "http://peigdirective";
    }

    @Override
    public PeigReturnCode setHomeAimUrl(String string) {
        return null;
    }

    /**
     * The transaction made this AIM the enforced home AIM: its GUI page opens in a new tab.
     */
    @Override
    public void enforceHomeAim(char[] sp, String homeAimGuiUrl) {
        // A null URL leaves tabs and screen untouched. The sp argument is not read.
        if (homeAimGuiUrl != null) {
            // the new tab loads the page itself
            addTab(homeAimGuiUrl);
            setScreen(PeigCommand.BROWSER);
            setDisplayMode(DisplayMode.BROWSER);
        }
    }

    public String getLastUrl() {
        // Null when the current tab has no history.
        return getTabControl().getLastUrl();
    }

    /**
     * Returns the first enabled command whose name equals the provider's name, or null when there
     * is none or no command list.
     */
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

    /**
     * Drops the cached scripts of the provider's enabled commands, so the next login match reads
     * the stored values again.
     */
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

    
    /**
     * Called with each loaded URL, and skipped entirely while bcDisabled is set. Any URL that
     * contains commandEditPage first triggers the processUserCommands hook. For every enabled
     * command with methods, each method whose regex matches is acted on, and the loop walks a copy
     * of the command list. Any exception is logged.
     */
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
                for (final ServerCommand cmd : new ArrayList<ServerCommand>(getServerCommands().getServerCommands())) {
                    if (cmd.isDisabled() || cmd.getMethods() == null) {
                        continue;
                    }
                    for (final ServerMethod method : cmd.getMethods().getList()) {
                        if (url != null && method.getUrl() != null && checkRegex(method.getUrl(), url)) {
                            // A login-type match starts reading stored values and ends the whole
                            // scan. This covers LOGIN outside USER commands, SERVER_LOGIN and
                            // PREAUTH.
                            if ((method.getType() == CommandType.LOGIN && cmd.getType() != ControlType.USER) || method.getType() == CommandType.SERVER_LOGIN || method.getType() == CommandType.PREAUTH) {
                                readProviderValues(cmd, method);
                                return;
                            }
                            else if (method.getType() == CommandType.SCRIPT) {
                                // A SCRIPT match runs its script and the scan continues, so one
                                // URL can run several scripts in command order. A failing script
                                // is logged without stopping the rest.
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
     * Returns true when the URL is empty or when no VALIDATE or ENFORCE method matches, and false
     * when the check throws. Only the first matching method of that kind decides the result.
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
                                // checkCertificate returns true when the command carries no
                                // certificate. It returns false when a check is already running or
                                // when the certificate does not match.
                                return checkCertificate(url, cmd);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e("WebGuiPrototype", e);
            return false;
        }
        return true;
    }

    
    
    /**
     * Reads the stored values for the command, named by its display name and scoped by its spid.
     * The work runs inside a Runnable handed to invokeLater, which can block on verifyDialog and
     * displayWarning. At the end it fills the command's scripts and runs this method's cached
     * script.
     */
    public void readProviderValues(final ServerCommand cmd, final ServerMethod method) {
        final String scopeStr = cmd.getSpid();
        final String varName = cmd.getDisplayName();

        invokeLater(new Runnable() {
            @Override
            public void run() {
                // A cached script is used at once when its time is zero or less, or already in the
                // past. A future time falls through to a fresh read.
                if (method.getCachedScript() != null && (method.getCachedScriptTime() <= 0 || System.currentTimeMillis() > method.getCachedScriptTime())) {
                    startLogin(method.getCachedScript());
                    return;
                }
                if (readingValues) {
                    return;
                }
                readingValues = true;
                // The stored variable check runs twice. When values exist, AUTH is shown, and for
                // LOGIN methods the user is asked first; answer 0 (No) goes back to the browser
                // and ends the read.
                if (hasBrowserVars(scopeStr, varName)) {
                    setDisplayMode(DisplayMode.AUTH);
                    setScreen(PeigCommand.AUTH);
                    refreshResources();
                    if (method.getType() == CommandType.LOGIN) {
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
                    // A null read result shows a blocking warning, then returns to MAIN and
                    // releases readingValues.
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
                // For any method type, a non-empty read fills every script of the command and then
                // runs this method's cached script. An empty or failed read starts nothing.
                if (browserVars != null && browserVars.size() > 0 && method.getType() != CommandType.LOGIN) {
                    cacheValues(cmd, browserVars);
                    startLogin(method.getCachedScript());
                }
                if (browserVars != null && browserVars.size() > 0 && method.getType() == CommandType.LOGIN) {
                    cacheValues(cmd, browserVars);
                    startLogin(method.getCachedScript());
                }
                // Reached after a logged exception as well, so readingValues is always released.
                readingValues = false;
            }
        });
    }

    
    /**
     * Asks a PeigCorePublic built on the workflow's environment for the home GUI URL. A new
     * wrapper is made on each call.
     */
    @Override
    public String getMyPeigAddress() {
        PeigCorePublic core = new PeigCorePublic(0, getWorkflow().getPeigCoreEnv());
        return core.getHomeAimGuiUrl(getLoginProcessor().getPeigSender(null));
    }

    
    /**
     * Switches to BROWSER and calls refreshResources before running the script. A failing script
     * is logged, and the base executeSrcipt does nothing.
     */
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
     * Fills the {name} placeholders of each method script from the first variable read. For
     * example, a stored login of ann turns fill({login}) into fill(ann). Processing stops at the
     * first method without a script, and also when the list is empty or its value does not
     * deserialize to ServerVars.
     */
    private void cacheValues(ServerCommand cmd, List<PeigCoreBrowserVariable> list) {
        for (ServerMethod method : cmd.getMethods().getList()) {
            String script = method.getScript();
            if (list == null || list.size() == 0) {
                return;
            }
            if (script != null) {
                // Only the first variable is used. readProviderValues asks for exactly one name.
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
     * Any exception gives false. That includes a null scope, which throws at toCharArray.
     */
    public boolean hasBrowserVars(String scopeStr, String varName) {
        try {
            PeigCorePublic core = new PeigCorePublic(0, getWorkflow().getPeigCoreEnv());
            return core.isBrowserVariable(getLoginProcessor().getPeigSender(scopeStr), scopeStr.toCharArray(),  varName);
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
        // Clearing the cached scripts means the next login for this provider reads the stored
        // values again.
        cleanCachedValues(prov);
    }

    
    /**
     * Registers a cancel button with answer 0 that the dialog places itself. Without onClose, a
     * press clears dialog through processButton. With onClose, the press only posts onClose, and
     * dialog stays set until something else clears it.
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
     * onClose must not be null, because the wrapper calls it unconditionally. addButton has
     * already registered the button before the second add below.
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
     * Switches the visible screen and applies that screen's side effects. Sound and vibration
     * always stop. AUTH is the only screen that keeps bring-to-front active. Every screen except
     * MAIN empties the search text. The direct assignments to screenType elsewhere skip all of
     * this.
     */
    public void setScreen(PeigCommand screenName) {
        Log.d("WebGuiPrototype", "SetScreenType: " + screenName.name());
        
        cancelSoundPlay();
        cancelVibration();
        screenType = screenName;
        // MAIN stops browser actions and resets the names, and resetNames calls cleanup. Switching
        // to MAIN therefore clears dialog and buttons, which ends any blocking dialog loop that is
        // waiting.
        if (screenName == PeigCommand.MAIN) {
            stopBrowserActions();
            cancelBringFront();
            setDisplayMode(DisplayMode.DEFAULT);
            resetNames();
            // doRead and doSync drop to false on the first switch to MAIN and stay false.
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
            // SETTINGS and DOWNLOADS reuse the tab already showing them. Without one, a blank
            // current tab is taken over; if the current tab has a URL, a new tab is added and
            // marked with this screen.
            Tab tab = tabControl.findByScrenType(screenName); 
            if (tab == null) {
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
            // loadMyPeig ends in loadPage, which calls setScreen(BROWSER). After this branch
            // screenType is BROWSER, with lastScreen set to MAIN.
            setDisplayMode(DisplayMode.BROWSER);
            lastScreen = PeigCommand.MAIN;
            loadMyPeig("/peigsPage");
        }
        else if (screenName == PeigCommand.BACKUP) {
            // As with MYPEIG, the load leaves screenType at BROWSER. lastScreen is MYPEIG so a
            // later step can go back there.
            setDisplayMode(DisplayMode.BROWSER);
            lastScreen = PeigCommand.MYPEIG;
            loadMyPeig("/backupPage");
        }
        else if (screenName == PeigCommand.UBC_SHOW_DIALOG) {
            // Opening the auto login editor turns a USER_TEST command back into USER.
            setDisplayMode(DisplayMode.DEFAULT);
            ServerCommand cmd = getUserCommand();
            if (cmd != null)
                cmd.setType(ControlType.USER);
        }
        else if (screenName == PeigCommand.UBC_INIT_CAPTURE) {
            setDisplayMode(DisplayMode.BROWSER);
        }
        if (screenName != PeigCommand.AUTH) {
            cancelBringFront();
        }
        if (screenName != PeigCommand.MAIN) {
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

    /**
     * The base returns null, so isMypeig is false and saveUserCommand gets no content URL unless a
     * subclass overrides this.
     */
    public String getContentUrl() {
        return null;
    }

    
    /**
     * No-op in the base. startLogin and checkServerCommands call it to run scripts in the page.
     */
    public void executeSrcipt(String script) {
        
    }

    
    /**
     * Returns null in the base. Most setters check for null, but renderScreen, htmlTopBar,
     * htmlSettings, readServerCommands and wipe use it without a check, so a subclass must return
     * an instance.
     */
    public Prefs getPrefs() {
        return null;
    }

    
    /**
     * Defaults to en when there are no preferences.
     */
    public String getLanguage() {
        if (getPrefs() != null) {
            return getPrefs().getLanguage();
        }
        return "en";
    }

    
    /**
     * peigRes must already be set, because it is updated even when there are no preferences.
     */
    public void setLanguage(String lang) {
        if (getPrefs() != null) {
            getPrefs().setLanguage(lang);
        }
        this.peigRes.setLang(lang);
        refreshResources();
    }

    /**
     * Zero-based color index, and 0 when there are no preferences.
     */
    public int getColor() {
        if (getPrefs() != null) {
            return getPrefs().getAppColor();
        }
        return 0;
    }

    
    /**
     * Takes the one-based value the settings page sends and stores it zero-based, so "3" stores 2.
     * Text that is not numeric throws NumberFormatException.
     */
    public void setColor(String color) {
        if (getPrefs() != null) {
            getPrefs().setAppColor(Integer.parseInt(color)-1);
        }
        refreshResources();
    }

    
    /**
     * Only cz maps to CZ. Null, en and any other code map to EN.
     */
    public String getLanguageStr() {
        Log.d(getLanguage());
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
     * Falls back to the localized not-named text when there are no preferences or the stored name
     * is null or empty.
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
     * Level 1 maps to the lev_2 text and level 2 to the lev_3 text. Level 0 and any other value
     * map to lev_1.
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

    
    /**
     * Any positive level counts as visible.
     */
    public String getVisibilityStr(int level) {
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
     * Reports on when there are no preferences.
     */
    public boolean isOn() {
        if (getPrefs() != null) {
            return getPrefs().isOn();
        }
        return true;
    }

    
    
    /**
     * The LoginProcessor status is updated even when there are no preferences to store the value
     * in.
     */
    public void setOn(boolean enabled) {
        if (getPrefs() != null) {
            getPrefs().setOn(enabled);
        }
        LoginProcessor.setPeigStatus(enabled);
    }

    /**
     * Always false in the base, whatever setSoundAlertOn stored.
     */
    public boolean isSoundAlert() {
        return false;
    }

    
    public void setSoundAlertOn(boolean sound) {
        if (getPrefs() != null) {
            getPrefs().setSound(sound);
        }
    }

    
    /**
     * A null site or certificate is ignored. The key is the server address, so all pages of one
     * host share one entry.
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
     * True only when a certificate was stored for the host and it equals the Base64 encoding of
     * the certificate the browser reports now. A missing entry or no browser certificate gives
     * false.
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
        
        // The base getBrowserCertificate(String) ignores the address.
        byte[] tmpCert = getBrowserCertificate(tmp); 
        if (tmpCert == null) {
            return false;
        }
        String comparedCert = Base64.encode(tmpCert);
        return comparedCert.equals(crt);
    }

    
    /**
     * New lists replace the old ones, so a reference taken earlier still sees the previous
     * buttons.
     */
    protected void cleanButtons() {
        buttons = new ArrayList<>();
        pinButtons = new ArrayList<>();
    }

    /**
     * Returns dialog with at most one placeholder replaced, checked in the order PF, REPLICA,
     * BTLIST. Because the substitution happens at render time, each render rebuilds that content
     * and registers its buttons again. Null dialog gives an empty string, and a generator
     * exception is logged and also gives an empty string.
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

    /**
     * Clearing dialog ends any blocking loop that polls it, and the button lists are replaced.
     */
    @Override
    public void cleanup() {
        this.dialog = null;
        cleanButtons();

        refreshResources();
    }

    /**
     * Forgets the provider shown by setupDisplay, then runs cleanup.
     */
    public void resetNames() {
        spid = null;
        providerName = null;

        cleanup();
    }

    /**
     * Linear search. The first button registered with this answer wins.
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
     * A button with an action only has its action posted, and dialog is left as it is, so the
     * action must clear dialog itself if the wait should end. A button without an action, or an
     * unknown number, clears dialog. Example: the OK of verifyDialog has no action, so answer 1 is
     * stored by processControlUrl, dialog becomes null, and verifyDialog returns 1.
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

    /**
     * byteAnswer takes the button's value even when an action follows. The same rule as
     * processButton applies: only a missing button or an action-less button clears dialog.
     */
    public void processSelection(int result) {
        HtmlButton button = getPinButton(result);
        if (button != null) {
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

    
    /**
     * A scan started from MYPEIG returns there, and any other scan returns to MAIN.
     */
    public void stopScan() {
        if (this.lastScreen == PeigCommand.MYPEIG) {
            setScreen(PeigCommand.MYPEIG);
        }
        else {
            setScreen(PeigCommand.MAIN);
        }
        refreshResources();
    }

    
    
    /**
     * The base records the page in the current tab's history, using the URL as its own title, and
     * shows BROWSER. It does not fetch anything itself.
     */
    @Override
    public void loadPage(String page) {
        Log.d("WebGuiPrototype", "loadPage: " + page);
        if (getTabControl() != null && getTabControl().getCurrent() != null) {
            getTabControl().getCurrent().addHistory(page, page, false);
        }
        setScreen(PeigCommand.BROWSER);
        setDisplayMode(DisplayMode.BROWSER);
    }

    
    /**
     * Returning false in the base sends browser-ext URLs on to the final PASS in
     * processContentUrl.
     */
    @Override
    public boolean loadPageExternal(String page) {
        return false;
    }

    
    public void displayLoading() {
        
    }

    

    /**
     * Registers a button so processButton can find it by x. A null css keeps HtmlButton's own
     * default.
     */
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

    
    /**
     * Same as addButton but of NAVIGATION type.
     */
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

    
    


    /**
     * Goes into pinButtons, not buttons. These are answered through the pin= and selection=
     * callbacks.
     */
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

    /**
     * A typed answer also ends the alert sound and vibration.
     */
    public void setAnswerStr(String answerStr) {
        cancelSoundPlay();
        cancelVibration();
        this.answerStr = answerStr;
    }

    
    /**
     * The number must belong to a button in pinButtons from the current render. KEYBOARD taps are
     * recorded on the picture board by answer, and any other type appends its value to listAnswer.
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

    
    /**
     * Called after nearly every state change in this class.
     */
    @Override
    public abstract void refreshResources();

    
    public String getFontResource(String resource) {
        return "";
    }

    
    public String getCsstResource(String resource) {
        return "";
    }

    
    public void onPageFinished() {}

	/**
	 * Synchronized, so two renders cannot interleave. The render methods reset and refill the
	 * shared button lists while they build the page.
	 */
	@Override
	public synchronized String renderScreen() {
		Log.d(WebGuiPrototype.class.getSimpleName() + "", "Render screen, screenType=" + screenType + " last screen=" + lastScreen);
		StringBuilder sb = new StringBuilder();
		
		sb.append("<html>");
		sb.append("<head>");
		sb.append("<meta charset=\"UTF-8\" />");
		sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
		sb.append(manageStyle());
		
		sb.append("</head>");
		
		sb.append("<body id='peig-" + screenType.name().toLowerCase() + "' class=''>");
		
		// Reads the commands again on every MAIN render while setup is below 2, and on every
		// render while setup is 1. The && binds first. A render can therefore notice approval
		// without a restart.
		if (getPrefs().getSetup() < 2 && screenType == PeigCommand.MAIN || getPrefs().getSetup() == 1) {
			readServerCommands();
		}
		
		if (screenType == PeigCommand.MAIN) {
			// Subclass hook, run only for MAIN and before the setup check below.
			checkSystem();
		}
		
		// The field itself changes to WELCOME, not just this render.
		if (getPrefs().getSetup() < 2 && screenType == PeigCommand.MAIN) {
			screenType = PeigCommand.WELCOME;
		}
		
		// With a proof URL known, loadPage switches screenType to BROWSER before the branches
		// below. htmlWelcome therefore appears only while proofUrl is null.
		if (screenType == PeigCommand.WELCOME && getPrefs().getSetup() < 2 && proofUrl != null) {
			loadPage(proofUrl);
		}
		
		sb.append(htmlTopBar());
		
		
		if (screenType == PeigCommand.MAIN) {
			sb.append("<div class='app-container'>");
			sb.append(htmlMain());
			sb.append("</div>");
		} else if (screenType == PeigCommand.WELCOME) {
			sb.append(htmlWelcome());	
		} else if (screenType == PeigCommand.WORKSPACE) {
			sb.append(htmlWorkspace());

		} else if (screenType == PeigCommand.SETTINGS) {
			sb.append(htmlSettings());	
		} else if (screenType == PeigCommand.DOWNLOADS ) {
			sb.append("<div id='downloads'>");
			sb.append(htmlDownloads());
			sb.append("</div>");
		} else if (screenType == PeigCommand.TABS_MOBILE ) {
			sb.append(htmlTabsMobile());
		} else if (screenType == PeigCommand.SCAN ) {
			// nothing to do
		} else if (screenType == PeigCommand.AUTH) {
			// On AUTH the open dialog is drawn. Without one, the spinner is drawn.
			if (dialog != null) {
				sb.append(updateDialog());
			} else {
				sb.append(htmlWorking());
			}
		} else if (screenType == PeigCommand.WORKING) {
			sb.append(htmlWorking());
		} else if (screenType == PeigCommand.FINISH) {
			sb.append(htmlFinish());
		} else if (screenType == PeigCommand.BROWSER ) {
			// The browser screen adds no content of its own, only a style that stops the page and
			// top bar from scrolling.
			sb.append("<style>body, #top-bar {overflow: hidden!important;}</style>");
		} else if (screenType == PeigCommand.MYPEIG ) {
		} else if (screenType == PeigCommand.UBC_SHOW_DIALOG) {
			sb.append(htmlUBCDialog());
		} else if (screenType == PeigCommand.ANDROID_UPDATE) {
			sb.append(htmlAndroidUpdate());
		} 
		
		sb.append(manageJs());
		
		sb.append("</body>");
		sb.append("</html>");
		
		boolean FULL_LOG = false; 
		if (FULL_LOG) {
			Log.d(WebGuiPrototype.class.getSimpleName() + "", sb.toString());
		}
		return sb.toString();
	}

	
	
	
	protected void checkSystem() {
		
	}

	
	
	
	protected String htmlAndroidUpdate() {
		return "";
	}

	public  String manageStyle() {
		return "<link rel='stylesheet' href='style.css'>";
	}

	
	/**
	 * downloadRefresh is called only on the downloads screen.
	 */
	public String manageJs() {
		StringBuilder sb = new StringBuilder();
		sb.append("<script src='peig.js' type='text/javascript'></script>");
		if (screenType == PeigCommand.DOWNLOADS) {
			sb.append("<script>downloadRefresh();</script>");
		}
		return sb.toString();
	}

	
	protected String htmlCall (PeigCommand cmd) {
		return " onclick='callPeig(\"" + getPeigDirective() + "?command=" + cmd.name() + "\"); return true;' ";
	}

	
	/**
	 * stopPropagation keeps a click on a close icon inside a tab from also activating the tab.
	 * value is inserted as is, so callers pass ids and numbers.
	 */
	protected String htmlCall (PeigCommand cmd, String value) {
		return " onclick='event.stopPropagation(); callPeig(\"" + getPeigDirective() + "?command=" + cmd.name() + "&VALUE=" + value + "\"); return true;' ";
	}

	
	protected String htmlHref (String url) {
		return " href='https://load?" + escapeHtml(url) + "' ";
	}

	/**
	 * Escapes both quote kinds, because the generated attributes use single quotes and the entity
	 * text uses double quotes. Null input returns null.
	 *
	 * Escapes the five HTML-special characters in a single pass, so generated entities are never
	 * escaped again. For example, a<b'c becomes a&lt;b&#39;c. Null is returned unchanged.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

		

	/**
	 * Wraps the bytes as a Base64 PNG data URL. css is not escaped, so callers pass fixed class
	 * names.
	 */
	protected String htmlImage(byte[] iconData, String css) {
		return "<img class='" + css + "' src='data:image/png;base64," + Base64.encode(iconData) + "' />";
	}

	/**
	 * data is taken as already Base64-encoded. Null gives an empty source rather than the text
	 * null.
	 */
	protected String htmlImage(String data, String css) {
		if (data == null) {
			data = "";
		}
		return "<img class='" + css + "' src='data:image/png;base64," + escapeHtml(data) + "' />";
	}

	


	/**
	 * Favorites first, then either the provider tiles or the waiting-for-approval card when there
	 * are no providers. The main-search container is left empty.
	 */
	protected String htmlMain() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("<div id='main-normal'>");
		
		sb.append(htmlMainMenuBookmark());
		
		// A null list counts as empty here, but htmlMainSearch and findUrl iterate providers
		// without this check.
		if (providers == null || providers.size() == 0) {
			sb.append(htmlMainMenuEmpty());
		} else {	
			sb.append(htmlMainMenuIcons());
		}
		sb.append("</div>");
		
		
		sb.append("<div id='main-search' class='hidden d-flex justify-content-center'>");
		sb.append("</div>");
		
		return sb.toString();
	}

	
	


	/**
	 * Builds the toolbar: back, forward and reload; the address section; the tabs, downloads and
	 * settings buttons; and, in landscape, the tab bar. Which controls are active depends on
	 * screenType, the setup level and the orientation.
	 */
	protected String htmlTopBar() {

		StringBuilder sb = new StringBuilder();

		boolean forward = true;
		boolean showAddress = true; 
		String title = null;
	
		
		// WELCOME and WORKSPACE show a fixed title in place of tab titles, with no forward button
		// and no address field.
		if (screenType == PeigCommand.WELCOME) {
			forward = false;
			showAddress = false;
			
			title = "Welcome to Peig";
		} else if (screenType == PeigCommand.WORKSPACE) {
			forward = false;
			showAddress = false;
			
			title = "Join workspace";
		} else {
			if (getPrefs().getSetup() < 2) {
				showAddress = false;
			}
		}


		boolean isBrowser = (screenType == PeigCommand.BROWSER);

		// AUTH and FINISH lock navigation: no back, reload or address, and no tab management.
		boolean isAuth = (screenType == PeigCommand.AUTH || screenType == PeigCommand.FINISH);
		if (isAuth) {
			isBrowser = false;
			showAddress = false;
		}
		
		// Tabs can be managed only outside AUTH and FINISH, after setup reaches 2, and not while
		// scanning.
		boolean canManageTabs = (!isAuth && getPrefs().getSetup() >= 2 && screenType != PeigCommand.SCAN);
		
		
		sb.append("<div id='top-bar' class='bg-black p-1'>");

		sb.append("<div class='toolbar '>");
		sb.append("<div class='toolbar__section '>");

		String hide = "";
		// In portrait the navigation buttons carry the hide class.
		if (!isLandscape()) {
			hide = " app-button-hide ";
		}
		
		PeigCommand backCmd = null;
		
		// Back goes to WELCOME from the workspace screen, stops a scan, and otherwise steps back
		// in history. MAIN and screens not listed get a disabled back button.
		if (screenType == PeigCommand.WORKSPACE) {
			backCmd = PeigCommand.WELCOME;
		} else if (isBrowser) {
			backCmd = PeigCommand.BROWSER_BACK;
		} else if (screenType == PeigCommand.MAIN) {
			
		} else if (screenType == PeigCommand.SCAN) {
			backCmd = PeigCommand.STOP_SCAN;
		} else if (screenType == PeigCommand.SETTINGS) {
			backCmd = PeigCommand.BROWSER_BACK;
		} else if (screenType == PeigCommand.DOWNLOADS) {
			backCmd = PeigCommand.BROWSER_BACK;
		}
		
		// Auth screens always get the disabled back button, whatever was chosen above.
		if (isAuth) {
			backCmd = null;
		}
		
		if (backCmd != null) { 
			sb.append("<span class='app-button " + hide + "clickable ' " + htmlCall(backCmd) + " >");
			sb.append("<svg><use xlink:href='sprite.svg#icon-chevron-left'></use></svg>");
			sb.append("</span>");
		} else {
			sb.append("<button class='app-button  disabled " + hide + "' disabled>");
			sb.append("<svg><use xlink:href='sprite.svg#icon-chevron-left'></use></svg>");
			sb.append("</button>");
		}
		
		
		// Forward is live only where forward stayed true and the tab has a next history entry.
		if (forward && canGoForward()) {
			sb.append(" <span class='app-button " + hide + "clickable ' " + htmlCall(PeigCommand.BROWSER_FORWARD) + " >");
			sb.append("<svg><use xlink:href='sprite.svg#icon-chevron-right'></use></svg>");
			sb.append("</span>");
		} else {
			sb.append(" <button class='app-button " + hide + " disabled '  disabled  >"); 
			sb.append("<svg><use xlink:href='sprite.svg#icon-chevron-right'></use></svg>");
			sb.append("</button>");
		}

		
		// Reload is disabled on auth screens only. Everywhere else it sends BROWSER_RELOAD, which
		// reloads the page in the browser and the refresh command on MAIN.
		if (!isBrowser && isAuth) {
			sb.append(" <button class='app-button " + hide + " disabled ' disabled >"); 
			sb.append("<svg><use xlink:href='sprite.svg#icon-refresh'></use></svg>");
			sb.append("</button>");
		} else {
			sb.append(" <span class='app-button " + hide + "clickable ' " + htmlCall(PeigCommand.BROWSER_RELOAD) + " >");
			sb.append("<svg><use xlink:href='sprite.svg#icon-refresh'></use></svg>");
			sb.append("</span>");
		}



		sb.append("</div>"); // <!--  end .toolbar__section  -->

		String disabled = "";
		if (!showAddress) {
			disabled = "disabled";
		}
		sb.append("<div class='toolbar__section  toolbar__section--address'>");
		// While scanning, the address section is replaced by the scan title.
		if (screenType == PeigCommand.SCAN) {
			sb.append(" <h5 class=''>");

			sb.append(peigRes.get_qr_scan());
			sb.append("</h5>");
		} else if (isBrowser ) {
			
			
			
			// In the browser the field shows typed search text if there is any, and otherwise the
			// last URL of the tab.
			String searchBarUrl = getLastUrl();
			if (searchBarUrl == null) {
				searchBarUrl = "";
			}
			
			// Shows a filled star when the URL is bookmarked. The empty clickable star appears
			// only where tabs can be managed.
			Bookmark bookmark = persistence.findBookmark(searchBarUrl);
			boolean starred = (bookmark == null ? false : true);
			
			
			sb.append("<label class='addressbar '>");
			
			sb.append("<span style='padding-top:10px;padding-bottom:10px; padding-right: 40px;' id='bookmark' ");
			if (canManageTabs) {
				sb.append(" class = 'clickable '");
				sb.append(" onclick='event.stopPropagation(); callPeig(\"" + getPeigDirective() + "?command=" + PeigCommand.BROWSER_BOOKMARK.name() + "\"); bookmark(); return false;' ");
			} else {
				sb.append(" class = ''");
			}
			sb.append( ">");
			if (starred) {
				sb.append("<span class=\"addressbar__icon\"><svg><use xlink:href='sprite.svg#icon-star-full'></use></svg></span>");
			} else if (canManageTabs) {
				sb.append("<span class=\"addressbar__icon\"><svg><use xlink:href='sprite.svg#icon-star'></use></svg></span>");
			}
			sb.append("</span>");

			
			
			// When the page URL contains the first enabled title command's URL, the field is left
			// blank and that command's display name becomes the placeholder.
			String displayUrl = searchBarUrl;
			if (search != null && !"".equals(search)) {
				displayUrl = search;
			} else {
				displayUrl = searchBarUrl;
			}
			
			// only the first enabled browser title command is checked
			String placeholder = getPeigRes().get_search();
			for (ServerCommand x : getServerCommands().getServerCommands()) {
				if (x.getType() == ControlType.BROWSER_TITLE && !x.isDisabled()) {
					if (searchBarUrl.indexOf(x.getUrl()) > -1) {
						displayUrl = "";
						placeholder = x.getDisplayName();
					}
					break;
				}
			}
			
			sb.append(" <input id='peig-search' " + disabled + " onInput='openSearch(event);' onkeyup='openPage(event);'  type='url' value='" + escapeHtml(displayUrl) + "' " + "placeholder='" + escapeHtml(placeholder) + "' class='text-center addressbar__input' " + "autocomplete='off' ");
			sb.append(">");
			sb.append("<span class='addressbar__close ' onclick='clearSearch();'>");
			sb.append("<svg><use xlink:href='sprite.svg#icon-close'></use></svg>");
			sb.append("</span>");
			sb.append("</label>");
		} else {
			sb.append("<label class=\"addressbar\">");

			// Outside the browser, data-search and data-search-pos carry the typed text and the
			// websearch position into the page.
			sb.append(" <input id='peig-search' " + disabled + " data-search='" + escapeHtml(search) + "' data-search-pos='" + searchPosition + "' onInput='openSearch(event);' onkeyup='openPage(event);'  type='url' placeholder='" + escapeHtml(getPeigRes().get_search()) + "' class='text-center addressbar__input' ");
			if (search != null) {
				sb.append(" value='" + escapeHtml(search) + "' ");
			}
			sb.append("/>");
			sb.append("<span class='addressbar__close ' onclick='clearSearch();'>");
			sb.append("<svg><use xlink:href='sprite.svg#icon-close'></use></svg>");
			sb.append("</span>");
			sb.append("</label>");
		}
		sb.append("</div>"); // end .toolbar__section




		sb.append("<div class='toolbar__section '>");

		// In portrait, the tabs overview is opened from here. On that overview the button opens a
		// new main tab, linking through load to the last URL when there is one and otherwise going
		// to MAIN.
		if (!isLandscape()) {
			if (!isAuth) {
				if (screenType != PeigCommand.TABS_MOBILE) {
					sb.append("<span class='app-button clickable ' " + htmlCall(PeigCommand.TABS_MOBILE) + " >");
					sb.append("<svg><use xlink:href='sprite.svg#icon-plus-squared'></use></svg>");
					sb.append("</span>");
				} else {
					//  create new main tab
					if (getLastUrl() != null) {
						sb.append("<a class='app-button clickable ' " + htmlHref(getLastUrl())+ ">");
						sb.append("<svg><use xlink:href='sprite.svg#icon-plus-squared'></use></svg>");
						sb.append("</a>");
					} else {
						sb.append("<span class='app-button clickable ' " + htmlCall(PeigCommand.MAIN) + " >");
						sb.append("<svg><use xlink:href='sprite.svg#icon-plus-squared'></use></svg>");
						sb.append("</span>");
					}
				}
			} else {
				sb.append(" <span class='app-button  disabled '>");
				sb.append("<svg><use xlink:href='sprite.svg#icon-plus-squared'></use></svg>");
				sb.append("</span>");
			}
		}

		// Downloads and settings are hidden behind a disabled icon on auth screens.
		if (!isAuth) {
			sb.append("<span class='app-button clickable ' " + htmlCall(PeigCommand.DOWNLOADS) + " >");
			sb.append("<svg><use xlink:href='sprite.svg#icon-downloads'></use></svg>");
			sb.append("</span>");
			
			sb.append("<span class='app-button clickable ' " + htmlCall(PeigCommand.SETTINGS) + " >");
			sb.append("<svg><use xlink:href='sprite.svg#icon-dots'></use></svg>");
			sb.append("</span>");
		} else {
			sb.append(" <span class='app-button  disabled '>");
			sb.append("<svg><use xlink:href='sprite.svg#icon-dots'></use></svg>");
			sb.append("</span>");
		}
		sb.append("</div>"); // end .toolbar__section

		sb.append("</div>"); // end .toolbar

		// Only landscape shows the tab bar, and it is drawn inside the top bar.
		if (isLandscape()) {
			sb.append(htmlTabs(title, canManageTabs));
		}

		sb.append("</div>"); // end #top-bar

		return sb.toString();
		
	}

	



	/**
	 * Draws one entry per tab in map order, marks the current tab active, and adds close and add
	 * buttons only when tabs can be managed. A non-null title replaces every tab's title.
	 */
	protected String htmlTabs(String title, boolean canManageTabs) {
		
		StringBuilder sb = new StringBuilder();
		
		if (getTabControl().count() > 0) {
			sb.append("<div class='tabsbar '>");
			
			for (Map.Entry<String, Tab> set : getTabControl().getTabs().entrySet()) {
				
				Tab tab = set.getValue();
				String tmpClass = "";
				String tmpTitle = title;

				// A tab's own title is used only when no fixed title was passed.
				if (tmpTitle == null) {
					tmpTitle = tab.getTitle();

					// Titles of binding, onboarding and authentication pages are replaced with a
					// fixed Authenticating text.
					if (tmpTitle != null && (tmpTitle.indexOf("dralenia-binder") > -1 || tmpTitle.indexOf("dralenia-onboard") > -1  || tmpTitle.indexOf("authenticateCheck") > -1 )) {
						tmpTitle = "Authenticating ...";
					}

					if (tmpTitle == null || tmpTitle.trim().length() == 0 ) {
						tmpTitle = peigRes.get_new_tab();
					}
				}
				
				if (canManageTabs) {
					tmpClass += "clickable ";
				}
				
				// The active tab is found by comparing its index with the current tab's index.
				if (tabControl.getCurrent().getIndex().equals(tab.getIndex())) {
					tmpClass += " tabsbar__tab--active  ";
				}

				sb.append("<div " + htmlCall(PeigCommand.ACTIVATE_BROWSER_TAB, "" + tab.getIndex()) + " class='app-button tabsbar__tab " + tmpClass + "'>");
				if (tab.getIcon() != null && !"".equals(tab.getIcon())) {
					sb.append(htmlImage(tab.getIcon(), ""));
				} else {
					sb.append("<svg><use xlink:href='sprite.svg#icon-cube'></use></svg>");
				}
				sb.append("<span>");
				sb.append(escapeHtml(tmpTitle));
				sb.append("</span>");
				
				if (canManageTabs) {
					sb.append("<span class=' tabsbar-close clickable ' " + htmlCall(PeigCommand.CLOSE_BROWSER_TAB, "" + tab.getIndex()) + " >");
					sb.append("<svg><use xlink:href='sprite.svg#icon-close'></use></svg>");
					sb.append("</span>");
				}
				sb.append("</div>"); // end div .tabsbar__tab
			}
			
			if (canManageTabs) {
				sb.append("<button class='app-button ' " + htmlCall(PeigCommand.ADD_BROWSER_TAB) + " ><svg><use xlink:href='sprite.svg#icon-plus'></use></svg></button>");
			}
			
			sb.append("</div>"); // end div .tabsbar
		}
				
		return sb.toString();
	}

	
	/**
	 * Full-page tab list for portrait. Each entry activates its tab, and its close link also says
	 * active tab for the current one.
	 */
	protected String htmlTabsMobile() {
		StringBuilder sb = new StringBuilder();

		sb.append("<div class='page-container bg-dark3 pt-2 pb-1'>");

		sb.append("<button class='btn btn-large ' " + htmlCall(PeigCommand.ADD_BROWSER_TAB) + " ><span class='btn__icon'><svg><use xlink:href='sprite.svg#icon-plus'></use></svg></span> <span class='btn__title'>Add tab</span></button>");
		sb.append("<div class='tab-items'>");
		sb.append("<div class='tab-items__content'>");
		

		for (Map.Entry<String, Tab> set : getTabControl().getTabs().entrySet()) {
			Tab tab = set.getValue();
			
			String tmpClass = "";
			String tmpTitle = tab.getTitle();
			// A tab without a title is shown as New tab.
			if (tmpTitle == null) {
				tmpTitle = "New tab";
			}

			if (getTabControl().isCurrent(tab)) {
				tmpClass = " tab-item--active";
			}
		
			sb.append("<div class='tab-item " + tmpClass + "'>");
				
			sb.append("<div class='tab-item__main clickable' " + htmlCall(PeigCommand.ACTIVATE_BROWSER_TAB, "" + tab.getIndex()) + ">");
			sb.append("<div class='tab-item__icon'>");
			if (tab.getIcon() != null && !"".equals(tab.getIcon())) {
				sb.append(htmlImage(tab.getIcon(), " tab-item__icon"));
			} else {
				sb.append("<svg><use xlink:href='sprite.svg#icon-cube'></use></svg>");
			}
			sb.append("</div>"); //   end div .tab-item__icon
			
			sb.append("<div class='tab-item__name '>");
			sb.append(escapeHtml(tmpTitle));
			sb.append("</div>"); //   end div .tab-item__name
			
			sb.append("</div>"); //   end div .tab-item__main

			sb.append("<div class='tab-item__close'>");
			sb.append("<span class=' clickable ' " + htmlCall(PeigCommand.CLOSE_BROWSER_TAB, "" + tab.getIndex()) + " >");
			sb.append("close");
			if (getTabControl().isCurrent(tab)) {
				sb.append(" active tab");
			}
			sb.append("</span>");
			sb.append("</div>"); //   end div tab-item__close
			
			sb.append("</div>"); //  end div tab-item

			
		}
		
		sb.append("</div>"); //  end div tab-items__content

		
		sb.append("</div>"); //  end div tab-items
		sb.append("</div>"); //  end div container bg-dark3

		return sb.toString();
	}

	

	
	
	/**
	 * Construct search menu with bookmarks, history and providers
	 * @param url url whose "q" parameter filters the entries
	 * @return html of the search menu
	 */
	public String htmlMainSearch(String url) {
		// Builds a suggestion panel of bookmarks, history and workspace apps. The q parameter,
		// when present, filters each list by a case-insensitive substring of the description, URL
		// or name. Each section stops after its sixth hit because the check follows the increment,
		// so nine matching bookmarks show six.
		StringBuilder sb = new StringBuilder();
		
		String q = null;
		if (url != null) {
			UrlEntity urlEntity = UrlEntity.parseNew(url);
			HashMap<String, String> params = urlEntity.getParams();
			q = params.get("q");
		}
		if (q != null) {
			q = q.toLowerCase();
		}
		
		sb.append("<div class='app-sb'>");
		
		sb.append("<div class='app-sb__container'><div class='app-sb__title'>Boomarks</div></div>");
		sb.append("<div class='app-sb__divider'></div>");
		sb.append("<div class='app-sb__container'>");
		int total = 0;
		// Without a q parameter every entry matches, so each section shows its first six entries.
		for (Bookmark x : persistence.getBookmarks()) {
			if (	q == null || 
					(x.getDescription() != null && x.getDescription().toLowerCase().indexOf(q) > -1) || 
					(x.getUrl().toLowerCase().indexOf(q) > -1)) {
				sb.append(htmlBookmark(x));
				total++;
			}
			if (total > 5) {
				break;
			}
		}
		sb.append("</div>");

		sb.append("<div class='app-sb__divider mt-2'></div>");
		sb.append("<div class='app-sb__container'><div class='app-sb__title'>History</div></div>");
		sb.append("<div class='app-sb__container'>");
		total = 0;		
		for (Bookmark x : persistence.getHistory()) {
			if (	q == null || 
					(x.getDescription() != null && x.getDescription().toLowerCase().indexOf(q) > -1) || 
					(x.getUrl().toLowerCase().indexOf(q) > -1)) {
				sb.append(htmlBookmark(x));
				total++;
			}
			if (total > 5) {
				break;
			}
		}
		sb.append("</div>");
		

		sb.append("<div class='app-sb__divider mt-2'></div>");
		sb.append("<div class='app-sb__container mt-3'><div class='app-sb__title'>Workspace apps</div></div>");
		sb.append("<div class='app-sb__container'>");
		total = 0;
		for (Provider p : providers) {
			if (q == null || p.getName().toLowerCase().indexOf(q) > -1  || p.getUrl().toLowerCase().indexOf(q) > -1 || (p.getDescription() != null && p.getDescription().toLowerCase().indexOf(q) > -1)) {
				sb.append(htmlProdvider(p));
				total++;
			}
			if (total > 5) {
				break;
			}
		}
		sb.append("</div>");

		
		sb.append("</div>");
		
		return sb.toString();
	}

	
	
	/**
	 * A bookmark without a URL renders nothing. The visit count is added when above one, giving
	 * "News (3)".
	 */
	protected String htmlBookmark(Bookmark p) {
		if (p.getUrl() == null) {
			return "";
		}
		String newUrl = p.getUrl();
		StringBuilder sb = new StringBuilder();
		sb.append("<a " + htmlHref(newUrl) + " class='app-sb__item  '>");
		newUrl = StringUtils.replace(newUrl, "https://", "");
		
		sb.append("<div class='app-sb__icon'>");
		if (p.getImage() != null) {
			sb.append(htmlImage(p.getImage(), ""));
		}
		
		sb.append("</div>"); // end div .app-sb__icon

		sb.append("<div class='app-sb__name'>");
		sb.append(escapeHtml(p.getDescription()));
		// The count is written next to the HTML-escaped description.
		if (p.getCount() > 1) {
			sb.append(" (" + p.getCount() + ")");			
		}
		sb.append("</div>");
		
		sb.append("<div class='app-sb__desc'>");
		sb.append(escapeHtml(p.getUrl()));
		sb.append("</div>");
		
		sb.append("</a>");
		return sb.toString();
	}

	
	
	protected String htmlProdvider(Provider p) {
		if (p.getUrl() == null) {
			return "";
		}
		String newUrl = StringUtils.replace(p.getUrl(), "http://", "");
		StringBuilder sb = new StringBuilder();
		sb.append("<a " + htmlHref(newUrl) + " class='app-sb__item  '>");
		newUrl = StringUtils.replace(newUrl, "https://", "");
		
		sb.append("<div class='app-sb__icon'>");

		sb.append(htmlImage(p.getImage(), ""));
		
		sb.append("</div>"); // end div .app-sb__icon

		sb.append("<div class='app-sb__name'>");
		sb.append(escapeHtml(p.getName()));
		sb.append("</div>");
		
		sb.append("<div class='app-sb__desc'>");
		sb.append(escapeHtml(StringUtils.parseServerAddress(p.getUrl())));
		sb.append("</div>");
		
		sb.append("</a>");
		
		return sb.toString();
	}

    /**
     * Renders the favorites grid. Entries from the ninth on carry starred-div hidden, and Show All
     * and Hide appear only beyond eight; ten bookmarks show eight with two hidden. Each tile links
     * through load and has a hidden trash button that sends REMOVE_STAR with the bookmark id.
     */
    protected String htmlMainMenuBookmark() {
        StringBuilder sb = new StringBuilder();
        List<Bookmark> list = persistence.getBookmarks();
        if (list.size() > 0) {
            sb.append("<div class='section-divider mb-2'>");
            sb.append("<div class='section-divider__title'>");
            sb.append("Favorites");
            sb.append("</div>");
            sb.append("<div class='section-divider__line'>");
            sb.append("</div>");
            sb.append("<div class='section-divider__buttons'>");
            // The Show All and Hide pair appears only with more than eight bookmarks, matching the
            // i >= 8 check below.
            if (list.size() > 8) {
                sb.append("<div id='starred-all-button' class='btn btn-link fs-12' onclick='showStarredAll();'>");
                sb.append("Show All");
                sb.append("</div>");
                sb.append("<div id='starred-hide-button' class='btn btn-link fs-12 hidden' onclick='hideStarredAll();'>");
                sb.append("Hide");
                sb.append("</div>");
            }
            if (list.size() > 0) {
                sb.append("<div class='btn btn-link' onclick='toggleStarredConfig();'>");
                sb.append("<svg><use xlink:href='sprite.svg#icon-settings'></use></svg>");
                sb.append("</div>");
            }
            sb.append("</div>");
            sb.append("</div>");
            sb.append("<div class='row gy-3 gx-3 mb-3'>");
            int i = 0;
            for (Bookmark p : list) {
                String newUrl = StringUtils.parseServerAddress(p.getUrl());
                sb.append("<div class='col-6 col-sm-4 col-md-3 ");
                // bookmarks after the first eight stay hidden until "Show All"
                if (i >= 8) {
                    sb.append(" starred-div hidden");
                }
                sb.append(" '>");
                sb.append("<a class='starred-item bg-dark3 rounded-2 p-2 d-flex align-items-center' "
                        + htmlHref(p.getUrl()) + " >");
                sb.append("<div class='starred-item__options hidden'><button class='starred-item__button' "
                        + htmlCall(PeigCommand.REMOVE_STAR, p.getId()) + ">");
                sb.append("<svg><use xlink:href='sprite.svg#icon-trash'></use></svg>");
                sb.append("</button></div>");
                sb.append("<div class='starred-item__image me-2'>");
                sb.append(htmlImage(p.getImage(), ""));
                sb.append("</div>");
                sb.append("<div class='w-100'>");
                sb.append("<div class='starred-item__name fs-12 fw-bold'>");
                sb.append(escapeHtml(p.getDescription()));
                sb.append("</div>");
                sb.append("<div class='fs-8 '>");
                String url = StringUtils.replace(newUrl, "https://", "");
                sb.append(escapeHtml(url));
                sb.append("</div>");
                sb.append("</div>");
                sb.append("</a>");
                sb.append("</div>");
                i++;
            }
            sb.append("</div>");
        }
        return sb.toString();
    }

    protected String htmlMainMenuIcons() {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class='section-divider mb-2'>");
        sb.append("<div class='section-divider__title'>");
        sb.append("Workspace Apps");
        sb.append("</div>");
        sb.append("<div class='section-divider__line'>");
        sb.append("</div>");
        sb.append("</div>");
        sb.append("<div class='row gy-3 gx-3 mb-3'>");
        // providers are laid out two per column block
        int section = 0;
        for (Provider p : providers) {
            // Providers without a URL are skipped and take no slot in a block. With three
            // providers, the first block holds two, and the third opens a second block that the
            // check after the loop closes.
            if (p.getUrl() != null && !"".equals(p.getUrl())) {
                String newUrl = StringUtils.replace(p.getUrl(), "http://", "");
                newUrl = StringUtils.replace(newUrl, "https://", "");
                if (section == 0) {
                    sb.append("<div class='col-sm-6 col-md-4 col-lg-3'>");
                    sb.append("<div class='row gy-3 gx-3 mb-3'>");
                }
                sb.append("<div class='col-6'>");
                sb.append("<a data-id='" + escapeHtml(p.getName()) + "' class='workspace-app-item ' " + htmlHref(newUrl) + " >");
                sb.append("<div class='workspace-app-item__icon bg-dark3 rounded-3 mb-1'>");
                sb.append(htmlImage(p.getImage(), ""));
                sb.append("</div>");
                sb.append("<div class='workspace-app-item__title fs-12 text-center'>");
                sb.append(escapeHtml(p.getName()));
                sb.append("</div>");
                sb.append("</a>");
                sb.append("</div>");
                if (section == 1) {
                    sb.append("</div>");
                    sb.append("</div>");
                }
                if (++section > 1) {
                    section = 0;
                }
            }
        }
        // close a block left with a single provider
        if (section == 1) {
            sb.append("</div>");
            sb.append("</div>");
        }
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Shown when there are no providers. The Refresh button sends BROWSER_RELOAD, which on MAIN
     * loads the first REFRESH command's URL.
     */
    protected String htmlMainMenuEmpty() {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class='p-2 bg-dark2 rounded-3 text-center mb-4'>");
        sb.append("<svg style='max-width:28px; max-height:28px;'><use xlink:href='sprite.svg#icon-cube'></use></svg>");
        sb.append("<p class='fs-12 mb-1 mt-2 fw-bold'> Almost there!<br class='hide-desktop'> Waiting for admin approval. </p></div>");
        sb.append("<div class='align-center'><a class='btn btn-gradient' " + htmlCall(PeigCommand.BROWSER_RELOAD)
                + "><span>Refresh</span></a></div>");
        sb.append("");
        return sb.toString();
    }

    /**
     * Rendering the spinner also clears the buttons and sets AUTH display mode, so any button from
     * the previous screen stops answering.
     */
    protected String htmlWorking() {
        cleanButtons();
        StringBuilder sb = new StringBuilder();
        setDisplayMode(DisplayMode.AUTH);
        sb.append("<div class='app-container d-flex align-items-center justify-content-center' style='min-height: 90vh;'>");
        sb.append("<svg viewBox='0 0 100 100' style='width: 200px; height: 200px; margin: 0px auto;'>"
                + "<defs>"
                + "<linearGradient id='Gradient' x1='50%' y1='0%' x2='50%' y2='100%'>"
                + "<stop offset='0%' stop-color='#99B2FF'>"
                + "<animate attributeName='stop-color' values='#99B2FF; #91E2F2; #99B2FF' dur='1s' repeatCount='indefinite'></animate>"
                + "</stop>"
                + "<stop offset='100%' stop-color='#91E2F2'>"
                + "<animate attributeName='stop-color' values='#91E2F2; #99B2FF; #91E2F2' dur='2s' repeatCount='indefinite'></animate>"
                + "</stop>"
                + "</linearGradient>"
                + "</defs>"
                + "<circle class='loading-bar__circle' cx='50' cy='50' r='30' fill='none'></circle>"
                + "<circle class='loading-bar__circle-inner' cx='50' cy='50' r='15'></circle>"
                + "</svg>");
        sb.append("</div>");

        return sb.toString();
    }

    /**
     * header, text, html and image are inserted without escaping, so callers pass markup they
     * built themselves. The buttons are drawn in the order given, and the image block appears only
     * when image is non-null.
     */
    protected String htmlDialog(String header, String text, String html, HtmlButton button1, HtmlButton button2,
            String image) {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class='home-template bg-abstract-primary-2'>");
            sb.append("<div class='home-intro bg-abstract-primary-in mb-4'>");
            sb.append("<div class='home-intro__top'>");
            if (header != null) {
                sb.append(header);
            }
            sb.append("</div>");
            if (text != null) {
                sb.append("<h4 class='text-center mt-2 mb-2'>" + text + "</h4>");
            }
            if (html != null) {
                sb.append("<div class='text-center mt-2 mb-2'>" + html + "</div>");
            }
            if (image != null) {
                sb.append("<div class='home-intro__default d-flex align-items-center justify-content-center'>");
                    sb.append("<div class=' home-intro__inner d-flex justify-content-center'>");
                        sb.append("<div class='dialog-img d-flex align-items-center justify-content-center m-0 rounded-3'>");
                            sb.append(image);
                        sb.append("</div>");
                    sb.append("</div>");//home-intro__inner
                sb.append("</div>");//home-intro__default
            }
            sb.append("</div>");//home-intro
            sb.append("<div class='d-flex flex-row flex-sm-row flex-md-row'>");
            if (button1 != null) {
                sb.append(button1.html());
            }
            if (button2 != null) {
                sb.append(button2.html());
            }
            sb.append("</div>");
        sb.append("</div>");//home-template
        return sb.toString();
    }

    /**
     * Modal variant. The cancel button comes first, above the header, and the header is shown in
     * the danger style.
     */
    protected String htmlDialogTiny(String header, String text, String html, HtmlButton okButton,
            HtmlButton cancelButton, String image) {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class='modal show modal--tiny' style='display:block;'>");
        sb.append("<div class='modal-dialog modal-dialog-centered '>");
        sb.append("<div class='modal-content'>");
        if (cancelButton != null) {
            sb.append(cancelButton.html());
        }
        sb.append("<div class='modal-header'>");
        if (header != null) {
            sb.append("<span class='text-danger'>");
            sb.append(header);
            sb.append("</span>");
        }
        sb.append("</div>");
        sb.append("<div class='modal-body p-lg-1 p-xl-3'>");
        sb.append("<div class='modal-body__inner'>");
        sb.append("<div class='ms-auto me-auto' style='max-width: 30.5rem;'>");
        if (html != null) {
            sb.append("<div class='mb-sm-2 mb-md-4 md-xl-5'>" + html + "</div>");
        }
        if (text != null) {
            sb.append("<p class='mb-sm-2 mb-md-4 md-xl-5'>" + text + "</p>");
        }
        if (image != null) {
            sb.append("<div class='home-intro__default d-flex align-items-center justify-content-center'>");
            sb.append("<div class=' home-intro__inner d-flex justify-content-center'>");
            sb.append("<div class='dialog-img d-flex align-items-center justify-content-center m-0 rounded-3'>");
            sb.append(image);
            sb.append("</div>");
            sb.append("</div>");
            sb.append("</div>");
        }
        sb.append("<div class='mb-1 text-center'>");
        if (okButton != null) {
            sb.append(okButton.html());
        }
        sb.append("</div>");
        sb.append("</div>");
        sb.append("</div>");
        sb.append("</div>");
        sb.append("</div>");
        sb.append("</div>");
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Final screen of a flow. The icon depends on processStatus, and the status line is
     * mainStatus, with null shown as empty.
     */
    protected String htmlFinish() {
        cleanButtons();
        String img;
        if (processStatus != PeigProcessStatus.Green && processStatus != PeigProcessStatus.Orange) {
            img = "<svg><use xlink:href='sprite.svg#icon-exclamation-circle'></use></svg>";
        }
        else {
            img = "<svg><use xlink:href='sprite.svg#icon-checkmark-circle'></use></svg>";
        }
        if (mainStatus == null) {
            mainStatus = "";
        }
        // Done has an action, so processButton leaves dialog alone. setScreen(MAIN) then clears it
        // through resetNames and cleanup.
        HtmlButton done = addButton(getPeigRes().get_done(), 0, new Runnable() {
            @Override
            public void run() {
                setScreen(PeigCommand.MAIN);
                refreshResources();
            }
        }, "btn btn-gradient  btn-2 ");
        return htmlDialog(peigRes.get_done(), mainStatus, null, done, null, img);
    }

    @Deprecated
    protected String htmlProviderDialog(String img, String name) {
        String image;
        if (img == null) {
            image = "<img src='' />";
        }
        else {
            image = htmlImage(img, "");
        }
        return htmlDialog(name, null, null, null, null, image);
    }

    /**
     * Builds the settings page: a left menu and hidden right-hand panels that showSettings(n,
     * mobile) reveals. It lists the scan entry with a camera, device and sync links once setup is
     * 2, personal code, name and color, language and confirmations. Each option sends its
     * directive command, and cleanButtons runs first so only this page's confirm button answers.
     */
    protected String htmlSettings() {
        cleanButtons();
        StringBuilder sb = new StringBuilder();
        sb.append("<div class='page-container'>");
        sb.append("<div class='header'>");
        String last = null;
        // The back link passes the URL-encoded last URL, or the text null when there is none.
        if (getLastUrl() != null) {
            last = URLEncoder.encode(getLastUrl());
        }
        sb.append("<a href='#' class='clickable header__back'  onclick='showSettings(-1, \"" + last
                + "\"); return false'>");
        sb.append("<svg><use xlink:href='sprite.svg#icon-chevron-left'></use></svg>");
        sb.append("</a>");
        sb.append("<div class='header__title'>" + getPeigRes().get_settings() + "</div>");
        sb.append("</div>");
        sb.append("<div class='page-template page-template--settings'><div class='page-template__inner'>");
        String home = getMyPeigAddress();
        sb.append("<div id='settings-left' class='page-template__aside'><div class='app-nav'>");
        // The scan entry appears only on devices that report a camera.
        if (hasCamera()) {
            sb.append("<div class='app-nav-section'>");
            sb.append("<a class='app-nav-section__link' href='#' " + htmlCall(PeigCommand.SCAN) + ">");
            sb.append("<div class='app-nav-section__icon2'>");
            sb.append("<svg><use xlink:href='sprite.svg#icon-qr-code'></use></svg>");
            sb.append("</div>");
            sb.append("<span>" + getPeigRes().get_camera_scan_qr_code() + "</span>");
            sb.append("</a>");
            sb.append("</div>");
        }
        // Device management needs a home address and a finished setup. Setup 1 instead offers
        // Connect to existing below.
        if (home != null && getPrefs().getSetup() == 2) {
            sb.append("<div class='app-nav-section'>");
            sb.append("<a class='app-nav-section__link' href='#' " + htmlCall(PeigCommand.MYPEIG) + ">");
            sb.append("<div class='app-nav-section__icon2'>");
            sb.append("<svg><use xlink:href='sprite.svg#icon-mobile-devices'></use></svg>");
            sb.append("</div>");
            sb.append("<span>" + getPeigRes().get_devices() + "</span>");
            sb.append("</a>");
            sb.append("<ul class='app-nav-section__list'>");
            sb.append("<li class='app-nav-section__item'>");
            sb.append("<a class='fs-14' href='#' " + htmlCall(PeigCommand.BACKUP) + ">");
            sb.append("Sync</a>");
            sb.append("</li>");
            sb.append("<li class='app-nav-section__item'>");
            sb.append("<a class='fs-14' href='#' " + htmlCall(PeigCommand.MYPEIG) + ">");
            sb.append("Manage</a>");
            sb.append("</li>");
            sb.append("</ul>");
            sb.append("</div>");
        }
        sb.append("<div class='app-nav-section'>");
        sb.append("<a class='app-nav-section__link' href='#' >");
        sb.append("<div class='app-nav-section__icon2'>");
        sb.append("<svg><use xlink:href='sprite.svg#icon-switch'></use></svg>");
        sb.append("</div>");
        sb.append("<span>Peig setup</span>");
        sb.append("</a>");
        boolean mobile = hasCamera();
        sb.append("<ul class='app-nav-section__list'>");
        if (home != null && getPrefs().getSetup() == 1) {
            sb.append("<li class='app-nav-section__item'>");
            sb.append("<a class='fs-14' href='#' " + htmlCall(PeigCommand.BACKUP) + ">");
            sb.append("Connect to existing Peig</a>");
            sb.append("</li>");
        }
        PeigCorePublic core = new PeigCorePublic(0, getWorkflow().getPeigCoreEnv());
        // Without a local factor the panel link is replaced by a warning text.
        if (core.isLfAvaible(null)) {
            sb.append("<li class='app-nav-section__item'>");
            sb.append("<a href='#' class='fs-14'  onclick='showSettings(1, " + mobile + "); return false'>"
                    + peigRes.get_personal_code_manage() + "</a>");
            sb.append("</li>");
        }
        else {
            sb.append("<li class='app-nav-section__item'>");
            sb.append("<span class='fs-14 text-warning'>Personal code not created</span>");
            sb.append("</li>");
        }
        sb.append("<li class='app-nav-section__item'>");
        sb.append("<a href='#' class='fs-14'  onclick='showSettings(2, " + mobile + "); return false'>"
                + peigRes.get_peig_name() + "</a>");
        sb.append("</li>");
        sb.append("<li class='app-nav-section__item'>");
        sb.append("<a href='#' class='fs-14'  onclick='showSettings(3, " + mobile + "); return false'>"
                + peigRes.get_peig_language() + "</a>");
        sb.append("</li>");
        sb.append("<li class='app-nav-section__item' '>");
        sb.append("<a href='#' class='fs-14'  onclick='showSettings(4, " + mobile + "); return false'>"
                + peigRes.get_peig_sound() + "</a>");
        sb.append("</li>");
        // The confirmations entry appears only when there is a home address.
        if (home != null) {
            sb.append("<li class='app-nav-section__item' '>");
            sb.append("<a href='#' class='fs-14'  onclick='showSettings(5, " + mobile + "); return false'>"
                    + peigRes.get_confirmations() + "</a>");
            sb.append("</li>");
        }
        sb.append("<li class='app-nav-section__item' '>");
        sb.append("<a href='#' class='fs-14 text-danger' " + htmlCall(PeigCommand.RECOVER_PEIG) + ">"
                + getPeigRes().get_peig_recovery() + "</a>");
        sb.append("</li>");
        sb.append("</ul>");
        sb.append("</div>");
        sb.append("<div class='app-nav-section'>");
        sb.append("<a class='app-nav-section__link' " + htmlHref("help.example/support") + ">");
        sb.append("<div class='app-nav-section__icon2'>");
        sb.append("<svg><use xlink:href='sprite.svg#icon-question-mark-comment'></use></svg>");
        sb.append("</div>");
        sb.append("<span>" + getPeigRes().get_help() + "</span>");
        sb.append("</a>");
        sb.append("<ul class='app-nav-section__list'>");
        sb.append("<li class='app-nav-section__item'>");
        sb.append("<a class='fs-14'" + htmlHref("help.example/support") + ">Guide</a>");
        sb.append("</li>");
        sb.append("<li class='app-nav-section__item'>");
        sb.append("<a class='fs-14'" + htmlHref("help.example/licences.html") + ">" + getPeigRes().get_menu_opensource()
                + "</a>");
        sb.append("</li>");
        sb.append("<li class='app-nav-section__item'>");
        // The version line doubles as the PROOF_DEV toggle for the setup level.
        sb.append("<a href='#' class='fs-14'" + htmlCall(PeigCommand.PROOF_DEV) + ">" + getVersion() + "</a>");
        sb.append("</li>");
        sb.append("</ul>");
        sb.append("</div>");
        sb.append("</div></div>");
        sb.append("<div class='page-template__main'><div class='scroll-container'>");
        sb.append("<div id='settings-page-1' class='p-3 p-lg-4 border-bottom border-dark settings-right hidden'>");
        sb.append("<h1>" + peigRes.get_personal_code_manage() + "</h1>");
        sb.append("<p>Change or recover you personal code.</p>");
        sb.append("<div class='d-flex flex-column flex-lg-row'>");
        sb.append("<a href='#' class='btn btn-outline-gradient mb-2 me-lg-2  btn-1 ' " + htmlCall(PeigCommand.CHANGE_PF)
                + ">" + peigRes.get_lf_change() + "</a>");
        sb.append("<a href='#' class='btn btn-outline-gradient mb-2 me-lg-2  btn-1 ' "
                + htmlCall(PeigCommand.RECOVER_PF) + ">" + peigRes.get_lf_recovery() + "</a>");
        LoginProcessor loginProcessor = getLoginProcessor();
        // Comfort factor buttons follow the LoginProcessor's current allow checks at render time.
        if (loginProcessor.allowAddComfortFactor()) {
            sb.append("<a href='#' class='btn btn-outline-gradient mb-2 me-lg-2  btn-1 ' "
                    + htmlCall(PeigCommand.ADD_CF) + ">" + peigRes.get_cf_create() + "</a>");
        }
        if (loginProcessor.allowRemoveComfortFactor()) {
            sb.append("<a href='#' class='btn btn-outline-gradient mb-2 me-lg-2  btn-1 ' "
                    + htmlCall(PeigCommand.REMOVE_CF) + ">" + peigRes.get_cf_remove_comfort_factor() + "</a>");
        }
        sb.append("</div>");
        sb.append("</div>");
        sb.append("<div id='settings-page-2' class='p-3 p-lg-4 border-bottom border-dark settings-right hidden'>");
        sb.append("<h1>" + peigRes.get_name_this_peig() + "</h1>");
        sb.append("<p>Change the device name</p>");
        sb.append("<div class='d-flex align-items-center'>");
        sb.append("<label class='search-input me-2 search-input--right' style='flex: 0 1 28rem;'>");
        // Only & and ' are escaped, which is enough for the single-quoted value attribute.
        String name = getName();
        if (name != null) {
            // keep the name inside the single-quoted attribute
            name = name.replace("&", "&amp;").replace("'", "&#39;");
        }
        sb.append("<input id='peig-text-input' type='text' class='search-input__input' value='" + name + "' >");
        sb.append("<svg class='search-input__icon'><use xlink:href='sprite.svg#icon-search-loupe'></use></svg>");
        sb.append("</label>");
        // TEXT button with answer 1. The page returns the field as textresult, and
        // processControlUrl then calls processButton(1), which posts setName with that text.
        HtmlButton btn = new HtmlButton("confirm", 1, ButtonType.TEXT, "btn btn-small btn-gradient text-uppercase");
        btn.setAction(new Runnable() {
            @Override
            public void run() {
                setName(answerStr);
            }
        });
        sb.append(btn.html());
        buttons.add(btn);
        sb.append("</div>");
        // Colour of the app, one-based for setColor, in the order of Prefs: blue, red, green, gray.
        int[] colors = { Constants.BLUE, Constants.RED, Constants.GREEN, Constants.GRAY };
        sb.append("<div class='d-flex mt-3'>");
        for (int i = 0; i < colors.length; i++) {
            // The radio for index i sends i + 1, which setColor stores as i again.
            sb.append("<div class='form-check me-3' " + htmlCall(PeigCommand.SET_COLOR, String.valueOf(i + 1)) + ">");
            sb.append("<input class='form-check-input clickable' type='radio' name='set-color' id='set-color-" + (i + 1) + "' "
                    + (getColor() == i ? "checked" : "") + ">");
            sb.append("<label class='form-check-label clickable' for='set-color-" + (i + 1)
                    + "' style='display:inline-block;width:1.5rem;height:1.5rem;border-radius:50%;background:" + String.format("#%06x", colors[i]) + "'></label>");
            sb.append("</div>");
        }
        sb.append("</div>");
        sb.append("</div>");
        sb.append("<div id='settings-page-3' class='p-3 p-lg-4 border-bottom border-dark settings-right hidden'>");
        sb.append("<h1>" + peigRes.get_peig_language() + "</h1>");
        sb.append("<p>Change the device language</p>");
        sb.append("<div class='form'>");
        // Language radios are checked from getLanguage. A value other than en or cz leaves both
        // unchecked.
        String checked = "";
        if ("en".equals(getLanguage())) {
            checked = "checked";
        }
        else {
            checked = "";
        }
        sb.append("<div class='form-check' " + htmlCall(PeigCommand.SET_LANGUAGE, "en") + ">");
        sb.append("<input class='form-check-input clickable' type='radio' name='set-lang-en' id='set-lang-en' "
                + checked + ">");
        sb.append("<label class='form-check-label link-primary clickable' for='set-lang-en'>");
        sb.append(getPeigRes().get_lang_en());
        sb.append("</label>");
        sb.append("</div>");
        if ("cz".equals(getLanguage())) {
            checked = "checked";
        }
        else {
            checked = "";
        }
        sb.append("<div class='form-check' " + htmlCall(PeigCommand.SET_LANGUAGE, "cz") + ">");
        sb.append("<input class='form-check-input clickable' type='radio' name='set-lang-en' id='set-lang-cz' "
                + checked + ">");
        sb.append("<label class='form-check-label link-primary clickable' for='set-lang-cz'>");
        sb.append(getPeigRes().get_lang_cz());
        sb.append("</label>");
        sb.append("</div>");
        sb.append("</div>");
        sb.append("</div>");
        sb.append("<div id='settings-page-5' class='p-3 p-lg-4 border-bottom border-dark settings-right hidden'>");
        sb.append("<h1>" + peigRes.get_security_level_title() + "</h1>");
        sb.append("<p>" + peigRes.get_confirmations_text() + "</p>");
        sb.append("<div class='form'>");
        // The radio matching the stored level, 0 to 2, is checked.
        String checked1 = "";
        if (getSecurtyLevel() == 0) {
            checked1 = "checked";
        }
        else {
            checked1 = "";
        }
        sb.append("<div class='form-check' " + htmlCall(PeigCommand.CONFIRMATION, "0") + ">");
        sb.append("<input class='form-check-input clickable' type='radio' name='set-confirm' id='set-confirm-0' "
                + checked1 + ">");
        sb.append("<label class='form-check-label link-primary clickable' for='set-confirm-0'>");
        sb.append(getPeigRes().get_notification_long_lev_1());
        sb.append("</label>");
        sb.append("</div>");
        if (getSecurtyLevel() == 1) {
            checked1 = "checked";
        }
        else {
            checked1 = "";
        }
        sb.append("<div class='form-check' " + htmlCall(PeigCommand.CONFIRMATION, "1") + ">");
        sb.append("<input class='form-check-input clickable' type='radio' name='set-confirm' id='set-confirm-1' "
                + checked1 + ">");
        sb.append("<label class='form-check-label link-primary clickable' for='set-confirm-1'>");
        sb.append(getPeigRes().get_notification_long_lev_2());
        sb.append("</label>");
        sb.append("</div>");
        if (getSecurtyLevel() == 2) {
            checked1 = "checked";
        }
        else {
            checked1 = "";
        }
        sb.append("<div class='form-check' " + htmlCall(PeigCommand.CONFIRMATION, "2") + ">");
        sb.append("<input class='form-check-input clickable' type='radio' name='set-confirm' id='set-confirm-2' "
                + checked1 + ">");
        sb.append("<label class='form-check-label link-primary clickable' for='set-confirm-2'>");
        sb.append(getPeigRes().get_notification_long_lev_3());
        sb.append("</label>");
        sb.append("</div>");
        sb.append("</div>");
        sb.append("</div>");
        sb.append("</div></div>");
        sb.append("</div></div>");
        sb.append("</div>");
        return sb.toString();
    }

	
	/**
	 * Lists the downloads in two parts. The first holds downloads that are neither finished nor
	 * cancelled, with a percentage and a cancel button. The second groups finished ones by date. A
	 * download cancelled before finishing appears in neither part.
	 */
	public String htmlDownloads(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("<div class='app-section'>");
		sb.append("<div class='app-section__title'>Download History</div>");
		sb.append("<div class='app-section__body'>");
		
		String date = "";
		sb.append("<div class='download-section download-section--main'>");
		sb.append("<div class='download-section__title'>Current downloads</div>");
		sb.append("<div class='download-section__items'>");
		// The first pass skips finished and cancelled items, so the status branches inside always
		// show a percentage and the cancel button.
		for(DownloadHistory d:persistence.getDownloads()){
			if(d.isFinished() || d.isCancel() ){ continue;}
			sb.append("<div class='download-item'>");
			sb.append("<div class='download-item__title'>");
				sb.append(escapeText(d.getFileName()));
			sb.append("</div>");
			sb.append("<div class='download-item__link'>");
				sb.append("<a class='' "+htmlHref(d.getUrl())+" >");
				sb.append(escapeText(d.getUrl()));
				sb.append("</a>");
			sb.append("</div>");
			sb.append("<div class='download-item__right'>");
				sb.append("<div class='download-item__status'>");
				if(!d.isFinished() && !d.isCancel()){sb.append(d.getDone()+"%");}
				if(d.isCancel())sb.append("cancelled");
				sb.append("</div>");
				sb.append("<div class='download-item__actions'>");
				if(!d.isFinished() && !d.isCancel()){
					sb.append("<span class='btn btn-app btn-danger btn-sm' "+htmlCall(PeigCommand.CANCEL_DOWNLOAD, d.getId())+">");
					sb.append("cancel");
					sb.append("</span>");
				}
				sb.append("<span class='clickable btn btn-app btn-dark btn-sm' style='' "+htmlCall(PeigCommand.REMOVE_DOWNLOAD, d.getId())+">");
				sb.append("remove");
				sb.append("</span>");
				sb.append("</div>");
			sb.append("</div>");
	      
	    sb.append("</div>");
		}
		sb.append("</div>");
		sb.append("</div>");
		
		date = "";
		for(DownloadHistory d:persistence.getDownloads()){
			if(!d.isFinished() ){ continue;}
			// A section opens whenever the date differs from the previous finished item, so items
			// with the same date share one section only when they are next to each other in the
			// list.
			if(!d.getDate().equals(date)){
				if(!"".equals(date)){
					sb.append("</div>");
					sb.append("</div>");
				}
				date = d.getDate();
				sb.append("<div class='download-section'>");
				sb.append("<div class='download-section__title'>"+d.getDate()+"</div>");
				sb.append("<div class='download-section__items'>");
			}

			sb.append("<div class='download-item'>");
			sb.append("<div class='download-item__title'>");
				sb.append(escapeText(d.getFileName()));
			sb.append("</div>");
			sb.append("<div class='download-item__link'>");
				sb.append("<a class='' "+htmlHref(d.getUrl())+" >");
				sb.append(escapeText(d.getUrl()));
				sb.append("</a>");
			sb.append("</div>");
			sb.append("<div class='download-item__right'>");
				sb.append("<div class='download-item__status'>");
				if(!d.isFinished() && !d.isCancel()){sb.append(d.getDone()+"%");}
				if(d.isCancel())sb.append("cancelled");
				sb.append("</div>");
				sb.append("<div class='download-item__actions'>");
				if(!d.isFinished() && !d.isCancel()){
					sb.append("<span class='btn btn-app btn-danger btn-sm' "+htmlCall(PeigCommand.CANCEL_DOWNLOAD, d.getId())+">");
					sb.append("cancel");
					sb.append("</span>");
				}
				sb.append("<span class='clickable btn btn-app btn-dark btn-sm' style='' "+htmlCall(PeigCommand.REMOVE_DOWNLOAD, d.getId())+">");
				sb.append("remove");
				sb.append("</span>");
				sb.append("</div>");
			sb.append("</div>");
	      
	    sb.append("</div>");
		}
		sb.append("</div>");
		sb.append("</div>");
		sb.append("</div>");
		
		return sb.toString();
	}

	
	/**
	 * Escapes the five HTML special characters so text is safe inside element bodies and
	 * attributes quoted with either quote; for example a<b becomes a&lt;b. Null returns null.
	 */
	private static String escapeText(String s){
		if(s==null){return null;}
		StringBuilder out = new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * The bookmark takes the page title as its description and img as its image, passed through
	 * unchanged.
	 */
	protected void addBookmark(String url, String title, String img){
		Bookmark x = new Bookmark();
		x.setUrl(url);
		x.setDescription(title);
		x.setImage(img);
		
		persistence.addBookmark(x);
	}

	
	/**
	 * A non-null guiControl shows nothing. renderScreen draws dialog only on AUTH and this method
	 * does not switch there, so the markup appears only when the screen is already AUTH.
	 */
	@Override
	public void displayNonBlockingDialog(String message, String guiControl) {
		Log.d("WebGuiPrototype", "basicNonBlockingDialog "+message);
		if(guiControl!=null){return;}
		  
		cleanButtons();
		setDisplayMode(DisplayMode.DEFAULT);
		
		// no caller waits for this dialog: its Done leaves it, as the finish screen's does
		HtmlButton ok = addButton(getPeigRes().get_done(), 1, new Runnable() {
			@Override
			public void run() {
				dialog = null;
				setScreen(PeigCommand.MAIN);
				refreshResources();
			}
		},"btn btn-gradient  btn-2 ");
		
		// The message goes into the header slot, unescaped.
		dialog = htmlDialog(message, null, null, ok, null, null);
		
		refreshResources();
	}

	
	/**
	 * Shows caller markup with one OK button, and blocks until dialog is cleared. screenType is
	 * restored by assignment, without setScreen side effects or a further render.
	 */
	@Override
	public void displayBlockingHtmlDialog(String html) {
		Log.d("WebGuiPrototype", "displayBlockingHtmlDialog");
		
		// Remember where to return, then take over the screen as AUTH.
		lastScreen = screenType;
		screenType = PeigCommand.AUTH;
		setDisplayMode(DisplayMode.AUTH);  
		cleanButtons();
	
		
		HtmlButton ok = addButton(getPeigRes().get_ok(), 0, null, "btn btn-gradient  btn-2 ");
		
		dialog = htmlDialog(null, null, html, ok, null, null);
		
		refreshResources();
	  
		// Polls every 100 ms. An OK press with no action clears dialog, and so does cleanup or a
		// switch to MAIN.
		while(dialog!=null){
			try {
				Thread.yield();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		screenType = lastScreen;
	}

	/**
	 * Clears any earlier dialog, shows the error with an exclamation icon and OK, and blocks until
	 * dialog is cleared. Always returns 0.
	 */
	@Override
	public int errorBlockingDialog(String errorText){
		Log.d("WebGuiPrototype", "errorDialog");
		dialog = null;
		lastScreen = screenType;
		screenType = PeigCommand.AUTH;
		setDisplayMode(DisplayMode.AUTH);  
		cleanButtons();
		
		HtmlButton ok = addButton(getPeigRes().get_ok(), 0, null, "btn btn-gradient  btn-2 ");
		
		dialog = htmlDialog(errorText, null, null, ok, null, "<svg><use xlink:href='sprite.svg#icon-exclamation-circle'></use></svg>");
		
		refreshResources();
	  
		while(dialog!=null){
			try {
				Thread.yield();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("WebGuiPrototype", e);
			}
		}
			
		screenType = lastScreen;
	  
		return 0;
	}	

	/**
	 * Blocking yes/no dialog around caller markup. It returns answer: 0 for No, 1 for OK, or
	 * whatever answer last held if dialog was cleared another way.
	 */
	@Override
	public int verifyHtmlDialog(String html) {
		Log.d("WebGuiPrototype", "confirmGenericDialog");
		lastScreen = screenType;
		screenType = PeigCommand.AUTH;
		setDisplayMode(DisplayMode.AUTH);
		cleanButtons();
			
	  
		initSoundPlay();  
		initVibration();
		// Neither button has an action, so either press clears dialog after answer has been set.
		HtmlButton cancel = addButton(getPeigRes().get_no(),0,null,"btn btn-outline-gradient  btn-1  me-2");
		HtmlButton ok = addButton(getPeigRes().get_ok(),1,null,"btn btn-gradient  btn-1  me-2");
		
		
		dialog = htmlDialog(null, null, html, cancel, ok, null);
				
		refreshResources();
	  
		while(dialog!=null){
			try {
				Thread.yield();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
			
		screenType = lastScreen;
	  
	    cancelSoundPlay();
	    cancelVibration();
	    
	    // answer was set by processControlUrl before processButton cleared dialog.
	    return answer;
	}	

	
	/**
	 * Unlike the other blocking dialogs, this one neither switches to AUTH nor changes the display
	 * mode. Callers such as readProviderValues switch to AUTH before calling it, and the dialog is
	 * drawn only there.
	 */
	@Override
	public int verifyDialog(String dialogText, String miniText) {
		Log.d("WebGuiPrototype", "verifyDialog "+dialogText+" "+miniText);
		// Taken from the current screen, so when the caller has already switched to AUTH the
		// restore after the loop leaves AUTH in place.
		lastScreen = screenType;
		cleanButtons();
		
		HtmlButton cancel = addButton(getPeigRes().get_no(),0,null,"btn btn-outline-gradient  btn-1  me-2");
		HtmlButton ok = addButton(getPeigRes().get_ok(),1,null,"btn btn-gradient  btn-1  me-2");
		
		dialog = htmlDialog(dialogText, miniText, null, cancel, ok, null);
				
		refreshResources();
	  
	    while(dialog!=null){
	      try {
	        Thread.yield();
	        Thread.sleep(100);
	      } catch (InterruptedException e) {
	    	  e.printStackTrace();
	      }
	    }
	      
	    screenType = lastScreen;
	  
	    cancelSoundPlay();
	    cancelVibration();
	    
	    return answer;
	}	

	
	/**
	 * Title, text and a Base64 icon, with OK drawn before No. The answers are the same as in the
	 * other yes/no dialogs: 1 for OK, 0 for No.
	 */
	@Override
	public int verifyDialog(String dialogText,String dialogTitle, String iconData) {
		Log.d("WebGuiPrototype", "verifyDialog dialogText dialogTitle iconData");
		lastScreen = screenType;
		screenType = PeigCommand.AUTH;
		setDisplayMode(DisplayMode.AUTH);
		cleanButtons();
			
	  
		initSoundPlay();  
		initVibration();
		HtmlButton cancel = addButton(getPeigRes().get_no(),0,null,"btn btn-outline-gradient  btn-1  me-2");
		HtmlButton ok = addButton(getPeigRes().get_ok(),1,null,"btn btn-gradient  btn-1  me-2");
		
		
		// The icon string is taken as Base64 already.
		dialog = htmlDialog(dialogTitle, dialogText, null, ok, cancel, htmlImage(iconData,""));
				
		refreshResources();
	  
		while(dialog!=null){
			try {
				Thread.yield();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
			
		screenType = lastScreen;
	  
	    cancelSoundPlay();
	    cancelVibration();
	    
	    return answer;
	}	

	
	/**
	 * Yes/no with a byte image, returning 1 for Yes and 0 for No. It calls refreshResources once
	 * more before restoring the screen.
	 */
	@Override
	public int verifyIcon(String dialogText, byte[] iconData) {
		Log.d("WebGuiPrototype", "verifyIcon iconData");
		lastScreen = screenType;
		screenType = PeigCommand.AUTH;
		setDisplayMode(DisplayMode.AUTH);		
		cleanButtons();
	  
		initSoundPlay();
		initVibration();
		
		HtmlButton cancel = addButton(getPeigRes().get_no(), 0, null, "btn btn-outline-gradient  btn-1  me-2");
		HtmlButton ok = addButton(getPeigRes().get_yes(), 1, null, "btn btn-gradient  btn-1 ");
		
		dialog = htmlDialog(dialogText, null, null, cancel, ok, htmlImage(iconData,""));
		
		refreshResources();
	  	
		while(dialog!=null){
			try {
				Thread.yield();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The first refresh shows the page without the dialog while screenType is still AUTH.
		refreshResources();
		screenType = lastScreen;
	  
	    cancelSoundPlay();
	    cancelVibration();
	    
	    return answer;
	}	

	
	/**
	 * Modal yes/no with caller button labels, where positiveButton answers 1 and negativeButton 0.
	 * The display mode is left as it is.
	 */
	@Override
	public int verifyDialog(String dialogText, String dialogTitle, String positiveButton, String negativeButton) {
		Log.d("WebGuiPrototype", "verifyDialog with custom buttons");
	    
		lastScreen = screenType;
	    screenType = PeigCommand.AUTH;
	    cleanButtons();
	  
	    initSoundPlay();
	    initVibration();
	    
	    // The positive button is passed as okButton and drawn in the modal body. The negative one
	    // is drawn at the top as the close button.
	    HtmlButton ok = addButton(positiveButton, 1, null,"btn btn-danger ");
	    HtmlButton cancel = addButton(negativeButton, 0, null,"btn btn-gradient  btn-small modal-close");
	    
	    dialog = htmlDialogTiny(dialogTitle, dialogText, null, ok, cancel, null);
	    
	    refreshResources();
	  
	    while(dialog!=null){
	      try {
	        Thread.yield();
	        Thread.sleep(100);
	      } catch (InterruptedException e) {

	      }
	    }
	    // If the caller was already on AUTH, the screen moves to MAIN instead, because AUTH
	    // without a dialog shows only the spinner.
	    if(lastScreen!=PeigCommand.AUTH) {
	    	screenType = lastScreen;
	    }else {
	    	screenType = PeigCommand.MAIN;
	    }
	    
	    refreshResources();
	    
	    cancelSoundPlay();
	    cancelVibration();
	    
	    return answer;
	}	

	
	/**
	 * Blocking message with one OK, answer 1 and no action. A non-null guiControl shows nothing
	 * and returns at once.
	 */
	@Override
	public void displayWarning(String message, String title,String guiControl) {
		Log.d("WebGuiPrototype", "displayWarning");
		if(guiControl!=null){return;}
	    
	    lastScreen = screenType;
	    screenType = PeigCommand.AUTH;
	    setDisplayMode(DisplayMode.AUTH);
	    cleanButtons();
	      
		HtmlButton ok = addButton(getPeigRes().get_ok(), 1, null,"btn btn-gradient  btn-2 ");
	    
		dialog = htmlDialog(title, message, null, ok, null, null);
	    
	    refreshResources();
	  
	    while(dialog!=null){
	      try {
	        Thread.yield();
	        Thread.sleep(100);
	      } catch (InterruptedException e) {}
	    }
			
	    // an auth screen without its dialog would be a spinner left for good: MAIN then, as verifyDialog does
	    screenType = lastScreen != PeigCommand.AUTH ? lastScreen : PeigCommand.MAIN;
	    // the answered warning leaves the page, also where no caller shows another (the store at start)
	    refreshResources();
	}

	/**
	 * Shows a message and icon with no buttons, and returns 0 without waiting. The dialog stays up
	 * until cleanup, hideDialog or a switch to MAIN clears it.
	 */
	@Override
	public int displayIconConfirmationNonBlocking(String message,byte[] iconData)
	  {
	    Log.d("WebGuiPrototype", "displayIconConfirmationNonBlocking");
	    
	    lastScreen = screenType;
	    screenType = PeigCommand.AUTH;
	    setDisplayMode(DisplayMode.AUTH);
	    cleanButtons();
	      
	    dialog = htmlDialog(
	    		message, null, 
	    		null, 
	    		null, 
	    		null, 
	    		htmlImage(iconData,""));
	    
	    refreshResources();
	  
	    return 0;
	  }

	
	  /**
	   * Blocking message with one OK (answer 1). It starts sound and vibration and stops them
	   * after the wait.
	   */
	  @Override
	  public void displayIconBlockingDialog(String dialogText, String dialogTitle)
	  {
	    Log.d("WebGuiPrototype", "displayIconBlockingDialog");

	    lastScreen = screenType;
	    screenType = PeigCommand.AUTH;
	    setDisplayMode(DisplayMode.AUTH);
	    cleanButtons();
	  
	    initSoundPlay();
	    initVibration();
		
		HtmlButton ok = addButton(getPeigRes().get_ok(), 1, null, "btn btn-gradient  btn-2 ");
		
		dialog = htmlDialog(dialogTitle, dialogText, null, ok, null, null);
		
		refreshResources();
	  
		while(dialog!=null){
			try {
				Thread.yield();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
			
		screenType = lastScreen;
	  
	    cancelSoundPlay();
	    cancelVibration();
	  }

	
	/**
	 * Clears the dialog and buttons but leaves screenType alone, so an AUTH screen falls back to
	 * the spinner.
	 */
	@Override
	public void hideDialog() {
	    Log.d("WebGuiPrototype", "hideDialog");
	    cleanup();
	}

	/**
	 * Non-blocking QR dialog for pairing from the devices page. It forces lastScreen to MYPEIG so
	 * the next displayQRCode takes this path as well. onClose must not be null.
	 */
	public void displayReplicaQrCode(String uri, final Runnable onClose) {
		Log.d("WebGuiPrototype","displayReplicaQrCode");
	    byte[] img = generateQRCode(uri);
	    
	    setDisplayMode(DisplayMode.AUTH);
	    screenType = PeigCommand.AUTH;
	    lastScreen = PeigCommand.MYPEIG;
	    
	    cleanButtons();
	    
		HtmlButton cancel = new HtmlButton(peigRes.get_cancel(), 0, ButtonType.NUMBER, "btn btn-outline-gradient  btn-2 ");
		// Cancel runs onClose and then setScreen(MYPEIG). That switch clears nothing itself; its
		// loadPage goes through setScreen(BROWSER).
		cancel.setAction(new Runnable(){public void run(){onClose.run();setScreen(PeigCommand.MYPEIG);refreshResources();}});
		buttons.add(cancel);
	    
		dialog = htmlDialog(peigRes.get_scan_qr_code(), "", null, cancel, null, htmlImage(img,"qr"));
		
		refreshResources();
	}

	

	/**
	 * Non-blocking QR dialog. Scan (answer 1) runs onClose and then starts the camera scan. Cancel
	 * (answer 0) runs onClose only. Neither press clears dialog through processButton, because
	 * both have actions.
	 */
	@Override
	public void displayQRCode(String uri, final Runnable onClose){
		Log.d("WebGuiPrototype","displayQRCode");
		// A QR request coming from the devices page uses the pairing variant.
		if(lastScreen==PeigCommand.MYPEIG) {
			displayReplicaQrCode(uri, onClose);
			return;
		}
		
	    byte[] img = generateQRCode(uri);
	    
	    setDisplayMode(DisplayMode.AUTH);
	    setScreen(PeigCommand.AUTH);
	    
	    cleanButtons();
	      
		// The onClose passed to addButton is replaced by setAction below, so the press runs the
		// wrapper that also starts the scan.
		HtmlButton scan = addButton(peigRes.get_scan(), 1,onClose,"btn btn-gradient  topbar-text-button");
		scan.setCommand(PeigCommand.SCAN);
		scan.setAction(new Runnable(){public void run(){
			onClose.run();
			invokeLater(new Runnable(){public void run(){startScan();refreshResources();}});
		}});
		
		
		// Cancel is built directly and registered with answer 0, and is drawn as the dialog's only
		// button.
		HtmlButton cancel = new HtmlButton(peigRes.get_cancel(), 0, ButtonType.NUMBER, "btn btn-outline-gradient  btn-2 ");
		cancel.setAutoRender(false);
		cancel.setType(ButtonType.NUMBER);
		cancel.setAnswer(0);
		cancel.setAction(onClose);
		buttons.add(cancel);
	    
		dialog = htmlDialog(peigRes.get_scan_qr_code(), null, null, cancel, null, htmlImage(img,"qr"));
		
		refreshResources();
	}

	
	@Override
	public void hideQRCode() {
	    Log.d("WebGuiPrototype", "hideQRCode");
	    // The QR screen displayQRCode opened is left for the main screen, not for its spinner.
	    if (screenType == PeigCommand.AUTH) {
	        setScreen(PeigCommand.MAIN);
	    }
	    cleanup();
	}

	
	/**
	 * Asks for a personal code on the picture board and blocks until the dialog is cleared. With
	 * the selector and no local factor yet, a first-run notice blocks first. Returns the model's
	 * resetChosen result when answer is 1 (Continue), and null otherwise. Cancel (0), or dialog
	 * cleared with another answer still set, gives null.
	 */
	@Override
	public byte[] getPictureBoardStory(PictureBoardModel<byte[]> pictureBoardModel, String title, String message, String hint, boolean selector) {
		Log.d("WebGuiPrototype","getPictureBoardStory");
		
		lastScreen = screenType;
	    screenType = PeigCommand.AUTH;
	    cleanButtons();
	    
	    setDisplayMode(DisplayMode.AUTH);
	    
	    // The first-run notice is shown only for the selector and only when no local factor exists
	    // yet.
	    if(selector) {
		    PeigCorePublic core = null;
		    if(getWorkflow()!=null) {
			    core = new PeigCorePublic(0,getWorkflow().getPeigCoreEnv());	
				if (core!=null && core.isLfAvaible(null) == false) {
					htmlPictureBoardStoryFirstRun();
				}
		    }
	    }
	    
	    pictureBoard = pictureBoardModel;
	    this.boardTitle = title;
	    this.boardMessage = message;
	    this.boardSelector = selector;
	    
	    // Non-null so the loop below waits; the content comes from htmlPersonalCodeDialog, which
	    // reads pictureBoard, boardTitle, boardMessage and boardSelector rather than this string.
	    this.dialog = "/*DIALOG_PF*/";
	    
	    refreshResources();  	
	  
	    initSoundPlay();
	    initVibration();
	  
	    // Pin taps call setPin and leave answer unchanged. Reset (-2) and the keyboard toggle (3)
	    // set answer but keep the loop running, so the press that ends the wait decides answer.
	    while(dialog!=null){
	      try {
	        Thread.sleep(100);
	      } catch (InterruptedException e) {
	          e.printStackTrace();
	      }
	    }
	    
	    cancelSoundPlay();
	    cancelVibration(); 
	    
	    screenType = lastScreen;
	    
	    dialog = null;
	    refreshResources();
	    
	    Log.d("WebGuiPrototype","getPictureBoardStory, returned NULL? "+(answer!=1));
	    
	    // Only the Continue press, answer 1, returns the chosen sequence.
	    if(answer==1) {
	    	return pictureBoardModel.resetChosen();
	    }else {
	    	return null;
	    }
	}

	/**
	 * Blocks on a notice with a Continue button (answer 0, no action), which clears dialog when
	 * pressed.
	 */
	protected void htmlPictureBoardStoryFirstRun() {
		StringBuilder sb= new StringBuilder();
		
		HtmlButton cancel = addMenuButton(getPeigRes().get_cancel(),-1,new Runnable(){public void run(){dialog=null;}},"");
		cancel.setId("cancel");
		
		// Continue has no action, so processButton clears dialog and the wait below ends.
		HtmlButton cont = addButton(getPeigRes().get_continueKey(),0,null,"btn btn-gradient  btn-2 ");

	    sb.append(cont.html());
		sb.append("</div>");
		
		dialog = htmlDialog(peigRes.get_pc_create_now(), null,peigRes.get_pc_create_now_text(), cont, null, null);
		refreshResources();
		
		while(dialog!=null){
			try {
				Thread.yield();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each image is a link to the directive with pin set to the button's answer. Following it
	 * reaches processControlUrl, which calls setPin with that number.
	 */
	protected String renderPinButtons(){
	    if (pinButtons == null || pinButtons.size()==0) {
	      return "";
	    }
	    
	    StringBuilder sb = new StringBuilder();
	    
	    sb.append("<div class='code-layout mb-4'>");
	    
	    for (HtmlButton button : pinButtons)
	    {
	      sb.append("<a class='' ");
	      // The number in the link is the answer given when the button was added, which is how
	      // setPin finds it again.
	      sb.append(" href='"+getPeigDirective()+"?pin="+button.getAnswer()+"'");
	      sb.append(" onclick='changePin();'");
	      if (button.getId() != null){
	        sb.append(" id='" + button.getId() + "'");
	      }
	      sb.append(">");
	      
	      sb.append(htmlImage(button.getValue(),"code-item"));
	      sb.append("</a>   ");
	    }
	    sb.append("</div>");
	    return sb.toString();
	}

	
	/**
	 * Rebuilds the whole board from the shared fields at each render. Fresh buttons are registered
	 * each time because cleanButtons runs first. title and message are inserted unescaped.
	 */
	protected String htmlPersonalCodeDialog() {
		String title = boardTitle;
		String message = boardMessage;
		boolean selector = boardSelector;
		
		// Clears both lists, so the pin buttons added below are the only ones that setPin can
		// find.
		cleanButtons();
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("<div class='d-flex align-items-center justify-content-center flex-column p-2 p-md-2 text-center'>");
		
		sb.append("<h2 class='mb-2'>");
		sb.append(title);
		sb.append("</h2>");
		
		sb.append("<p class='mb-4 ps-2 pe-2 fs-12'>");
		sb.append(message);
		sb.append("</p>");
		
		sb.append("<div class='d-flex align-items-center justify-content-center mb-2'>");
			sb.append("<div class='code-input' id='pin-box'>");
			
				// one placeholder per chosen item, at most 10
				int cnt = pictureBoard.getChosenCount();
				if(cnt!=0) {
					if(cnt>10)cnt=10;
					for(int i=0;i<cnt;i++) {
						sb.append("<span></span>");
					}
				}
					
			sb.append("</div>");
		// Reset (-2) clears the choices on the model and calls refreshResources; the dialog stays
		// open.
		HtmlButton reset = addButton(getPeigRes().get_reset(),-2,new Runnable(){public void run(){pictureBoard.resetChosen();refreshResources();}}," btn btn-link  ml-3");
          reset.setId("reset");
          sb.append(reset.html());
		sb.append("</div>");
		
		sb.append("<div class=''>");

			int index = 0;
			if(pictureBoard.getImages()!=null) {
				// Positions without image bytes are skipped, but index still advances, so every
				// button keeps the index of its image.
				for(byte[] imageBytes:pictureBoard.getImages()) {
					if(imageBytes!=null) {
						this.addPinButton(pictureBoard.i(index), "pin-"+(pictureBoard.i(index)),imageBytes,ButtonType.KEYBOARD);
					}
					index++;
				}
			}
			sb.append(this.renderPinButtons());
			
		sb.append("</div>");
		sb.append("<div class='d-flex justify-content-center'>");

		
		// OK (1) and Cancel (0) both clear dialog from their actions. getPictureBoardStory then
		// tells them apart by answer.
		HtmlButton ok = addButton(getPeigRes().get_continueKey(),1,new Runnable(){public void run(){dialog=null;}},"btn btn-gradient  btn-1  me-2");
			ok.setId("ok");
		HtmlButton cancel = addButton(getPeigRes().get_cancel(),0,new Runnable(){public void run(){dialog=null;}},"btn btn-outline-gradient  btn-1  me-2");
          cancel.setId("cancel");
	
          // Continue stays hidden until at least one item is chosen.
          if(pictureBoard.getChosenCount() == 0) {
        	  ok.addCss("hidden");
          }
          
		sb.append(cancel.html());
		sb.append(ok.html());
		
		// The keyboard switch is offered only with the selector and before anything is chosen. Its
		// label is the picture keyboard text for mode 0 and the PIN keyboard text for any other
		// mode.
		if(selector && pictureBoard.getChosenCount() == 0) {
			String name = getPeigRes().get_lf_picture_kb();
			if(pictureBoard.getMode()!=0) {
				name = getPeigRes().get_lf_pin_kb();
			}
			// switches between picture and PIN keyboard
			HtmlButton select = addButton(name,3,new Runnable(){public void run(){
						// Mode 1 becomes 0 and any other mode becomes 1.
						int mode = pictureBoard.getMode();
						if(mode == 1) {
							mode = 0;
						}else {
							mode = 1;
						}
						pictureBoard.toggle(mode);
						refreshResources();
						
						} 
					}," btn btn-link ml-3");
			select.setId("select");
			sb.append(select.html());
			
		}
		
		sb.append("</div>");
		sb.append("</div>");
		
		return sb.toString();
	}

    /**
     * Blocking text prompt. It returns the text from the page's textresult and then sets answerStr
     * to null, so the next prompt starts without an old answer. If dialog is cleared without a
     * text result, null comes back.
     */
    @Override
    public String getText(String title, String help, String defaultHint) {
        Log.d("WebGuiPrototype", "getText");
        cleanButtons();
        lastScreen = screenType;
        screenType = PeigCommand.AUTH;
        setDisplayMode(DisplayMode.AUTH);
        StringBuilder sb = new StringBuilder();
        cleanButtons();

        // Back (-1) clears dialog and goes to SETTINGS, but the restore after the loop assigns
        // lastScreen over that.
        HtmlButton back = addMenuButton(getPeigRes().get_back(), -1, new Runnable() {
            @Override
            public void run() {
                dialog = null;
                setScreen(PeigCommand.SETTINGS);
                refreshResources();
            }}, "");
        back.setId("back");

        sb.append(title);
        sb.append("<div class=''>"+help+"</div>");
        sb.append("<div class='peig-dialog'>");

        sb.append("<div style='margin-bottom: 20px;'><input type='url' class='' id='peig-text-input' placeholder='' value='"+defaultHint+"'></div>");

        // TEXT type with answer 1. The textresult callback stores the text and calls
        // processButton(1), whose action clears dialog.
        HtmlButton ok = addButton(getPeigRes().get_ok(), 1, new Runnable() {
            @Override
            public void run() {
                dialog = null;
            }}, "btn btn-gradient  btn-2 ");
        ok.setType(ButtonType.TEXT);
        sb.append(ok.html());

        dialog = sb.toString();
        refreshResources();

        while(dialog != null){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        screenType = lastScreen;
        // answerStr was written before processButton, so it is already set when the loop sees
        // dialog become null.
        String tmp = answerStr;
        answerStr = null;
        return tmp;
    }

    /**
     * Non-blocking display of the code icons in order, with Continue (1) and Cancel (0). The
     * workflow comes back through its recall flag.
     */
    @Override
    public void htmlWaitingReplicaDialog(String message, List<byte[]> story, PeigUserWorkflowHtml wf) {
        Log.d("WebGuiPrototype", "htmlWaitingReplicaDialog(String text)");

        screenType = PeigCommand.AUTH;
        cleanButtons();
        String text = "Enter this code to your new device in the same order.";

        StringBuilder sb = new StringBuilder();
        sb.append("<div class='home-intro__top'>");
        sb.append(text);
        sb.append("</div>");

        sb.append("<div class='d-flex align-items-center justify-content-center mb-5 p-4 text-center'>");

        for(int i = 0; i < story.size(); i++) {
            sb.append(htmlImage(story.get(i),"code-item me-1" ));
        }

        sb.append("</div>");

        sb.append("<div class='d-flex justify-content-center'>");

        HtmlButton ok = addButton(getPeigRes().get_continueKey(), 1, new Runnable() {
            @Override
            public void run() {
                dialog = null;
            }}, "btn btn-gradient  btn-2  ");
        ok.setId("ok");

        // Cancel clears dialog, asks the workflow to recall the replica confirmation, and sets
        // screenType to BACKUP directly, without setScreen.
        HtmlButton cancel = addButton(getPeigRes().get_cancel(), 0, null, "btn btn-outline-gradient  btn-2  me-2");
        cancel.setAction(new Runnable() {
            @Override
            public void run() {
                dialog = null;
                wf.setRecallConfirmReplica(true);
                screenType = PeigCommand.BACKUP;
            }
        });
        cancel.setId("cancel");

        sb.append(cancel.html());
        sb.append(ok.html());

        sb.append("</div>");

        sb.append("</div>");
        dialog = sb.toString();
        refreshResources();
    }

    /**
     * Shows the replica code dialog and waits until the user confirms or cancels it.
     * @return the selected icons in the order entered, empty when cancelled
     */
    @Override
    public List<byte[]> getReplicaStory(int count, int rows, byte[][] icons) {
        // Waits until Continue or Cancel clears the dialog. The taps collected in listAnswer are
        // returned in order.
        Log.d("WebGuiPrototype", "getReplicaStory");
        cleanButtons();
        listAnswer = new ArrayList<>();
        lastScreen = screenType;
        screenType = PeigCommand.AUTH;
        setDisplayMode(DisplayMode.AUTH);


        initSoundPlay();
        initVibration();

        boardTitle = peigRes.get_replica_title();

        int index = 0;
        // Each icon's answer is its position in icons. These are REPLICA buttons, so setPin
        // appends their bytes to listAnswer.
        for(byte[] imageBytes: icons) {
            addPinButton(index, "pin-"+index, imageBytes, ButtonType.REPLICA);
            index++;
        }

        // The placeholder is expanded by htmlReplica at render time, which shows the current tap
        // count.
        dialog = "/*DIALOG_REPLICA*/";
        refreshResources();
        while(dialog != null){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        cancelSoundPlay();
        cancelVibration();

        screenType = lastScreen;
        return listAnswer;
    }

    /**
     * Renders the replica entry screen from boardTitle, listAnswer and the pin buttons registered
     * by getReplicaStory. It does not clear buttons, so its Reset, Continue and Cancel are added
     * again on each render, and getButton uses the first copy.
     */
    protected String htmlReplica(){
        StringBuilder sb = new StringBuilder();
        sb.append("<div class='home-intro__top'>");
        if(boardTitle != null) {
            sb.append(boardTitle);
        }
        sb.append("</div>");
        sb.append("<div class='d-flex align-items-center justify-content-center flex-column p-2 p-md-2 text-center'>");

        sb.append("<div class='d-flex align-items-center justify-content-center mb-2'>");

        sb.append("<div class='code-input' id='pin-box'>");
        // One empty placeholder per tap, at most 10.
        int cnt = 0;
        if(listAnswer != null) {
            cnt = listAnswer.size();
        }
        if(cnt != 0) {

            if(cnt > 10) {
                cnt = 10;
            }
            for (int i = 0; i < cnt ; i++) {
                sb.append("<span></span>");
            }
        }
        sb.append("</div>");
        // Reset (-2) empties the taps and calls refreshResources; the dialog stays open.
        HtmlButton reset = addButton(getPeigRes().get_reset(), -2, new Runnable() {
            @Override
            public void run() {
                listAnswer = new ArrayList<byte[]>();
                refreshResources();
            }}, " btn btn-link  ml-3");
        reset.setId("reset");
        sb.append(reset.html());
        sb.append("</div>");
        sb.append("<div class=''>");
        sb.append(renderPinButtons());
        sb.append("</div>");

        sb.append("<div class='d-flex justify-content-center'>");

        HtmlButton ok = addButton(getPeigRes().get_continueKey(), 1, new Runnable() { @Override
            public void run() {
                dialog = null;
            }}, "btn btn-gradient  btn-1  me-2");
        ok.setId("ok");

        // Cancel empties the taps before clearing dialog, so getReplicaStory returns an empty
        // list.
        HtmlButton cancel = addButton(getPeigRes().get_cancel(), 0, new Runnable() { @Override
            public void run() {
                listAnswer = new ArrayList<byte[]>();
                dialog = null;
            }}, "btn btn-outline-gradient  btn-1  me-2");
        cancel.setId("cancel");
        sb.append(cancel.html());
        sb.append(ok.html());

        sb.append("</div>");
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Blocking choice among the allowed local factor technologies. Each technology gets an icon
     * button and a label button that share its position i as the answer. The choice is returned as
     * a COMFORT_FACTOR exchange for allowedTechnology.get(answer). It returns null when the dialog
     * is cleared without a press.
     */
    @Override
    public PeigLocalFactorExchange invokeLocalFactorTechnologySelector(String title, String mainText,
                                                                           String hint,
                                                                           List<LocalFactorTechnology> allowedTechnology) {
        Log.d("WebGuiPrototype", "invokeLocalFactorTechnologySelector");
        cleanButtons();
        lastScreen = screenType;
        screenType = PeigCommand.AUTH;
        setDisplayMode(DisplayMode.AUTH);
        StringBuilder sb = new StringBuilder();
        // Reset before drawing, so the -1 check below detects a dialog closed without a choice.
        answer = -1;
        int i = 0;
        String tmp;
        PeigCommand techCommand = null;
        for(LocalFactorTechnology tech: allowedTechnology) {

            sb.append("<div class=''>");

            sb.append("<div class=''>");

            tmp = "";


            if(tech == LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_FINGERPRINT_TOUCH_ID){
                tmp = "<svg viewBox='0 0 48 48' version='1.1' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'> <title>touch id</title> <g id='touch-id' stroke='none' stroke-width='1' fill='none' fill-rule='evenodd'> <path d='M25.1706901,40 C26.1793458,36.919108 26.8646822,34.3176095 27.2266993,32.1955045 C27.5887164,30.0733995 27.846494,27.3415646 28.0000323,24 C28.0000323,21.790861 26.209139,20 24,20 C21.790861,20 20,21.790861 20,24 C19.9626951,24.9535226 19.9330785,25.6439342 19.9111502,26.071235 M19.5234276,30.5255341 C19.4364293,31.0905661 19.3375199,31.6472229 19.2266993,32.1955045 C18.7111655,34.746093 18.1387039,36.9059846 17.5093147,38.6751794' id='Shape' stroke='#fff' fill-rule='nonzero'></path> <path d='M29.6260342,39.0233319 C30.4943797,36.1345401 31.0657154,33.7514397 31.3400414,31.8740306 C31.4803138,30.9140456 31.6063784,29.7586774 31.7182352,28.407926 M32,24 C32,19.581722 28.418278,16 24,16 C19.581722,16 16,19.581722 16,24 C15.9504418,26.9165264 15.7949976,29.2571329 15.5336675,31.0218195 C15.2723374,32.7865061 14.8064574,34.6415227 14.1360273,36.5868691' id='Shape' stroke='#fff' fill-rule='nonzero'></path> <path d='M34.3520257,36.2624987 C35.4506752,32.657073 36,28.5695734 36,24 C36,20.7990427 34.7467021,17.8908087 32.7040515,15.7392434' id='Path' stroke='#fff' fill-rule='nonzero'></path> <path d='M29.3107139,13.2361484 C27.7097318,12.4447401 25.9068032,12 24,12 C17.372583,12 12,17.372583 12,24 C12,26.5 12,29.5 11,33.5' id='Path' stroke='#fff' fill-rule='nonzero'></path> <path d='M39.5912624,27.511666 C39.8637541,26.5044693 40,25.333914 40,24 C40,15.163444 32.836556,8 24,8 M19.8285731,8.54921382 C18.1287429,9.00701143 16.5408709,9.73784428 15.1148862,10.6917832 M12.179019,13.2172476 C9.58314773,16.0614516 8,19.8458438 8,24' id='Shape' stroke='#fff' fill-rule='nonzero'></path> <path d='M24.00001,24 C23.9789236,26.5137351 23.7418028,29.138412 23.2886478,31.8740306 M22.3747213,36.0726273 C22.1479768,36.9062416 21.7513241,38.1313862 21.1847633,39.7480612' id='Shape' stroke='#fff' fill-rule='nonzero'></path> </g> </svg>";
                techCommand = PeigCommand.CF_BIOMETRIC;
            } else if(tech == LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_FACE_ID){
                tmp = "<svg viewBox='0 0 48 48' version='1.1' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'> <title>face id</title> <g id='face-id' stroke='none' stroke-width='1' fill='none' fill-rule='evenodd'> <g id='Group' transform='translate(6.500000, 6.500000)' fill-rule='nonzero' stroke='#fff'> <path d='M35,28.8235294 L35,32 C35,33.6568542 33.6568542,35 32,35 L28.8235294,35 L28.8235294,35' id='Path'></path> <path d='M35,0 L35,3.17647059 C35,4.83332484 33.6568542,6.17647059 32,6.17647059 L28.8235294,6.17647059 L28.8235294,6.17647059' id='Path' transform='translate(31.911765, 3.088235) scale(1, -1) translate(-31.911765, -3.088235) '></path> <path d='M6.17647059,28.8235294 L6.17647059,32 C6.17647059,33.6568542 4.83332484,35 3.17647059,35 L0,35 L0,35' id='Path' transform='translate(3.088235, 31.911765) scale(-1, 1) translate(-3.088235, -31.911765) '></path> <path d='M6.17647059,0 L6.17647059,3.17647059 C6.17647059,4.83332484 4.83332484,6.17647059 3.17647059,6.17647059 L0,6.17647059 L0,6.17647059' id='Path' transform='translate(3.088235, 3.088235) scale(-1, -1) translate(-3.088235, -3.088235) '></path> </g> <line x1='16.5' y1='16.5' x2='16.5' y2='19.5' id='Path-144' stroke='#fff' fill-rule='nonzero'></line> <line x1='31.5' y1='16.5' x2='31.5' y2='19.5' id='Path-144' stroke='#fff' fill-rule='nonzero'></line> <path d='M19,35.4852814 C24.5228475,35.4852814 29,31.0081289 29,25.4852814' id='Path' stroke='#fff' fill-rule='nonzero' transform='translate(24.000000, 30.485281) rotate(45.000000) translate(-24.000000, -30.485281) '></path> <path d='M24.5,16.5 L24.5,22 C24.5,23.6568542 23.1568542,25 21.5,25 L21.5,25 L21.5,25' id='Path-146' stroke='#fff' fill-rule='nonzero'></path> </g> </svg>";
                techCommand = PeigCommand.CF_BIOMETRIC;
            } else if(tech == LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_NFC_TAG){
                tmp = "<svg viewBox='0 0 48 48' version='1.1' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'> <title>nfc</title> <g id='nfc' stroke='none' stroke-width='1' fill='none' fill-rule='evenodd'> <path d='M24,11 C16.8202983,11 11,16.8202983 11,24 M24,37 C31.1797017,37 37,31.1797017 37,24' id='Shape' stroke='#fff' fill-rule='nonzero' transform='translate(24.000000, 24.000000) rotate(45.000000) translate(-24.000000, -24.000000) '></path> <path d='M23.8076118,5.80761184 C13.8664863,5.80761184 5.80761184,13.8664863 5.80761184,23.8076118 M24.1923882,42.1923882 C34.1335137,42.1923882 42.1923882,34.1335137 42.1923882,24.1923882' id='Shape' stroke='#fff' fill-rule='nonzero' transform='translate(24.000000, 24.000000) rotate(45.000000) translate(-24.000000, -24.000000) '></path> <path d='M11.352,29 L11.352,20.516 L11.38,20.516 L17.288,29 L18.548,29 L18.548,19.088 L17.54,19.088 L17.54,27.488 L17.512,27.488 L11.604,19.088 L10.344,19.088 L10.344,29 L11.352,29 Z M22.244,29 L22.244,24.31 L26.864,24.31 L26.864,23.386 L22.244,23.386 L22.244,20.012 L27.214,20.012 L27.214,19.088 L21.236,19.088 L21.236,29 L22.244,29 Z M33.514,29.252 C33.9246667,29.252 34.3143333,29.2053333 34.683,29.112 C35.0516667,29.0186667 35.3946667,28.8903333 35.712,28.727 C36.0293333,28.5636667 36.3116667,28.37 36.559,28.146 C36.8063333,27.922 37.014,27.684 37.182,27.432 L37.182,27.432 L36.356,26.844 C36.1693333,27.1333333 35.9663333,27.3736667 35.747,27.565 C35.5276667,27.7563333 35.2943333,27.908 35.047,28.02 C34.7996667,28.132 34.5476667,28.2113333 34.291,28.258 C34.0343333,28.3046667 33.7753333,28.328 33.514,28.328 C32.8793333,28.328 32.31,28.2113333 31.806,27.978 C31.302,27.7446667 30.875,27.432 30.525,27.04 C30.175,26.648 29.9066667,26.193 29.72,25.675 C29.5333333,25.157 29.44,24.6133333 29.44,24.044 C29.44,23.4746667 29.5333333,22.931 29.72,22.413 C29.9066667,21.895 30.175,21.44 30.525,21.048 C30.875,20.656 31.302,20.3433333 31.806,20.11 C32.31,19.8766667 32.8793333,19.76 33.514,19.76 C33.7753333,19.76 34.0366667,19.7973333 34.298,19.872 C34.5593333,19.9466667 34.8043333,20.0446667 35.033,20.166 C35.2616667,20.2873333 35.4646667,20.4273333 35.642,20.586 C35.8193333,20.7446667 35.9593333,20.9033333 36.062,21.062 L36.062,21.062 L36.944,20.404 C36.5053333,19.844 35.978,19.4426667 35.362,19.2 C34.746,18.9573333 34.13,18.836 33.514,18.836 C32.7766667,18.836 32.093,18.9666667 31.463,19.228 C30.833,19.4893333 30.287,19.851 29.825,20.313 C29.363,20.775 29.0013333,21.3233333 28.74,21.958 C28.4786667,22.5926667 28.348,23.288 28.348,24.044 C28.348,24.8 28.4786667,25.4953333 28.74,26.13 C29.0013333,26.7646667 29.363,27.313 29.825,27.775 C30.287,28.237 30.833,28.5986667 31.463,28.86 C32.093,29.1213333 32.7766667,29.252 33.514,29.252 Z' id='NFC' fill='#fff' fill-rule='nonzero'></path> </g> </svg>";
                techCommand = PeigCommand.CF_NFC;
            } else if(tech == LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_BT_DEVICE){
                tmp = "<svg viewBox='0 0 48 48' version='1.1' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'> <title>bluetooth</title> <g id='bluetooth' stroke='none' stroke-width='1' fill='none' fill-rule='evenodd'> <polyline id='Path-145' stroke='#fff' fill-rule='nonzero' points='15.5 33 33.5 15 24.5 6 24.5 42 33.5 33 15.5 15'></polyline> </g> </svg>";
                techCommand = PeigCommand.CF_BLUETOOTH;
            }
            // Only the icon button is registered. The label button sends the same number, so
            // getButton finds the icon button for either press, and with no action processButton
            // clears dialog.
            HtmlButton b =  new HtmlButton(tmp, i, ButtonType.NUMBER, "");
            b.setInput(techCommand.name());
            buttons.add(b);
            sb.append(b.html());
            sb.append("</div>");
            sb.append("<div class=''>");
            HtmlButton labelButton = new HtmlButton(tech.getStringValue(), i, ButtonType.NUMBER, "");
            labelButton.setInput(techCommand.name());
            sb.append(labelButton.html());
            sb.append("</div>");
            sb.append("</div>");

            i++;
        }
        sb.append("</div>");

        sb.append("</div>");
        sb.append("</div>");

        dialog = sb.toString();
        refreshResources();
        // Polls every buttonSleepTime ms, not the 100 ms the other dialogs use.
        while(dialog != null){
            try {
                Thread.sleep(buttonSleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        screenType = lastScreen;
        if(answer == -1 ){
            return null;
        } else {
            // answer indexes allowedTechnology. With [NFC, BT], a press on the second entry gives
            // 1 and so BT.
            LocalFactorTechnology tech = allowedTechnology.get(answer);
            if(tech != null ){
                PeigLocalFactorExchange result = new PeigLocalFactorExchange();
                result.setLocalFactorTechnologyIndex(tech);
                result.setLfType(PeigLocalFactorMain.LocalFactorIndex.COMFORT_FACTOR);
                return result;
            } else {
                return null;
            }
        }
    }

    /**
     * Waits for a nearby Bluetooth device whose hex digest of the UUID equals hashHelp, checking
     * the device list once a second. A match returns that UUID. Cancel (answer 0, no action) or
     * any other clearing of dialog returns null. Listening is stopped on both paths.
     */
    @Override
    public byte[] htmlBluetoothConfirm(String hashHelp, String title, String mainText, String hint) {

        Log.d("WebGuiPrototype", "htmlBluetooth");
        initBtListening();
        byteAnswer = null;
        lastScreen = screenType;
        screenType = PeigCommand.AUTH;
        setDisplayMode(DisplayMode.AUTH);
        cleanButtons();
        StringBuilder sb = new StringBuilder();

        HtmlButton cancel = addButton(getPeigRes().get_cancel(), 0, null, "btn btn-secondary  btn-1 ");
        sb.append(cancel.html());
        dialog = sb.toString();
        refreshResources();
        String hash;

        while(dialog != null){
            try {
                Thread.sleep(1000);
                ArrayList<DeviceInfo> list = getBtList();
                if(list == null){
                    continue;
                }
                for(DeviceInfo bt: list) {
                    // The list is scanned in order, and the first device whose digest matches ends
                    // the dialog.
                    hash = PeigUserWorkflowHtml.doHexDigest(bt.getUuid());
                    if (hash.equals(hashHelp)) {
                        dialog = null;
                        screenType = lastScreen;
                        destroyBtListening();
                        return bt.getUuid();
                    }
                }
            } catch (InterruptedException e) {
            }
        }
        screenType = lastScreen;
        destroyBtListening();
        return null;
    }

    /**
     * Shows the device list and waits until a device is selected or dialog is cleared. Returns the
     * selected UUID, or null.
     */
    @Override
    public byte[] htmlBluetoothSelector(){
        Log.d("WebGuiPrototype", "htmlBluetoothSelector");
        byteAnswer = null;
        initBtListening();
        lastScreen = screenType;
        screenType = PeigCommand.AUTH;
        setDisplayMode(DisplayMode.AUTH);
        cleanButtons();

        getBtList();

        StringBuilder sb = new StringBuilder();
        sb.append("<div class=' '>"+peigRes.get_lf_bt_select_device_desc()+"</div>");

        sb.append("<div class=' '>"+peigRes.get_lf_bt_select_device()+"</div>");
        sb.append("</div>");

        sb.append("/*BTLIST*/");
        sb.append("</div>");
        sb.append("</div>");

        dialog = sb.toString();
        refreshResources();

        // The loop also ends on a selection alone. processSelection sets byteAnswer, and because
        // these buttons have no action it also clears dialog. refreshResources runs every second,
        // so the list is rebuilt.
        while(byteAnswer== null && dialog != null){
            try {
                Thread.sleep(1000);
                refreshResources();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        screenType = lastScreen;
        destroyBtListening();
        return byteAnswer;
    }

    /**
     * Empty in the base. Subclasses supply the discovered devices.
     */
    protected ArrayList<DeviceInfo> getBtList() {
        return new ArrayList<>();
    }

    /**
     * Builds the device list for the BTLIST placeholder. Each device gets two SELECTION buttons
     * sharing its position in this render's list, one for the icon and one for the escaped name.
     * Selecting either returns that device's UUID.
     */
    protected String htmlRenderBtList() {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class=''>");
        sb.append("<div class=''>");
        int index = 0;
        ArrayList<DeviceInfo> list = getBtList();
        // The previous render's buttons are replaced, so a selection number always refers to the
        // list just drawn.
        pinButtons = new ArrayList<>();
        if (list != null) {
            for (DeviceInfo bt : list) {
                sb.append("<div class=''>");
                sb.append("<div class=''>");
                HtmlButton btn = addPinButton(index, "device-" + bt.getName(), bt.getUuid(), ButtonType.SELECTION);
                // Devices of type 1 get the second icon variant, and all others get the plain one.
                if (bt.getType() == 1) {
                    btn.setText("<svg viewBox='0 0 48 48' version='1.1' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'> <title>bluetooth</title> <g id='bluetooth' stroke='none' stroke-width='1' fill='none' fill-rule='evenodd' stroke-linejoin='round'> <polyline id='Path-145' stroke='#ffffff' stroke-linecap='round' points='18.5 29 28.5 19 23.5 14 23.5 34 28.5 29 18.5 19'></polyline> <path d='M34.5,24 C38.918278,24 42.5,27.581722 42.5,32 C42.5,36.418278 38.918278,40 34.5,40 L34.5,40 L34.5,40 L34.5,24 Z' id='Rectangle' stroke='#ffffff'></path> <path d='M5.5,24 C9.918278,24 13.5,27.581722 13.5,32 C13.5,36.418278 9.918278,40 5.5,40 L5.5,40 L5.5,40 L5.5,24 Z' id='Rectangle' stroke='#ffffff' transform='translate(9.500000, 32.000000) scale(-1, 1) translate(-9.500000, -32.000000) '></path> <path d='M40,23 C40,14.163444 32.836556,7 24,7 C15.163444,7 8,14.163444 8,23' id='Path' stroke='#ffffff' stroke-linecap='round'></path> </g> </svg>");
                } else {
                    btn.setText("<svg viewBox='0 0 48 48' version='1.1' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'> <title>bluetooth</title> <g id='bluetooth' stroke='none' stroke-width='1' fill='none' fill-rule='evenodd'> <polyline id='Path-145' stroke='#fff' fill-rule='nonzero' points='15.5 33 33.5 15 24.5 6 24.5 42 33.5 33 15.5 15'></polyline> </g> </svg>");
                }

                sb.append(btn.html());
                sb.append("</div>");

                sb.append("<div class=''>");
                // The name button shares the icon button's index and value, so either one yields
                // the same byteAnswer.
                HtmlButton btn1 = addPinButton(index, "device-" + bt.getName(), bt.getUuid(), ButtonType.SELECTION);
                btn1.setText(escapeHtml(bt.getName()));
                sb.append(btn1.html());
                sb.append("</div>");
                sb.append("</div>");
                index++;
            }
        }
        sb.append("</div>");
        sb.append("</div>");

        return sb.toString();
    }

    /**
     * Waits for a fingerprint result and returns it. verifyFingerprintTouchId is called once a
     * second. A result of -1 or lower keeps waiting, and 0 or above is returned at once. The back
     * button (answer 0, no action) clears dialog and returns 0.
     */
    @Override
    public int htmlFingerprintTouchId(String title, String mainText, String hint) {
        Log.d("WebGuiPrototype", "htmlFingerprintTouchId");
        byteAnswer = null;
        lastScreen = screenType;
        screenType = PeigCommand.AUTH;
        setDisplayMode(DisplayMode.AUTH);
        cleanButtons();
        StringBuilder sb = new StringBuilder();

        sb.append(createCancelButton("<svg><use xlink:href='sprite.svg#icon-chevron-left'></use></svg>", null));

        sb.append("<div class=' '>" + title + "</div>");

        sb.append("<div class=' '>" + mainText + "</div>");

        sb.append("</div>");

        dialog = sb.toString();

        HtmlButton cancel = addButton(getPeigRes().get_cancel(), 0, null, "btn btn-secondary  btn-1 ");
        sb.append(cancel.html());

        refreshResources();

        // The base verifyFingerprintTouchId returns 0, so the first pass returns 0 without
        // sleeping.
        while (dialog != null) {
            try {
                // Negative results count as not yet read, so the screen is redrawn and the check
                // repeats.
                int res = verifyFingerprintTouchId();
                if (res <= -1) {
                    Thread.sleep(1000);
                    refreshResources();
                } else {
                    dialog = null;
                    screenType = lastScreen;
                    return res;
                }
            } catch (InterruptedException e) {
            }
        }
        dialog = null;
        screenType = lastScreen;
        return 0;
    }

    /**
     * Not a polling loop: verifyNfc is called once and its result is returned. The back and Cancel
     * buttons both call cancelVerifyNfc through their posted actions.
     */
    @Override
    public byte[] htmlNfc(String title, String mainText, String hint) {
        Log.d("WebGuiPrototype", "htmlNfc");
        byteAnswer = null;
        lastScreen = screenType;
        screenType = PeigCommand.AUTH;
        setDisplayMode(DisplayMode.AUTH);
        cleanButtons();
        StringBuilder sb = new StringBuilder();

        sb.append(createCancelButton("<svg><use xlink:href='sprite.svg#icon-chevron-left'></use></svg>", new Runnable() {
            @Override
            public void run() {
                System.out.println("this = " + this);
                cancelVerifyNfc();
            }

            ;
        }));

        sb.append("<div class=' '>" + title + "</div>");

        sb.append("<div class=' '>" + mainText + "</div>");

        dialog = sb.toString();

        HtmlButton cancel = addButton(getPeigRes().get_cancel(), 0, new Runnable() {
            @Override
            public void run() {
                cancelVerifyNfc();
            }

            ;
        }, "btn btn-secondary  btn-1 ");
        sb.append(cancel.html());

        refreshResources();
        // dialog was just set, so verifyNfc is reached unless another thread has cleared dialog in
        // the meantime.
        if (dialog != null) {
            byte[] res = verifyNfc();
            dialog = null;
            screenType = lastScreen;
            return res;
        }

        screenType = lastScreen;
        return null;
    }

    /**
     * Base result is 0, which htmlFingerprintTouchId returns at once.
     */
    protected int verifyFingerprintTouchId() {
        return 0;
    }

    /**
     * Null in the base, so htmlNfc returns null.
     */
    protected byte[] verifyNfc() {
        return null;
    }

    protected void cancelVerifyNfc() {
    }

    /**
     * Null in the base, so the QR dialogs render an empty image.
     */
    public byte[] generateQRCode(String uri) {
        return null;
    }

    @Override
    public char[] confirmGenericTransactionWithSelection(char[] providerSpid, String html, List<PeigCoreAimIdRecord> remoteAims) {
        lastScreen = screenType;
        screenType = PeigCommand.AUTH;
        setDisplayMode(DisplayMode.AUTH);
        System.out.print("TODO");
        return null;
    }

    /**
     * Shows the remaining lock time, refreshed every 500 ms, until answer leaves 1. The back
     * buttons carry answer 0 and no action, so a press sets answer to 0 and ends the loop.
     */
    @Override
    public void displayLockedLf(PeigLocalFactorTimeLock timeLockBuffer) {
        Log.d("WebGuiPrototype", "displayLockedLf");
        lastScreen = screenType;
        screenType = PeigCommand.AUTH;
        setDisplayMode(DisplayMode.AUTH);
        cleanButtons();
        dialog = lockedLfDialog(timeLockBuffer);
        refreshResources();
        // Set before the loop so lockedLfDialog draws the dialog. A leftover 0 would make it
        // return null.
        answer = 1;
        // The loop watches answer, not dialog, so cleanup alone does not end it.
        while (answer == 1) {
            try {
                Thread.sleep(500);
                dialog = lockedLfDialog(timeLockBuffer);
                refreshResources();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        screenType = lastScreen;
    }

    /**
     * Returns null once answer is 0. Otherwise it re-registers the buttons and shows days, then
     * hours:minutes:seconds without zero padding.
     */
    private String lockedLfDialog(PeigLocalFactorTimeLock timeLockBuffer) {
        if (answer == 0) {
            return null;
        }
        cleanButtons();
        StringBuilder sb = new StringBuilder();

        sb.append(createCancelButton("LOCK", null));

        sb.append(peigRes.get_lf_locked() + " " + peigRes.get_lf_time_to_unlock());

        sb.append("<div class=''>");
        // The value is split by 60, 60 and 24. 90061 s gives ss 1, mm 1, hh 1 and dd 1, shown as 1
        // plus the day abbreviation, then 1:1:1.
        int time = timeLockBuffer.getUnlockRemainingTime();
        int ss = time % 60;
        time /= 60;
        int mm = time % 60;
        time /= 60;
        int hh = time % 24;
        time /= 24;
        int dd = time;
        if (dd > 0) {
            sb.append(dd + " " + peigRes.get_day_abbr() + " ");
        }
        sb.append(hh + ":" + mm + ":" + ss);

        sb.append("<div class=' '>");

        HtmlButton cancel = addButton(getPeigRes().get_back(), 0, null, "btn btn-secondary  btn-1 ");
        sb.append(cancel.html());

        sb.append("</div>");
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * A non-null guiControl only leaves AUTH for MAIN. Otherwise a scan keeps its screen in
     * default mode, a flow started from MYPEIG returns there (ending on BROWSER), setup 1 goes to
     * WELCOME, and anything else shows FINISH.
     */
    @Override
    public void authenticationFinished(String guiControl) {
        if (guiControl != null) {
            if (screenType == PeigCommand.AUTH) {
                setScreen(PeigCommand.MAIN);
            }
            return;
        }
        // The scan screen stays, with only the display mode reset.
        if (screenType == PeigCommand.SCAN) {
            setDisplayMode(DisplayMode.DEFAULT);
        } else if (lastScreen == PeigCommand.MYPEIG) {

            setScreen(PeigCommand.MYPEIG);
            setDisplayMode(DisplayMode.BROWSER);
        } else if (getPrefs().getSetup() == 1) {
            setScreen(PeigCommand.WELCOME);
        } else {
            setScreen(PeigCommand.FINISH);
        }
        refreshResources();
    }

    /**
     * Stores the status line, provider, spid and status for htmlFinish and the other renderers. A
     * Working status switches to AUTH, which shows the spinner while no dialog is open. Other
     * statuses leave the screen as it is. refreshResources runs in all cases.
     */
    @Override
    public void setupDisplay(String statusLine, PeigProcessStatus processStatus, String icon, String providerName, String spid, int securityLevel, String guiSignal) {
        mainStatus = statusLine;
        this.providerName = providerName;
        this.spid = spid;
        this.processStatus = processStatus;
        if (processStatus == PeigProcessStatus.Working) {
            setScreen(PeigCommand.AUTH);
        } else if (processStatus == PeigProcessStatus.Green || processStatus == PeigProcessStatus.Red || processStatus == PeigProcessStatus.Orange || processStatus == PeigProcessStatus.KO) {
            if (processStatus == PeigProcessStatus.Green) {
            }
        }
        refreshResources();
    }

    public void stopBrowserActions() {
    }

    /**
     * Default display mode, then the scan screen through setScreen with its usual side effects.
     */
    @Override
    public void startScan() {
        Log.d("WebGuiPrototype", "startScan called");
        setDisplayMode(DisplayMode.DEFAULT);
        setScreen(PeigCommand.SCAN);
    }

    public void initSoundPlay() {
    }

    public void cancelSoundPlay() {
    }

    public void initVibration() {

    }

    public void cancelVibration() {
    }

    public byte[] getBrowserCertificate() {
        return null;
    }

    /**
     * The base ignores the address and returns the no-argument result.
     */
    public byte[] getBrowserCertificate(String url) {
        return getBrowserCertificate();
    }

    /**
     * Compares the command's stored certificate with the Base64 certificate the browser reports
     * for the host. A match is remembered in authCerts and returns true. A mismatch or a missing
     * certificate clears the content cache, posts a blocking error that ends on MAIN, and returns
     * false.
     */
    protected boolean checkCertificate(final String url, final ServerCommand cmd) {
        if (cmd.getCertificate() == null) {
            return true;
        }
        // While the posted error dialog is open the flag stays set, so further checks fail fast.
        if (certCheckRunning)
            return false;

        certCheckRunning = true;
        // The browser certificate is fetched by server address, the same key addAuthCertificate
        // uses.
        byte[] crt = getBrowserCertificate(StringUtils.parseServerAddress(url));
        if (crt != null) {
            String compared = Base64.encode(crt);
            if (cmd.getCertificate().equals(compared)) {
                addAuthCertificate(url, compared);
                certCheckRunning = false;
                return true;
            }
        }
        // AUTH with no dialog yet shows the spinner until the posted error dialog replaces it.
        setScreen(PeigCommand.AUTH);
        setDisplayMode(DisplayMode.DEFAULT);
        refreshResources();
        clearContentCache();
        // The flag is cleared only after the user has answered the error.
        invokeLater(new Runnable() {
            @Override
            public void run() {
                errorBlockingDialog(peigRes.get_certificate_error());
                setDisplayMode(DisplayMode.DEFAULT);
                setScreen(PeigCommand.MAIN);
                refreshResources();
                certCheckRunning = false;
            }
        });
        return false;
    }

    public void initBtListening() {
    }

    public void destroyBtListening() {
    }

    /**
     * First setup page with a Continue button. Its action sets screenType to WORKSPACE directly,
     * without setScreen side effects.
     */
    public String htmlWelcome() {
        cleanButtons();
        StringBuilder sb = new StringBuilder();
        sb.append("<div class='home-template bg-abstract-primary-2'>");
        sb.append("<div class='home-intro bg-abstract-primary-in mb-4'>");
        sb.append("<div class='home-intro__main'>");
        sb.append("<div class='home-intro__slide home-intro__slide--active'>");
        sb.append("<h1>Hello</h1>");
        sb.append("</div>");
        sb.append("</div>");
        sb.append("</div>");
        HtmlButton ok = addButton(peigRes.get_continueKey(), 1, null, "btn btn-gradient  btn-2 ");
        // Continue has an action, so the press does not clear dialog. It changes the screen and
        // clears buttons, and the next render builds the workspace page.
        ok.setAction(
                new Runnable() {
                    public void run() {
                        screenType = PeigCommand.WORKSPACE;
                        cleanButtons();
                        refreshResources();
                    }
                });
        sb.append(ok.html());
        sb.append("<div class='home-template__bottom '>");
        sb.append("<a href='#' class='btn btn-link text-gradient-primary fs-12 text-uppercase'></a>");
        sb.append("</div>");
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Workspace join page: a prompt, the input from htmlWorkspace2 and the buttons from
     * htmlWorkspaceBottom. cleanButtons runs first so only those buttons answer.
     */
    public String htmlWorkspace() {
        cleanButtons();
        StringBuilder sb = new StringBuilder();
        sb.append("<div class='home-template bg-abstract-primary-2'>");
        sb.append("<div class='home-intro bg-abstract-primary-in mb-4'>");
        sb.append("<div class='home-intro__top'>");

        sb.append(peigRes.get_join_workspace());
        sb.append("</div>"); //DIV home-intro__top

        sb.append("<div class='home-intro__default d-flex align-items-center justify-content-center'>");

        sb.append("<div id='workspace-div'>");
        sb.append("<p class='text-e fs-14 text-center'>What\u2019s the name of the workspace you want to join?</p>");
        sb.append(htmlWorkspace2());
        sb.append("</div>"); // DIV id='workspace-div'
        sb.append("</div>"); //DIV home-intro__default

        sb.append("</div>"); //DIV home-intro

        sb.append(htmlWorkspaceBottom());


        sb.append("</div>"); //DIV home-template bg-abstract-primary-2
        return sb.toString();
    }

    /**
     * Empty workspace input with an empty hint list under it, positioned against the input.
     */
    public String htmlWorkspace2() {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class='home-intro__inner'>");
        sb.append("<div class='ms-auto me-auto'>");
        sb.append("<div class='input-group mb-3'>");
        String initUrl = "";
        sb.append("<input onfocus='fixFocus(this, event);' onblur='fixBlur(event); return true;' type='url' class='form-control bg-white text-center' autocomplete='off' id='workspace-input' data-type='workspace' placeholder='" + peigRes.get_input_workspace() + "' value='" + initUrl + "'>");
        sb.append("</div>");
        sb.append("</div>");
        sb.append("<div class='position-relative'>");
        sb.append("<div class='list-group position-absolute w-100' id='workspace-hints'>");

        sb.append("</div>"); //DIV list-group position-absolute w-100
        sb.append("</div>"); //DIV position-relative

        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Join button that calls checkWorkspace in the page, plus hidden Cancel (0) and Proceed (1,
     * WORKSPACE type). Cancel returns to WELCOME directly. Proceed reads answerStr and loads the
     * join URL.
     */
    public String htmlWorkspaceBottom() {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class='d-flex align-items-center justify-content-center'>");
        // Plain page element with an onclick. It is not registered in buttons.
        sb.append("<div  id='check-workspace' class='btn btn-gradient  btn-2 ' onclick='checkWorkspace();'>");
        sb.append(peigRes.get_join_workspace());
        sb.append("</div>");
        // Cancel sets screenType to WELCOME by assignment and clears buttons.
        HtmlButton cancel = addButton(peigRes.get_cancel(), 0, null, "btn btn-outline-gradient  btn-1 hidden  me-3");
        cancel.setId("workspace-cancel");
        cancel.setType(ButtonType.NUMBER);
        cancel.setAction(new Runnable() {
            public void run() {
                cleanButtons();
                screenType = PeigCommand.WELCOME;
                refreshResources();
            }
        });

        sb.append(cancel.html());
        // Proceed clears buttons and posts the load, so the typed name must already be in
        // answerStr when the press arrives.
        HtmlButton ok = addButton("Proceed", 1, null, "hidden btn btn-gradient  btn-1  me-3");
        ok.setId("workspace-confirm");
        ok.setType(ButtonType.WORKSPACE);
        ok.setAction(new Runnable() {

            @Override
            public void run() {
                cleanButtons();
                invokeLater(new Runnable() {
                    @Override
                    public void run() {

                        if (answerStr == null || "".equals(answerStr)) {
                            refreshResources();
                            return;
                        }
                        // Without a scheme the input is taken as a workspace host and completed to a join URL
                        if (answerStr.indexOf("https") == -1) {
                            if (answerStr.indexOf("dralenia-join") == -1) {
                                answerStr += "/dralenia-join";
                                answerStr =
                                        StringUtils.replace(answerStr, "//", "/");
                            }
                            answerStr = "https://" + answerStr;
                        }

                        loadPage(answerStr);
                        refreshResources();

                    }
                });
            }

        });


        sb.append(ok.html());
        sb.append("</div>"); //DIV align-items-center justify-content-center

        return sb.toString();
    }

	
	/**
	 * Auto login editor. Three capture buttons (101 to 103) set ubcIdSelector and return to the
	 * browser in edit mode. Each shows the captured element and attribute of the user LOGIN
	 * method, or NOT SELECTED. With a user command, Test, Save / stop, Delete and Export follow.
	 * Cancel (0) always reloads the page and returns to BROWSER.
	 */
	public String htmlUBCDialog() 
	{
		cancelBringFront();
		StringBuilder sb = new StringBuilder();
		sb.append("<div class=''>");
			sb.append("<div class='mt-5 h1'>");
				sb.append("Edit Auto login");
			sb.append("</div>");
		sb.append("</div>");		
		
		String login = "";
		String password = "";
		String button = "";
		// All capture and command buttons need a last URL. Without one only Cancel is drawn.
		if ( getLastUrl() != null && !"".equals( getLastUrl() )	 ) 
		{
			ServerCommand cmd = getUserCommand();
			if ( cmd != null )
			{
				for (final ServerMethod method: cmd.getMethods().getList() )
				{
					// Custom elements 0, 1 and 2 are login, password and button, matching
					// editMethod's indexes.
					if ( method.getType() == CommandType.LOGIN )
					{
						login  = escapeHtml( method.getCustomEl().get(0) + " (" + method.getCustomAttr().get(0) + ")" );
						password  = escapeHtml( method.getCustomEl().get(1) + " (" + method.getCustomAttr().get(1) + ")" );
						button  = escapeHtml( method.getCustomEl().get(2)  + " (" + method.getCustomAttr().get(2) + ")" );
						break;
					}
				}				
			}
			
			
			sb.append("<div class='mt-5 '>");
			if ( cmd != null )
			{
				sb.append("<div  class='mt-4 mb-4  '>");
				sb.append("Service URL: <span class='green'>" + escapeHtml( getLastUrl() ) + "</span>");
				sb.append("</div>");
			}
			sb.append("<div class='mt-4 mb-4 '>");
				sb.append("");
			sb.append("</div>");

			String currLogin = " <span class='green'>" + login + "</span>";
			if ( "".equals(login) )
			{
				currLogin = " <span class='red'>NOT SELECTED</span>";			
			}
			// Each capture button clears buttons, turns on control editing, and shows the browser,
			// where the next pick fills the named field.
			HtmlButton startCapture = addButton("Capture login" + currLogin, 101, null, " mt-4 mb-4 ");
			startCapture.setType( ButtonType.NUMBER);
			startCapture.setAction(new Runnable() {
				@Override
				public void run() {
					cleanButtons();	
					editControls();
					ubcIdSelector = "login";
					setScreen( PeigCommand.BROWSER );
				}
			});				
			sb.append( startCapture.html() );

			String currPassword = " <span class='green'>" + password + "</span>";
			if ( "".equals(password) )
			{				
				currPassword = " <span class='red'>NOT SELECTED</span>";			
			}
			
			HtmlButton startCapturePwd = addButton("Capture password" + currPassword, 102, null, " mt-4 mb-4 ");
			startCapturePwd.setType( ButtonType.NUMBER);
			startCapturePwd.setAction(new Runnable() {
				@Override
				public void run() {
					cleanButtons();	
					editControls();
					ubcIdSelector = "password";
					setScreen( PeigCommand.BROWSER );
				}
			});				
			sb.append( startCapturePwd.html() );

			String currBtn = " <span class='green'>" + button + "</span>";
			if ( "".equals(button) )
			{				
				currBtn = " <span class='red'>NOT SELECTED</span>";			
			}
			
			HtmlButton startCaptureBtn = addButton("Capture button" + currBtn, 103, null, " mt-4 mb-4 ");
			startCaptureBtn.setType( ButtonType.NUMBER);
			startCaptureBtn.setAction(new Runnable() {
				@Override
				public void run() {
					cleanButtons();	
					editControls();
					ubcIdSelector = "button";
					setScreen( PeigCommand.BROWSER );
				}
			});				
			sb.append( startCaptureBtn.html() );

		sb.append("<hr/>");
		
		// The command buttons need an existing user command.
		if (cmd != null)
		{
			HtmlButton test = addButton("Test", 4, null, " mt-4 ");
			test.setType( ButtonType.NUMBER);
			test.setAction(new Runnable() {
				@Override
				public void run() {
					// Test marks the command USER_TEST and clears its cached script, so the reload
					// runs the new script.
					saveUserCommand("TEST", answerStr);
					cleanButtons();
					setScreen( PeigCommand.BROWSER );
					refreshResources();
					browserReload();
				}
			});				
			sb.append( test.html() );
		
			HtmlButton save = addButton("Save / stop", 5, null, " mt-4 ");
			save.setType( ButtonType.NUMBER);
			save.setAction(new Runnable() {
				@Override
				public void run() {
					saveUserCommand("SAVE", answerStr);
					cleanButtons();
					setScreen( PeigCommand.BROWSER );
					browserReload();
					refreshResources();
				}
			});				
			sb.append( save.html() );

			HtmlButton delete = addButton("Delete", 6, null, " mt-4 ");
			delete.setType( ButtonType.NUMBER);
			delete.setAction(new Runnable() {
				@Override
				public void run() {
					saveUserCommand("DELETE", answerStr);
					cleanButtons();
					setScreen( PeigCommand.BROWSER );
					browserReload();
					refreshResources();
				}
			});				
			sb.append( delete.html() );
			
			// Export opens the command edit page on the home host. checkServerCommands reacts to
			// that page by calling processUserCommands.
			HtmlButton exp = addButton("Export", 7, null, " mt-4 ");
			exp.setType( ButtonType.NUMBER);
			exp.setAction(new Runnable() {
				@Override
				public void run() {
					String lnk = StringUtils.parseServerAddress( getMyPeigAddress() );
					loadPage("https://" + lnk +  "/dralenia-securityadmin/commandEditPage");
					setScreen( PeigCommand.BROWSER );
					refreshResources();
				}
			});				
			sb.append( exp.html() );			
		}
		}		
		// Cancel reloads the page before showing the browser, so capture mode ends on a fresh
		// page.
		HtmlButton cancel = addButton("Cancel", 0, null, " mt-4 ");
		cancel.setType( ButtonType.NUMBER);
		cancel.setAction(new Runnable() {
			@Override
			public void run() {
				cleanButtons();
				browserReload();
				setScreen( PeigCommand.BROWSER );
				refreshResources();
			}
		});				
		sb.append( cancel.html() );
		
		sb.append("</div>");
		return sb.toString();
	}

	
	/**
	 * Null until a subclass assigns tabControl. Most tab code calls through this without a check.
	 */
	public TabControl getTabControl()
	{
		return tabControl;
	}

	
	/**
	 * Adding a tab always empties the search text first.
	 */
	public Tab addTab() 
	{		
		search = "";
		return getTabControl().addTab();
	}

	
	public void addTab(String url)
	{		
		search = "";
		getTabControl().addTab(url);
	}

	/**
	 * A shadow tab is created with its URL but is not loaded. selectTab loads it on first
	 * selection and clears the flag.
	 */
	public void addShadowTab(String url)
	{		
		search = "";
		final Tab tab = getTabControl().addTab(url);
		tab.setShadow(true);		
	}

	
	
	/**
	 * Selects the tab with this index and shows what it holds. Its own screen type wins, a tab
	 * without a URL shows MAIN, and otherwise BROWSER is shown. An unknown index throws here when
	 * the returned tab is null.
	 */
	public Tab selectTab(String index) 
	{
		Log.d("WebGuiPrototype", "selectTab index: " + index);
		search = "";
		Tab tab = getTabControl().selectTab(index);
		// Tabs opened for settings or downloads carry their screen type, so selecting them shows
		// that page rather than a URL.
		if ( tab.getScreenType() != null )
		{
			setScreen( tab.getScreenType() );
		}else
		if ( tab.getUrl() == null )
		{
			setScreen( PeigCommand.MAIN );
		}else
		{
			setScreen( PeigCommand.BROWSER );
			setDisplayMode(DisplayMode.BROWSER);
			if ( tab.isShadow() )
			{
				tab.setShadow(false);
				loadPage( tab.getUrl() );
			}
		}
		return tab;
	}

	
	/**
	 * Closes the tab, and selects the last remaining one when the closed tab was current. MAIN is
	 * shown when the now-current tab has no URL, BROWSER otherwise.
	 */
	public Tab closeTab(String index)
	{
		Tab tab = getTabControl().closeTab(index);
		// Compares with the current index after closing, so closing a background tab keeps the
		// current selection.
		if ( tab.getIndex().equals( getTabControl().getCurrentTab() ) )
		{
			//closed tab was the current one, select the last remaining tab
			getTabControl().selectLastTab();
		}

		// getLastUrl looks at the current tab after any reselection.
		if ( getTabControl().getLastUrl() == null )
		{
			setScreen( PeigCommand.MAIN );
		}else
		{
			setScreen( PeigCommand.BROWSER );
		}
		return tab;		
	}

	
	/**
	 * Both directions go through selectTab, so the screen follows the newly selected tab.
	 */
	public void nextTab() 
	{
		String index = getTabControl().nextTab();
		selectTab(index);
	}

	public void previousTab() 
	{
		String index = getTabControl().previousTab();
		selectTab(index);
	}

	/**
	 * Moves forward in the tab history and loads that URL. With no next URL it falls back to MAIN.
	 * The history pointer moves before loadPage records the page.
	 */
	public void browserForward() {
		String url = getTabControl().getNextUrl();
		if ( url == null )
		{
			setScreen( PeigCommand.MAIN );
		}else
		{
			getTabControl().getCurrent().switchNextHistory();
			loadPage( url);
		}
	}

	/**
	 * The history pointer moves back before the null check, so going back past the first entry
	 * also moves it and shows MAIN.
	 */
	public void browserBack() {
		String url = getTabControl().getPreviousUrl();
		getTabControl().getCurrent().switchPreviousHistory();
		if ( url == null )
		{
			setScreen( PeigCommand.MAIN );
		}else
		{
			loadPage( url );
		}
	}

	protected void browserReload() {
	}

	
	protected void browserBookmark() {
	}

	
	protected boolean canGoBack() {
		return getTabControl().canGoBack();
	}

	
	protected boolean canGoForward() {
		return getTabControl().canGoForward();
	}

	/**
	 * Rebuilds the command list and providers from the store on each call. The setup level starts
	 * from the stored value, may rise during the loop, and is written back at the end even if
	 * unchanged. A control set that fails to parse is logged and skipped.
	 */
	@Override
	public void readServerCommands() {
		serverCommands = new ServerCommands();
		ServerCommand cmd;
		List<BrowserControlSet> browserControlList = getWorkflow().getPeigCoreEnv().getStore().getBrowserControl();
		// The commands only raise the stored setup (wipe and PROOF_DEV lower it), so a restart
		// finds the setup it left and restores its tabs.
		int tmpSetup = getPrefs().getSetup();
		// The provider list is replaced rather than cleared, so a list taken before this call
		// keeps the old entries.
		providers = new ArrayList<Provider>();
		for ( BrowserControlSet browserControlSet :  browserControlList)
		{
            try 
            {
            	cmd = parseCommand( browserControlSet.getBcValue() );
            	
	            if (cmd != null)
	            {
	            	// Disabled, user, default and template commands are marked disabled and never
	            	// inserted. The provider call that follows rejects disabled commands, so they
	            	// add no tile.
	            	if (cmd.isDisabled() || cmd.getType() == ControlType.USER || cmd.getType() == ControlType.USER_TEST || cmd.getType() == ControlType.DEFAULT || cmd.getType() == ControlType.TEMPLATE)
					{
	            		cmd.setDisabled(true);
	            		addProviderFromBrowserControl(cmd, new String(browserControlSet.getBcSpid()));
	            		continue;
					}
	            	// A PROOFING command means setup is complete, which is level 2.
	            	if (cmd.getType() == ControlType.PROOFING)
					{
	            		tmpSetup = 2;
						continue;
					}
	            	// A WORKSPACE command supplies the proof page and raises setup from 0 to 1,
	            	// leaving 2 untouched.
	            	if (cmd.getType() == ControlType.WORKSPACE)
					{
	            		proofUrl = cmd.getUrl();
	            		if ( tmpSetup == 0)
	            		{
	            			tmpSetup = 1;
	            		}
						continue;
					}
	            	// Commands are named by the control set's id. insertOrUpdate then keys on that
	            	// name.
	            	cmd.setName( browserControlSet.getBcId() );
	            	cmd.setSpid( new String( browserControlSet.getBcSpid() ) );
					serverCommands.insertOrUpdate( cmd );
					addProviderFromBrowserControl(cmd, new String( browserControlSet.getBcSpid() ) );
	            }						
	        } 
	        catch (Exception e) 
	        {
	        	Log.e("WebGuiPrototype", e);
	        }
		}
		Log.d("WebGuiPrototype", "Setup: " + getPrefs().getSetup() + " > " + tmpSetup );
		getPrefs().setSetup( tmpSetup );
	}

	
	/**
	 * Turns an enabled BROWSER or INDIVIDUAL command into a main menu tile. The command's display
	 * name becomes the provider name and its name becomes the key. The icon is copied only when
	 * non-empty.
	 */
	public void addProviderFromBrowserControl(ServerCommand cmd, String scope)
	{
		// Only these two types produce tiles.
		if (cmd.getType() == ControlType.BROWSER || cmd.getType() == ControlType.INDIVIDUAL)
		{
			if (cmd.getType() == ControlType.USER || cmd.getType() == ControlType.USER_TEST)
			{
				return;
			}
			if ( cmd.isDisabled() )
			{
				return;
			}
			Provider provider = new Provider();
			provider.setName( cmd.getDisplayName() );
			provider.setKey( cmd.getName() );
			provider.setUrl( cmd.getUrl() );
			if (cmd.getIcon() != null && !"".equals(cmd.getIcon() ))
			{
				provider.setImage( cmd.getIcon() );
			}
			provider.setScope( scope );
			providers.add(provider);
		}
	}

	/**
	 * True for URLs kept out of history and saved sessions. These are null, binding pages,
	 * anything before setup reaches 2, pages matching a title command, and the redirect targets of
	 * PREAUTH methods.
	 */
	public boolean isFilteredUrl(String url) 
	{
		if (url == null)
		{
			return true;
		}
		if ( url.indexOf("dralenia-binder") > -1)
		{
			return true;
		}
		if ( getPrefs().getSetup() < 2 )
		{
			return true;
		}
		// Title commands are matched on their own URL, while PREAUTH methods are matched on their
		// redirect URL.
		for (ServerCommand cmd : getServerCommands().getServerCommands() )
		{
    		if ( cmd.getType() == ControlType.BROWSER_TITLE )
			{
				if ( checkRegex( cmd.getUrl() , url ))
				{
					return true;
				}
    		}else
    		if (cmd.getType() == ControlType.COMMAND || cmd.getType() == ControlType.TEMPLATE)
    		{
	    		for( ServerMethod method : cmd.getMethods().getList() )
	    		{
	    			if ( method.getType() == CommandType.PREAUTH  )
	    			{
						if ( checkRegex( method.getUrlRedirect() , url )  )
						{
							return true;
						}    				        				
	    			}    				
	    		}    		
    		}
		}
		return false;
	}

	/**
	 * Returns the PREAUTH method of a COMMAND or TEMPLATE command whose URL regex matches and
	 * whose level is not 2. The first match in store order wins. Null when none matches, for a
	 * null URL, or within 10 s of a started redirect.
	 */
	public ServerMethod getPreAauth(String url)
	{
		if ( url == null )
		{
			return null;
		}
		// A timer of -1 means no preauth redirect has started. Once a redirect sets it to the
		// current time, lookups return null for the next 10 s.
		if ( preauthTimer > 0 && System.currentTimeMillis() < preauthTimer + 10000)
		{
			return null;
		}
		// Level 2, set when a preauth completes, keeps that method from redirecting again.
		for (ServerCommand cmd : getServerCommands().getServerCommands() )
		{
    		if ( cmd.getType() == ControlType.COMMAND || cmd.getType() == ControlType.TEMPLATE  )
    		{
	    		for( ServerMethod method : cmd.getMethods().getList() )
	    		{
		    		if ( method.getType() == CommandType.PREAUTH && method.getLevel() != 2 )
		    		{
		    			if ( checkRegex( method.getUrl() , url ) )
		    			{
		    				return method;
		    			}
		    		}    				
	    		}   
    		}
		}
		return null;
	}

	
	/**
	 * True when a preauth is in progress and the URL matches its check regex. processContentUrl
	 * then finishes the preauth.
	 */
	public boolean isAfterPreAuth(String url)
	{
		if ( url == null || preauthReturnUrl == null || preauthMethod == null)
		{
			return false;
		}
		if ( checkRegex( preauthMethod.getUrlCheck(), url ) )
		{
			return true;
		}
		return false;
	}

	
	/**
	 * Returns the first BROWSER_EXT method of a COMMAND command whose URL regex matches, or null.
	 */
	public ServerMethod getBrowserExt(String url)
	{
		if ( url == null )
		{
			return null;
		}
		for (ServerCommand cmd : getServerCommands().getServerCommands() )
		{
    		if ( cmd.getType() == ControlType.COMMAND)
    		{
	    		for( ServerMethod method : cmd.getMethods().getList() )
	    		{
	    			if ( method.getType() == CommandType.BROWSER_EXT )
	    			{
	    				if ( checkRegex( method.getUrl() , url ) )
	    				{
	    					return method;
	    				}
	    			}    				
	    		}    		
    		}
		}
		return null;
	}

	
	
	/**
	 * Filtered URLs are not recorded. A page with an icon also passes title and icon to
	 * updateBookmark for its URL.
	 */
	public void addBrowserHistory(String title, String url, String icon) 
	{		
		boolean isFiltered = isFilteredUrl(url);
		if (isFiltered)
		{
			return;
		}
		persistence.addBrowserHistory(title, url, icon);
 
		if (icon != null )
		{
			persistence.updateBookmark( title, url, icon);
		}
	}

	
	/**
	 * Returns the URL of the first bookmark whose description equals the text, ignoring case, and
	 * otherwise the first provider whose name does. Null when neither matches or the text is
	 * empty. Typing mail finds a bookmark described as Mail.
	 */
	protected String findUrl(String searchStr) 
	{	
		String ret = null;		
		//search in the bookmarks
		if ( searchStr == null || "".equals(searchStr))
		{
			ret = null;
		}
		else
		{
			searchStr = searchStr.toLowerCase();
			for (Bookmark b : persistence.getBookmarks() )
			{
				if ( b.getDescription() != null && searchStr.equals( b.getDescription().toLowerCase() ) )
				{
					ret = b.getUrl();
					return ret;
				}
			}
		}
		
		// Reached only when no bookmark matched, because a match returns at once.
		if ( ret == null )
		{
			// search in the Providers List
			if ( searchStr == null || "".equals(searchStr))
			{
				ret = null;
			}
			else
			{
				searchStr = searchStr.toLowerCase();
				for ( Provider p : providers )
				{
					if ( p.getName() != null && searchStr.equals( p.getName().toLowerCase() ) )
					{
						ret = p.getUrl();
						return ret;
					}
				}
			}
		}
		return ret;
	}

	
	/**
	 * Saves each tab that isFilteredUrl lets through, together with whether it is current. Blank
	 * tabs, preauth redirect pages and everything before setup 2 are left out.
	 */
	public void storeTabSessions() 
	{		
		ArrayList<SessionVO> list = new ArrayList<SessionVO>();
		SessionVO sess;
		LinkedHashMap<String, Tab> tabs = getTabControl().getTabs();
		Log.d("WebGuiPrototype", ".storeTabSessions " + tabs.size());
		//Tabs
		for (String key : tabs.keySet() )
		{
			Tab tab = tabs.get(key);
			//filter out preauth
			if ( !isFilteredUrl( tab.getUrl() ) )
			{
				sess = new SessionVO( key, tab.getUrl(), tab.getTitle(), getTabControl().isCurrent(tab) ); 
				list.add( sess );
			}
		}

		persistence.storeTabSessions(list);
	}

	/**
	 * Rebuilds the tabs from the saved sessions as shadow tabs and activates the saved current
	 * tab, or the last one. The active tab is loaded, through its preauth redirect when one
	 * applies. The other tabs load when first selected.
	 */
	public void restoreTabSessions() 
	{		
		ArrayList<SessionVO> list = persistence.getSessions();
		Log.d("WebGuiPrototype", ".restoreTabSessions " + list.size());
		
		// Existing tabs are dropped before the saved ones are added.
		getTabControl().getTabs().clear();
		Tab act = null;
		Tab last = null;
		for ( SessionVO s : list )
		{
			// Each tab is polled every 100 ms until its browser exists, with no time limit.
			Tab tab = getTabControl().addShadowTab( s.getUrl() );
			//wait until the tab's browser has been created
			while (tab.getBrowser() == null)
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.d("restored tab: " + s.getUrl());
			if ( s.isActive() )
			{
				Log.d("active tab: " + tab.getIndex());
				act = tab;
			}
			last = tab;
		}
		
		// Without a saved active tab the last restored tab is used. With no sessions both stay
		// null and nothing loads.
		if ( act == null )
		{
			act = last;
		}

		if ( act != null && act.getUrl() != null )
		{
			act.setShadow(false);
			getTabControl().selectTab(act.getIndex());
			// Starts the same preauth state as processContentUrl, so its return check completes
			// the preauth.
			if ( getPreAauth( act.getUrl() ) != null)
			{
				Log.d("WebGuiPrototype", "Preauth url: " + act.getUrl() );
				ServerMethod method = getPreAauth( act.getUrl() );
				preauthReturnUrl = act.getUrl();
				preauthMethod = method;
				preauthMethod.setLevel( 1 );
				preauthTimer = System.currentTimeMillis();
				Log.d("WebGuiPrototype", "Preauth redirect: " + method.getUrlRedirect() );
				loadPage( method.getUrlRedirect() );
			}
			else 
			{
				loadPage( act.getUrl() );
			}
		}
		refreshResources();
	}

	/**
	 * UBC methods
	 */
	
	protected void editControls() {
		
	}

	
	
	public String getUbcIdSelector() {
		return ubcIdSelector;
	}

	public void setUbcIdSelector(String ubcIdSelector) {
		this.ubcIdSelector = ubcIdSelector;
	}

	
	
	/**
	 * Two-argument form with no attribute name.
	 */
	public void saveUserCommand( String variable, String elementId )
	{
		saveUserCommand( variable, elementId, null );
	}

	/**
	 * Updates the first method of the user command and returns. TEST marks the command USER_TEST
	 * and clears the cached script and time. SAVE marks it USER_TEST and clears only the script.
	 * DELETE returns with nothing changed. login, password and button edit that method's custom
	 * script. Without a user command, a new USER command for the content URL's host is created.
	 */
	public void saveUserCommand( String variable, String elementId, String attrName )
	{
		ServerMethod method;
		ServerCommand cmd = getUserCommand();
		if ( cmd != null )
		{
			// Only the first method is handled, because each branch ends the method.
			for (Iterator<ServerMethod> iterator = cmd.getMethods().getList().iterator(); iterator.hasNext();) 
			{
				method = iterator.next();
				if ( "TEST".equals(variable) )
				{
					cmd.setType(ControlType.USER_TEST);
					method.setCachedScript(null);
					method.setCachedScriptTime(0);
				}else
				if ( "SAVE".equals(variable) )
				{
					// Save keeps the cached script time and clears only the script.
					cmd.setType(ControlType.USER_TEST);
					method.setCachedScript(null);
				}else
				if ( "DELETE".equals(variable) )
				{
					return;
				}
				else
				{
					editMethod( method, variable, elementId, attrName );
				}					
				getServerCommands().insertOrUpdate(cmd);
				return;
			}
		}
		
		//create new command
		cmd = new ServerCommand();
		// The new command has login and password variables and one LOGIN method on the content
		// URL. Its spid is the home address's host. editMethod ignores TEST, SAVE and DELETE, so a
		// command created by them has no element set yet.
		cmd.setType( ControlType.USER );
		cmd.setName( StringUtils.parseServerAddress(  getContentUrl() ) );
		cmd.setDisplayName( "User: " + StringUtils.parseServerAddress(  getContentUrl() ) );
		cmd.setUrl( getContentUrl() );
		cmd.setSpid( StringUtils.parseServerAddress(  getMyPeigAddress() ) );
		cmd.setSecurity(1);
		cmd.setIcon(  getBrowserIcon() );
		method = new ServerMethod();
		method.setUrl(  getContentUrl() );
		method.initCustomScript();		
		method.setType( CommandType.LOGIN );
		cmd.setMethods( new ServerMethods() );
		cmd.setVariables( new ServerVars() );
		ServerVar var = new ServerVar();
		var.setName("login");
		var.setText("login");
		cmd.getVariables().getList().add(var);
		var = new ServerVar();
		var.setName("password");
		var.setText("password");
		cmd.getVariables().getList().add(var);
		cmd.getMethods().getList().add(method);
		editMethod( method, variable, elementId, attrName );
		getServerCommands().insertOrUpdate(cmd);
	}

	/**
	 * Maps login, password and button to custom script slots 0, 1 and 2, then rebuilds the script.
	 * Any other variable changes nothing.
	 */
	private void editMethod( ServerMethod method, String variable, String elementId, String attr )
	{
		int i = -1;

		if ( "login".equals(variable) )
		{
			i = 0;
		}else
		if ( "password".equals(variable) )
		{
			i = 1;
		}else
		if ( "button".equals(variable) )
		{
			i = 2;
		}else
		{
			return;
		}
		method.setCustomScript( i, elementId, attr);
		method.processCustomScript();		
	}

	
	/**
	 * Returns the first USER or USER_TEST command in the list, or null.
	 */
	public ServerCommand getUserCommand()
	{
		for ( ServerCommand cmd : getServerCommands().getServerCommands() ) 
		{
			if ( cmd.getType() == ControlType.USER || cmd.getType() == ControlType.USER_TEST)
			{
				return cmd;
			}
		}
		return null;
	}

	protected String getBrowserIcon() {
		return null;
	}

	
	/**
	 * Resets the app to its first-run state. It clears setup, the search, the cached content, the
	 * commands, the saved sessions and the stored data, saves the settings, shows WELCOME and
	 * closes every tab.
	 */
	@Override
	public void wipe() 
	{
		proofUrl  = null;
		search = "";
		searchPosition = 0;
		// With setup at 0, renderScreen reads the commands again and shows WELCOME.
		getPrefs().setSetup(0);
		clearContentCache();
		
		// Saved sessions are replaced with an empty list before the data wipe, so no old tabs come
		// back on restore.
		getServerCommands().getServerCommands().clear();
		ArrayList<SessionVO> list = new ArrayList<SessionVO>();
		persistence.storeTabSessions(list);
		persistence.wipeData();
		saveSettings();
		screenType = PeigCommand.WELCOME;
		lastScreen = PeigCommand.WELCOME;
		try {
			// The tabs are copied to an array first, because closeTab changes the map during the
			// loop. Any exception while closing is ignored.
			for (Object t : getTabControl().getTabs().values().toArray() )
			{
				Tab tt = (Tab)t;
				closeTab( tt.getIndex() );
			}
		}
		catch (Exception e) {
		}
		refreshResources();
	}

	public String getFileCss() {
		return fileCss;
	}

	public void setFileCss(String fileCss) {
		this.fileCss = fileCss;
	}

	public String getFileJs() {
		return fileJs;
	}

	/**
	 * Null is stored as is. Otherwise each CATALOG_ADDRESS token is replaced with the catalog
	 * address.
	 */
	public void setFileJs(String fileJs) {
		if ( fileJs != null )
		{
			fileJs = StringUtils.replace( fileJs, "CATALOG_ADDRESS", getCatalogAddress());
		}
		this.fileJs = fileJs;
	}

	public String getFilejQuery() {
		return filejQuery;
	}

	public void setFilejQuery(String filejQuery) {
		this.filejQuery = filejQuery;
	}

	public String getFileSprite() {
		return fileSprite;
	}

	public void setFileSprite(String fileSprite) {
		this.fileSprite = fileSprite;
	}

	/**
	 * Index order is add order. An index out of range throws.
	 */
	public byte[] getFileFont(int index) {
		return fileFont.get(index);
	}

	/**
	 * Null fonts are skipped, so indexes count only real files.
	 */
	public void addFileFont( byte[] font) {
		if (font == null)
		{
			return;
		}
		this.fileFont.add(font);
	}	

	
	public byte[] getFileImg(int index) {
		return fileImg.get(index);
	}

	/**
	 * Null images are skipped, as with fonts.
	 */
	public void addFileImg( byte[] img) {
		if (img == null)
		{
			return;
		}
		this.fileImg.add(img);
	}


}
