package com.dralenia.env;

import com.dralenia.common.log.Log;
import com.dralenia.common.util.StringUtils;
import com.dralenia.peig_core.PeigCoreAimIdRecord;
import com.dralenia.peig_core.local_factor.PeigLocalFactorTimeLock;
import com.dralenia.util.encoding.Base64;
import com.dralenia.util.res.PeigRes;
import java.util.ArrayList;
import java.util.List;

/**
 * Common abstraction of the HTML based user interface. It renders dialogs and buttons as HTML
 * and leaves the platform specific parts to subclasses.
 */
public abstract class WebGuiPrototype extends WebGuiBase {

    protected PeigCommand screenType = PeigCommand.MAIN;
    protected PeigCommand lastScreen = PeigCommand.MAIN;


    protected PeigProcessStatus processStatus;
    protected String spid = null;
    protected String providerName = null;

    protected String dialog = null;

    protected ArrayList<HtmlButton> pinButtons = new ArrayList<>();


    private byte[] byteAnswer = null;

    private PeigRes peigRes;

    protected String htmlRenderBtList() {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class=''>");
        sb.append("<div class=''>");
        int index = 0;
        ArrayList<DeviceInfo> list = getBtList();
        pinButtons = new ArrayList<>();
        if (list != null) {
            for (DeviceInfo bt : list) {
                sb.append("<div class=''>");
                sb.append("<div class=''>");
                HtmlButton btn = addPinButton(index, "device-" + bt.getName(), bt.getUuid(), ButtonType.SELECTION);
                if (bt.getType() == 1) {
                    btn.setText("<svg viewBox='0 0 48 48' version='1.1' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'> <title>bluetooth</title> <g id='bluetooth' stroke='none' stroke-width='1' fill='none' fill-rule='evenodd' stroke-linejoin='round'> <polyline id='Path-145' stroke='#ffffff' stroke-linecap='round' points='18.5 29 28.5 19 23.5 14 23.5 34 28.5 29 18.5 19'></polyline> <path d='M34.5,24 C38.918278,24 42.5,27.581722 42.5,32 C42.5,36.418278 38.918278,40 34.5,40 L34.5,40 L34.5,40 L34.5,24 Z' id='Rectangle' stroke='#ffffff'></path> <path d='M5.5,24 C9.918278,24 13.5,27.581722 13.5,32 C13.5,36.418278 9.918278,40 5.5,40 L5.5,40 L5.5,40 L5.5,24 Z' id='Rectangle' stroke='#ffffff' transform='translate(9.500000, 32.000000) scale(-1, 1) translate(-9.500000, -32.000000) '></path> <path d='M40,23 C40,14.163444 32.836556,7 24,7 C15.163444,7 8,14.163444 8,23' id='Path' stroke='#ffffff' stroke-linecap='round'></path> </g> </svg>");
                } else {
                    btn.setText("<svg viewBox='0 0 48 48' version='1.1' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'> <title>bluetooth</title> <g id='bluetooth' stroke='none' stroke-width='1' fill='none' fill-rule='evenodd'> <polyline id='Path-145' stroke='#fff' fill-rule='nonzero' points='15.5 33 33.5 15 24.5 6 24.5 42 33.5 33 15.5 15'></polyline> </g> </svg>");
                }

                sb.append(btn.html());
                sb.append("</div>");

                sb.append("<div class=''>");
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

    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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

        while (dialog != null) {
            try {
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
        if (dialog != null) {
            byte[] res = verifyNfc();
            dialog = null;
            screenType = lastScreen;
            return res;
        }

        screenType = lastScreen;
        return null;
    }


    protected int verifyFingerprintTouchId() {
        return 0;
    }

    protected byte[] verifyNfc() {
        return null;
    }

    ;

    protected void cancelVerifyNfc() {
    }

    ;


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


    @Override
    public void displayLockedLf(PeigLocalFactorTimeLock timeLockBuffer) {
        Log.d("WebGuiPrototype", "displayLockedLf");
        lastScreen = screenType;
        screenType = PeigCommand.AUTH;
        setDisplayMode(DisplayMode.AUTH);
        cleanButtons();
        dialog = lockedLfDialog(timeLockBuffer);
        refreshResources();
        answer = 1;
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


    int answer = 0;
    String answerStr = null;


    private String lockedLfDialog(PeigLocalFactorTimeLock timeLockBuffer) {
        if (answer == 0) {
            return null;
        }
        cleanButtons();
        StringBuilder sb = new StringBuilder();

        sb.append(createCancelButton("LOCK", null));

        sb.append(peigRes.get_lf_locked() + " " + peigRes.get_lf_time_to_unlock());

        sb.append("<div class=''>");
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

    @Override
    public void authenticationFinished(String guiControl) {
        if (guiControl != null) {
            if (screenType == PeigCommand.AUTH) {
                setScreen(PeigCommand.MAIN);
            }
            return;
        }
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

    ;

    public byte[] getBrowserCertificate(String url) {
        return getBrowserCertificate();
    }

    ;

    boolean certCheckRunning = false;

    protected boolean checkCertificate(final String url, final ServerCommand cmd) {
        if (cmd.getCertificate() == null) {
            return true;
        }
        if (certCheckRunning)
            return false;

        certCheckRunning = true;
        byte[] crt = getBrowserCertificate(StringUtils.parseServerAddress(url));
        if (crt != null) {
            String compared = Base64.encode(crt);
            if (cmd.getCertificate().equals(compared)) {
                addAuthCertificate(url, compared);
                certCheckRunning = false;
                return true;
            }
        }
        setScreen(PeigCommand.AUTH);
        setDisplayMode(DisplayMode.DEFAULT);
        refreshResources();
        clearContentCache();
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

    ;

    public void destroyBtListening() {
    }

    ;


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


    public String htmlWorkspaceBottom() {
        StringBuilder sb = new StringBuilder();
        sb.append("<div class='d-flex align-items-center justify-content-center'>");
        sb.append("<div  id='check-workspace' class='btn btn-gradient  btn-2 ' onclick='checkWorkspace();'>");
        sb.append(peigRes.get_join_workspace());
        sb.append("</div>");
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
}
