package com.dralenia.env;
import com.dralenia.peig.persistence.Provider;
import com.dralenia.peig.pictureBoard.PictureBoardModel;
import com.dralenia.util.res.PeigRes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class WebGuiPrototype extends WebGuiBase {

    /**
     * Starts at -1 rather than 0.
     */
    private long preauthTimer = -1L;
    private String preauthReturnUrl = null;

    private ServerMethod preauthMethod;

    public static final String TAG = "WebGuiPrototype";

    /**
     * Both catalog addresses end in "?name=", so the workspace name is appended directly with no
     * separator. Characters such as '&' or spaces must be percent-encoded first, or they change
     * the query.
     */
    public static final String CATALOG_PROD = "https://app.catalog.example/workspace/find?name=";
    public static final String CATALOG_DEV  = "https://test-cat.catalog.example/workspace/find?name=";

    /**
     * A relative path with no leading slash.
     */
    public static final String AIM_PATH            = "AIM/services";
    protected static final String DRALENIA_JOIN      = "dralenia-join";

    /**
     * Both screens start at MAIN, so before any navigation the current and previous screen are the
     * same.
     */
    protected PeigCommand screenType = PeigCommand.MAIN;
    protected PeigCommand lastScreen = PeigCommand.MAIN;

    public static final String PEIG_DIRECTIVE = "http://peigdirective";
    /**
     * Ends in "?", so query parameters are appended directly after it.
     */
    public static final String LOAD_SCHEME    = "https://load?";

    /**
     * Query parameter prefixes end with "=", so the value follows directly. Several parameters
     * after LOAD_SCHEME's "?" still need "&" between them.
     */
    public static final String COMMAND_STRING = "command=";
    public static final String BUTTON_STRING  = "button=";
    public static final String SELECTION_STRING  = "selection=";

    protected static final String LOGO_MISSING = "<img src='' />";

    /**
     * Some class fragments carry leading or trailing spaces so they can be concatenated into a
     * class attribute. Trimming them would run two class names together, e.g. "btn btn-gradient" +
     * "btn-1" would become "btn-gradientbtn-1".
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
    /**
     * Icons reference symbols by id inside sprite.svg. Renaming or removing a symbol there leaves
     * the icon blank, and nothing here reports it.
     */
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

    /**
     * The deprecated icons are complete inline SVG documents with their own viewBox and white
     * strokes, so they render without sprite.svg. On a light background they would be invisible.
     */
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
     * Markers are written as block comments, so if one is left unreplaced inside script or style
     * text it stays inert. The exact text must match wherever it is searched for.
     */
    protected static final String PF_DIALOG = "/*DIALOG_PF*/";

    protected static final String DIALOG_BT_LIST = "/*BTLIST*/";
    protected static final String DIALOG_REPLICA = "/*DIALOG_REPLICA*/";

    protected static final String DIV = "<div>";
    protected static final String DIV_END = "</div>";
    protected static final String SPAN_END = "</span>";

    /**
     * These ids must match the element ids used in the generated markup and script. A change on
     * one side only breaks the lookup.
     */
    private static final String ID_PEIG_TEXT_INPUT = "peig-text-input";
    private static final String ID_WORKSPACE_INPUT = "workspace-input";
    private static final String ID_CHECK_WORKSPACE = "check-workspace";
    private static final String ID_WORKSPACE_DIV = "workspace-div";

    /**
     * Resource contents start as empty strings and empty lists, so output built before they are
     * filled contains no CSS, script, sprite, fonts or images rather than failing.
     */
    protected String fileCss = "";
    protected String fileJs  = "";
    protected String filejQuery = "";
    protected String fileSprite = "";

    /**
     * Fonts and images are kept as raw bytes, one array per file, in list order.
     */
    protected ArrayList<byte[]> fileFont = new ArrayList<>();
    protected ArrayList<byte[]> fileImg = new ArrayList<>();

    protected PeigProcessStatus processStatus;
    protected String spid = null;
    protected String providerName = null;
    /**
     * Package-private, so other classes in com.dralenia.env can read or replace this list directly.
     */
    List<Provider> providers = new ArrayList<>();
    protected String dialog = null;
    protected ArrayList<HtmlButton> buttons = new ArrayList<>();
    protected ArrayList<HtmlButton> pinButtons = new ArrayList<>();

    /**
     * Both answers stay null until set, so readers must handle null.
     */
    private byte[] byteAnswer = null;
    private List<byte[]> listAnswer = null;

    private int buttonSleepTime = 300;

    private PeigRes peigRes;

    /**
     * 0 and null are the starting values before any answer is recorded.
     */
    int answer = 0;
    String answerStr = null;

    private PictureBoardModel<byte[]> pictureBoard;

    /**
     * One String value per String key; putting an existing key again replaces the earlier value.
     */
    private HashMap<String, String> authCerts = new HashMap<String, String>();
    /**
     * An empty search string at position 0 is the starting state.
     */
    String search = "";
    int searchPosition = 0;

    /**
     * Sync and read both start enabled.
     */
    private boolean doSync = true;
    private boolean doRead = true;
    protected String ubcIdSelector = null;
    protected TabControl tabControl;
    private String proofUrl = null;


    /**
     * Subclasses that override init must call super.init(), or readServerCommands is never run.
     */
    @Override
    public void init() {
        readServerCommands();
    }


    /**
     * This always returns the production catalog. The method is public and not final, so a
     * subclass can override it to return CATALOG_DEV. Either way the result ends in "name=", and
     * callers append the workspace name, URL-encoded.
     */
    public String getCatalogAddress() {
        return CATALOG_PROD;
    }


}
