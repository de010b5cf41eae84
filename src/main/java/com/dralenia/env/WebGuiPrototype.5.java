package com.dralenia.env;
import com.dralenia.common.util.StringUtils;
import com.dralenia.peig.persistence.Bookmark;
import com.dralenia.peig.persistence.Provider;
import com.dralenia.util.encoding.URLEncoder;
import com.dralenia.util.res.PeigRes;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the main menu, dialog, progress and settings screens as HTML strings. Screens that call
 * cleanButtons() drop the buttons of the previous screen before registering their own in buttons.
 */
public abstract class WebGuiPrototype extends WebGuiBase {

    /**
     * htmlFinish() shows a success icon only for Green or Orange. Any other value, including null,
     * shows the warning icon.
     */
    protected PeigProcessStatus processStatus;
    /**
     * Rendered by htmlMainMenuIcons(). Entries with a null or empty URL are skipped there.
     */
    List<Provider> providers = new ArrayList<>();
    protected ArrayList<HtmlButton> buttons = new ArrayList<>();
    private PeigRes peigRes;
    /**
     * Read by the settings confirm action when it runs, not when the page is built, so it must
     * hold the entered name by then.
     */
    String answerStr = null;

    /**
     * Returns an empty string when there are no bookmarks, so the Favorites header is not rendered
     * at all.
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
            // The Show All / Hide pair only appears when some bookmarks are hidden, that is from
            // the ninth bookmark on.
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
                // The link uses the stored URL unchanged. Only the visible caption is derived from
                // the parsed server address.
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

    /**
     * Always emits the Workspace Apps header and outer row, even when no provider has a URL.
     */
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
            // Skipped providers do not advance section, so the pairing only counts rendered
            // entries.
            if (p.getUrl() != null && !"".equals(p.getUrl())) {
                // The href here is built from the URL with both schemes stripped, not from the raw
                // provider URL.
                String newUrl = StringUtils.replace(p.getUrl(), "http://", "");
                newUrl = StringUtils.replace(newUrl, "https://", "");
                // section 0 opens a column block and its inner row. section 1 closes both after
                // the second entry. With three providers this gives one block of two and one block
                // of one.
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
                // Toggles section 0 -> 1 -> 0 so each block holds at most two entries.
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
     * Returns null for null input, which the callers append as the text "null". '&' is replaced
     * first so the entities added by the later replacements are not escaped again. Single quotes
     * are covered because the attributes built here are single-quoted.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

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
     * Clears the registered buttons and switches the display mode to AUTH as a side effect of
     * building the spinner.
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
     * header, text, html and image are inserted as given, without escaping, so callers pass ready
     * markup. Any null argument omits its element. Buttons render in order button1, button2.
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
     * Unlike htmlDialog, html is placed before text. The cancel button is rendered first inside
     * the modal content, ahead of the header.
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
        // These seven closings end, in order, the button row, the width wrapper,
        // modal-body__inner, modal-body, modal-content, modal-dialog and the outer modal.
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
     * Clears earlier buttons before registering the Done button, so Done is the only action on
     * this screen.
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
        // Replacing null with "" makes the text heading always render, even when it is empty.
        if (mainStatus == null) {
            mainStatus = "";
        }
        HtmlButton done = addButton(getPeigRes().get_done(), 0, new Runnable() {
            @Override
            public void run() {
                // Returns to the main screen and then reloads resources.
                setScreen(PeigCommand.MAIN);
                refreshResources();
            }
        }, "btn btn-gradient  btn-2 ");
        return htmlDialog(peigRes.get_done(), mainStatus, null, done, null, img);
    }

    @Deprecated
    protected String htmlProviderDialog(String img, String name) {
        String image;
        // A null image still yields an empty img element, so the dialog's image area is always
        // present.
        if (img == null) {
            image = "<img src='' />";
        }
        else {
            image = htmlImage(img, "");
        }
        return htmlDialog(name, null, null, null, null, image);
    }

    /**
     * Clears earlier buttons first because this screen registers its own confirm button in
     * buttons.
     */
    protected String htmlSettings() {
        cleanButtons();
        StringBuilder sb = new StringBuilder();
        sb.append("<div class='page-container'>");
        sb.append("<div class='header'>");
        String last = null;
        if (getLastUrl() != null) {
            // When there is no last URL, last stays null and the script receives the text null as
            // the URL argument.
            last = URLEncoder.encode(getLastUrl());
        }
        // The first argument to showSettings selects a right-hand panel by its settings-page id.
        // The back link passes -1 together with the last URL.
        sb.append("<a href='#' class='clickable header__back'  onclick='showSettings(-1, \"" + last
                + "\"); return false'>");
        sb.append("<svg><use xlink:href='sprite.svg#icon-chevron-left'></use></svg>");
        sb.append("</a>");
        sb.append("<div class='header__title'>" + getPeigRes().get_settings() + "</div>");
        sb.append("</div>");
        sb.append("<div class='page-template page-template--settings'><div class='page-template__inner'>");
        String home = getMyPeigAddress();
        sb.append("<div id='settings-left' class='page-template__aside'><div class='app-nav'>");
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
        // The devices section needs both a Peig address and setup mode 2.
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
        // Passed into the page script as a literal true or false.
        boolean mobile = hasCamera();
        sb.append("<ul class='app-nav-section__list'>");
        // The connect option appears only in setup mode 1, complementing the devices section shown
        // in mode 2.
        if (home != null && getPrefs().getSetup() == 1) {
            sb.append("<li class='app-nav-section__item'>");
            sb.append("<a class='fs-14' href='#' " + htmlCall(PeigCommand.BACKUP) + ">");
            sb.append("Connect to existing Peig</a>");
            sb.append("</li>");
        }
        PeigCorePublic core = new PeigCorePublic(0, getWorkflow().getPeigCoreEnv());
        // Without a personal code, only a warning is shown instead of the link to the panel with
        // change and recover actions.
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
        sb.append("</div>");
        sb.append("</div>");
        sb.append("<div id='settings-page-2' class='p-3 p-lg-4 border-bottom border-dark settings-right hidden'>");
        sb.append("<h1>" + peigRes.get_name_this_peig() + "</h1>");
        sb.append("<p>Change the device name</p>");
        sb.append("<div class='d-flex align-items-center'>");
        sb.append("<label class='search-input me-2 search-input--right' style='flex: 0 1 28rem;'>");
        String name = getName();
        if (name != null) {
            // keep the name inside the single-quoted attribute
            name = name.replace("&", "&amp;").replace("'", "&#39;");
        }
        sb.append("<input id='peig-text-input' type='text' class='search-input__input' value='" + name + "' >");
        sb.append("<svg class='search-input__icon'><use xlink:href='sprite.svg#icon-search-loupe'></use></svg>");
        sb.append("</label>");
        HtmlButton btn = new HtmlButton("confirm", 1, ButtonType.TEXT, "btn btn-small btn-gradient text-uppercase");
        // Reads answerStr at click time, so the name applied is whatever was stored there when the
        // action runs.
        btn.setAction(new Runnable() {
            @Override
            public void run() {
                setName(answerStr);
            }
        });
        sb.append(btn.html());
        // Registered so the button's action can be dispatched after the page is shown.
        buttons.add(btn);
        sb.append("</div>");
        sb.append("</div>");
        sb.append("<div id='settings-page-3' class='p-3 p-lg-4 border-bottom border-dark settings-right hidden'>");
        sb.append("<h1>" + peigRes.get_peig_language() + "</h1>");
        sb.append("<p>Change the device language</p>");
        sb.append("<div class='form'>");
        String checked = "";
        // Languages other than "en" and "cz" leave both radios unchecked.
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
        // Both language radios share the name set-lang-en so they form one group, and at most one
        // is checked.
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
        String checked1 = "";
        // Levels 0, 1 and 2 map to the texts lev_1, lev_2 and lev_3. Any other level leaves all
        // three radios unchecked.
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
        // Closes scroll-container and page-template__main.
        sb.append("</div></div>");
        // Closes page-template__inner and page-template. The next line closes page-container.
        sb.append("</div></div>");
        sb.append("</div>");
        return sb.toString();
    }
}
