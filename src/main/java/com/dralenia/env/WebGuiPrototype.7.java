package com.dralenia.env;

import com.dralenia.common.log.Log;
import com.dralenia.peig_core.enums.LocalFactorTechnology;
import com.dralenia.peig_core.local_factor.PeigLocalFactorExchange;
import com.dralenia.peig_core.local_factor.PeigLocalFactorMain;
import com.dralenia.util.res.PeigRes;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for HTML dialogs. Each blocking method stores markup in dialog, asks for a redraw, and then
 * polls until a button action sets dialog back to null. The calling thread stays blocked for as
 * long as the dialog is open.
 */
public abstract class WebGuiPrototype extends WebGuiBase {


    /**
     * Fields
     */
    protected PeigCommand screenType = PeigCommand.MAIN;
    protected PeigCommand lastScreen = PeigCommand.MAIN;
    /**
     * Non-null while a dialog is open. Every waiting loop in this class ends only when this
     * becomes null, except the Bluetooth selector, which also ends on an answer.
     */
    protected String dialog = null;
    protected ArrayList<HtmlButton> buttons = new ArrayList<>();
    private byte[] byteAnswer = null;
    private List<byte[]> listAnswer = null;
    /**
     * Poll interval in milliseconds for the local factor selector. The other loops use their own
     * fixed intervals of 100 or 1000.
     */
    private int buttonSleepTime = 300;
    private PeigRes peigRes;
    /**
     * A value of -1 means no choice was made. It is reset before the selector is drawn, so an
     * answer left over from an earlier dialog cannot be mistaken for a new one.
     */
    int answer = 0;
    String answerStr = null;
    private String t1;
    private boolean b1 = false;


    @Override
    public String getText(String title, String help, String defaultHint) {
        Log.d("WebGuiPrototype", "getText");
        cleanButtons();
        screenType = PeigCommand.AUTH;
        setDisplayMode(DisplayMode.AUTH);
        StringBuilder sb = new StringBuilder();
        cleanButtons();

        // Back clears dialog so the wait below ends, then switches to the settings screen. In that
        // case answerStr may still be null, and null is returned.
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

        HtmlButton ok = addButton(getPeigRes().get_ok(), 1, new Runnable() {
            @Override
            public void run() {
                dialog = null;
            }}, "btn btn-gradient  btn-2 ");
        ok.setType(ButtonType.TEXT);
        sb.append(ok.html());

        dialog = sb.toString();
        refreshResources();

        // Polls every 100 ms until the OK or Back action clears dialog. An interrupt is only
        // printed, so the wait goes on.
        while(dialog != null){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        screenType = lastScreen;
        // The answer is read and then cleared, so the next call never returns a stale value.
        String tmp = answerStr;
        answerStr = null;
        return tmp;
    }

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

        // One image per story entry, in the order given, because the user must enter them in that
        // same order on the new device.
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
        Log.d("WebGuiPrototype", "getReplicaStory");
        cleanButtons();
        // A fresh list per call. The pin buttons fill it, and Reset and Cancel replace it with an
        // empty one, so a cancelled dialog returns an empty list.
        listAnswer = new ArrayList<>();
        // The current screen is saved before switching to AUTH and restored once the wait ends.
        lastScreen = screenType;
        screenType = PeigCommand.AUTH;
        setDisplayMode(DisplayMode.AUTH);


        initSoundPlay();
        initVibration();

        t1 = peigRes.get_replica_title();

        int index = 0;
        for(byte[] imageBytes: icons) {
            // The button value is the icon's position in icons, starting at 0.
            addPinButton(index, "pin-"+index, imageBytes, ButtonType.REPLICA);
            index++;
        }

        // A marker string, not markup. It keeps dialog non-null so the loop below waits, while
        // htmlReplica builds the visible content.
        dialog = "/*DIALOG_REPLICA*/";
        refreshResources();
        while(dialog != null){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Sound and vibration are started before the wait and stopped after it on every exit,
        // whether the user confirms or cancels.
        cancelSoundPlay();
        cancelVibration();

        screenType = lastScreen;
        return listAnswer;
    }

    /**
     * Builds the replica screen from the current state. Its buttons are added again on every
     * render, so Reset and the count dots always reflect listAnswer.
     */
    protected String htmlReplica(){
        StringBuilder sb = new StringBuilder();
        sb.append("<div class='home-intro__top'>");
        if(t1 != null) {
            sb.append(t1);
        }
        sb.append("</div>");
        sb.append("<div class='d-flex align-items-center justify-content-center flex-column p-2 p-md-2 text-center'>");

        sb.append("<div class='d-flex align-items-center justify-content-center mb-2'>");

        sb.append("<div class='code-input' id='pin-box'>");
        int cnt = 0;
        // A null list renders as zero entries.
        if(listAnswer != null) {
            cnt = listAnswer.size();
        }
        if(cnt != 0) {

            // At most 10 dots are shown. For example, 12 entered icons still draw 10 dots, while
            // listAnswer keeps all 12.
            if(cnt > 10) {
                cnt = 10;
            }
            for (int i = 0; i < cnt ; i++) {
                sb.append("<span></span>");
            }
        }
        sb.append("</div>");
        HtmlButton reset = addButton(getPeigRes().get_reset(), -2, new Runnable() {
            @Override
            public void run() {
                // Reset empties the entries without closing the dialog, then redraws so the dots
                // clear.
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

        HtmlButton cancel = addButton(getPeigRes().get_cancel(), 0, new Runnable() { @Override
            public void run() {
                // Cancel empties the list before closing, so the caller receives an empty list
                // rather than a partial entry.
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

    @Override
    public PeigLocalFactorExchange invokeLocalFactorTechnologySelector(String title, String mainText,
                                                                           String hint,
                                                                           List<LocalFactorTechnology> allowedTechnology) {
        Log.d("WebGuiPrototype", "invokeLocalFactorTechnologySelector");
        cleanButtons();
        screenType = PeigCommand.AUTH;
        setDisplayMode(DisplayMode.AUTH);
        StringBuilder sb = new StringBuilder();
        // Stays -1 unless a technology button sets it, and -1 leads to a null return.
        answer = -1;
        int i = 0;
        String tmp;
        PeigCommand techCommand = null;
        // The loop index i is the button value, so a chosen answer indexes straight back into
        // allowedTechnology.
        for(LocalFactorTechnology tech: allowedTechnology) {

            sb.append("<div class=''>");

            sb.append("<div class=''>");

            tmp = "";


            if(tech == LocalFactorTechnology.LOCAL_FACTOR_TECHNOLOGY_FINGERPRINT_TOUCH_ID){
                tmp = "<svg viewBox='0 0 48 48' version='1.1' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'> <title>touch id</title> <g id='touch-id' stroke='none' stroke-width='1' fill='none' fill-rule='evenodd'> <path d='M25.1706901,40 C26.1793458,36.919108 26.8646822,34.3176095 27.2266993,32.1955045 C27.5887164,30.0733995 27.846494,27.3415646 28.0000323,24 C28.0000323,21.790861 26.209139,20 24,20 C21.790861,20 20,21.790861 20,24 C19.9626951,24.9535226 19.9330785,25.6439342 19.9111502,26.071235 M19.5234276,30.5255341 C19.4364293,31.0905661 19.3375199,31.6472229 19.2266993,32.1955045 C18.7111655,34.746093 18.1387039,36.9059846 17.5093147,38.6751794' id='Shape' stroke='#fff' fill-rule='nonzero'></path> <path d='M29.6260342,39.0233319 C30.4943797,36.1345401 31.0657154,33.7514397 31.3400414,31.8740306 C31.4803138,30.9140456 31.6063784,29.7586774 31.7182352,28.407926 M32,24 C32,19.581722 28.418278,16 24,16 C19.581722,16 16,19.581722 16,24 C15.9504418,26.9165264 15.7949976,29.2571329 15.5336675,31.0218195 C15.2723374,32.7865061 14.8064574,34.6415227 14.1360273,36.5868691' id='Shape' stroke='#fff' fill-rule='nonzero'></path> <path d='M34.3520257,36.2624987 C35.4506752,32.657073 36,28.5695734 36,24 C36,20.7990427 34.7467021,17.8908087 32.7040515,15.7392434' id='Path' stroke='#fff' fill-rule='nonzero'></path> <path d='M29.3107139,13.2361484 C27.7097318,12.4447401 25.9068032,12 24,12 C17.372583,12 12,17.372583 12,24 C12,26.5 12,29.5 11,33.5' id='Path' stroke='#fff' fill-rule='nonzero'></path> <path d='M39.5912624,27.511666 C39.8637541,26.5044693 40,25.333914 40,24 C40,15.163444 32.836556,8 24,8 M19.8285731,8.54921382 C18.1287429,9.00701143 16.5408709,9.73784428 15.1148862,10.6917832 M12.179019,13.2172476 C9.58314773,16.0614516 8,19.8458438 8,24' id='Shape' stroke='#fff' fill-rule='nonzero'></path> <path d='M24.00001,24 C23.9789236,26.5137351 23.7418028,29.138412 23.2886478,31.8740306 M22.3747213,36.0726273 C22.1479768,36.9062416 21.7513241,38.1313862 21.1847633,39.7480612' id='Shape' stroke='#fff' fill-rule='nonzero'></path> </g> </svg>";
                // Touch ID and Face ID share the same biometric command.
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
            // Only the icon button is registered in buttons. The label button below is rendered
            // with the same value and input but is not added to that list.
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
            // answer is the index that was given to the pressed button. The returned exchange
            // always marks the choice as a comfort factor.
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


    @Override
    public byte[] htmlBluetoothConfirm(String hashHelp, String title, String mainText, String hint) {

        Log.d("WebGuiPrototype", "htmlBluetooth");
        // Listening starts before the wait, and it is stopped on both exit paths below.
        initBtListening();
        byteAnswer = null;
        lastScreen = screenType;
        screenType = PeigCommand.AUTH;
        setDisplayMode(DisplayMode.AUTH);
        cleanButtons();
        StringBuilder sb = new StringBuilder();

        dialog = sb.toString();
        HtmlButton cancel = addButton(getPeigRes().get_cancel(), 0, null, "btn btn-secondary  btn-1 ");
        sb.append(cancel.html());
        refreshResources();
        String hash;

        // Every second, each visible device's UUID is hashed and compared with hashHelp. The first
        // match closes the dialog and returns that UUID. If the dialog is closed without a match,
        // null is returned.
        while(dialog != null){
            try {
                Thread.sleep(1000);
                ArrayList<DeviceInfo> list = getBtList();
                // A null list is skipped, and the next poll tries again.
                if(list == null){
                    continue;
                }
                for(DeviceInfo bt: list) {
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

    @Override
    public byte[] htmlBluetoothSelector(){
        Log.d("WebGuiPrototype", "htmlBluetoothSelector");
        // Cleared first so an earlier selection cannot end this wait at once.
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

        // A marker for the device list, filled in at render time. The redraw in the loop below
        // updates the list as devices appear.
        sb.append("/*BTLIST*/");
        sb.append("</div>");
        sb.append("</div>");

        dialog = sb.toString();
        refreshResources();

        // Ends when a device is chosen, which sets byteAnswer, or when the dialog is closed. In
        // the second case null is returned unless a device was already chosen.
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
     * This returns an empty list, never null. With it, the confirm loop never finds a match and
     * ends only when the dialog closes.
     */
    protected ArrayList<DeviceInfo> getBtList() {
        ArrayList<DeviceInfo> res = new ArrayList<>();
        return res;
    }
}
